/*
 * Forms the shared base for the cashier shift screen, whose subclasses supply the layout and the
 * scanner setup. On view creation it starts the presenter, sets the title and the info, pause and
 * logout buttons, and disables back navigation and the pay button. It then hands control to
 * `setScanner`. Each shift action opens a login dialog; on OK the entered credentials plus the
 * device's shift id go to the presenter. The presenter reports back through `onSuccess`, `onError`
 * and `showLoader`. The helpers `addInfo` and `getInfo` turn a map of label ids and values into
 * styled text rows.
 */
package com.bririno.cashier.view.shift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.cashier.presenter.shift.ShiftContract;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.User;
import com.faac.jms.R;

import java.util.Map;

public abstract class ShiftBaseFragment extends BaseFragment implements ShiftContract.View {
	protected ShiftContract.Presenter presenter;
	protected View view;

	public ShiftBaseFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getLayout(), container, false);
		if (presenter != null)
			presenter.start();
		setLabels();
		setBtns();
		// Back navigation is turned off here, and `goBack` opens the pause dialog instead, so the
		// shift screen cannot be left without authenticating.
		setCanGoBack(false);
		// Pay starts disabled. `setScanner` runs after this line, so a subclass can enable it
		// again.
		view.findViewById(R.id.pay).setEnabled(false);
		setScanner();
		return view;
	}

	protected abstract int getLayout();

	protected abstract void setScanner();

	@Override
	protected void goBack() {
		pause();
	}

	private void setLabels() {
		if (getActivity() != null) {
			getCashierActivity().setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_cashier));
		}
	}

	private void setInfoBtn() {
		if (getActivity() != null) {
			// The info button belongs to the activity rather than this layout, so it is made
			// visible and rebound each time this view is created.
			View infoBtn = findActivityView(R.id.info_btn);
			infoBtn.setVisibility(View.VISIBLE);
			infoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final LoginDialog loginDialog = new LoginDialog(getActivity());
					loginDialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AuthenticationShiftRequest request = loginDialog.getAuthenticationRequest();
							// The shift id comes from the device and is not typed by the user. It
							// is filled in after the dialog builds the request.
							request.shiftId = Utils.getDeviceShiftId(getActivity());
							presenter.getShift(request);
							loginDialog.dismiss();
						}
					});
					loginDialog.show();
				}
			});
		}
	}

	private void setBtns() {
		setInfoBtn();
		view.findViewById(R.id.pause_resume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogout();
			}
		});
	}

	private void pause() {
		final LoginDialog loginDialog = new LoginDialog(getActivity(), R.string.shift_pause);
		loginDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthenticationShiftRequest request = loginDialog.getAuthenticationRequest();
				request.shiftId = Utils.getDeviceShiftId(getActivity());
				presenter.pause(request);
				loginDialog.dismiss();
			}
		});
		loginDialog.show();
	}

	private void doLogout() {
		final LoginDialog loginDialog = new LoginDialog(getActivity(), R.string.cashier_logout, true);
		loginDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthenticationShiftRequest request = loginDialog.getAuthenticationRequest();
				request.shiftId = Utils.getDeviceShiftId(getActivity());
				// The second argument is true only when a username was entered and it equals the
				// logged-in user's name. For example, an empty name gives false, and the current
				// user's own name gives true.
				presenter.logout(request, !TextUtils.isEmpty(request.username) && request.username.equals(User.getInstance().username));
				loginDialog.dismiss();
			}
		});
		loginDialog.show();
	}

	public void setPresenter(ShiftContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onSuccess(Fragment fragment) {
		hideLoaderView();
		if (getActivity() != null) {
			// A null fragment means there is no next screen, so the whole activity is closed. Any
			// other fragment is pushed on top.
			if (fragment == null) {
				getActivity().finish();
			} else {
				getCashierActivity().pushFragment(fragment);
			}
		}
	}

	@Override
	public void onError(int error) {
		hideLoaderView();
		showError(error);
	}

	@Override
	public void onError(@NonNull String error) {
		hideLoaderView();
		showError(error);
	}

	@Override
	public void onError(@NonNull ErrorDetails error) {
		hideLoaderView();
		// The message text is resolved from the error code using the fragment's context.
		showError(error.getMessageFromCode(getContext()));
	}

	@Override
	public void showLoader(boolean show) {
		if (show) {
			showLoaderView();
		} else
			hideLoaderView();
	}

	protected void addInfo(Map<Integer, String> response, LinearLayout info) {
		// Old rows are removed first, so repeated calls replace the list instead of adding to it.
		// Rows follow the map's iteration order.
		info.removeAllViewsInLayout();
		for (Map.Entry<Integer, String> pair : response.entrySet()) {
			TextView textView = getInfo(pair.getKey(), pair.getValue());
			info.addView(textView);
		}
	}

	protected TextView getInfo(int labelId, String value) {
		TextViewCustom textViewCustom = new TextViewCustom(getActivity(), null, R.style.myTextViewMedium);
		// The text is laid out as "label: value". For example, a label that localizes to "Shift"
		// with value "12" shows "Shift: 12".
		textViewCustom.setText(LocalizationManager.getLocalizedValue(getActivity(), labelId) + ": " + value);
		textViewCustom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);

		int pixel = (int) Utils.convertDpToPixels(getActivity(), 10);
		// A 10 dp space, converted to pixels, is applied on the left, top and right. No bottom
		// padding is set, so stacked rows are separated only by each row's top padding.
		textViewCustom.setPadding(pixel, pixel, pixel, 0);
		textViewCustom.setTextColor(getResources().getColor(R.color.grey_words));

		return textViewCustom;
	}
}
