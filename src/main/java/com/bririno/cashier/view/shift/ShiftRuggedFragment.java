/*
 * Adapts the shift screen to a device with a hardware barcode scanner. The pay button toggles the
 * scan trigger, and a finished scan leads to the payment screen. `triggerUtil` exists only between
 * `onResume` and `onPause`, and the `scanning` flag tracks the trigger state. When the presenter
 * holds a prepaid time, the print, lost-ticket and prepaid buttons are hidden, and back opens the
 * calendar screen. `manageScan` passes the scanned text and the prepaid time to a new
 * `PaymentPresenter`, then resets the prepaid time.
 */
package com.bririno.cashier.view.shift;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalleria.TrigerKey;

import com.bririno.cashier.presenter.payment.PaymentPresenter;
import com.bririno.cashier.view.payment.PaymentFragment;
import com.bririno.cashier.view.shift.service.BCScannerClientService;
import com.bririno.cashier.view.shift.utils.TriggerUtil;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;
import com.talvolia.scanner.led.LEDControl;
import com.talvolia.scanner.util.BCDataFormat;
import com.talvolia.scanner.util.BeepUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ShiftRuggedFragment extends ShiftBaseFragment {

	/**
	 * This flag decides whether the next press of the pay button stops or starts the trigger.
	 */
	private boolean scanning = false;
	private TriggerUtil triggerUtil;

	@Override
	protected int getLayout() {
		return R.layout.shift_rugged_fragment;
	}

	@Override
	protected void setScanner() {
		((TextView) view.findViewById(R.id.suggestions)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.shift_suggestions));
		// Pay is re-enabled here after the base class disabled it, because on this device it
		// drives the scanner.
		view.findViewById(R.id.pay).setEnabled(true);
		view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BCScannerClientService.isOpenService()) {
					if (scanning) {
						triggerUtil.stopTrigger();
					} else {
						triggerUtil.startTrigger();
					}
				}
				// The flag flips even when the scanner service is not open, so the next press can
				// try the opposite action.
				scanning = !scanning;
			}
		});

		setPrinterButtons();
	}

	private void setPrinterButtons() {
		// A positive prepaid time means this screen is collecting a prepaid ticket. Back then
		// returns to the calendar, and the printing options are hidden.
		if (presenter.getPrePaidTime() > 0) {
			hideInView(view, R.id.print_button);
			hideInView(view, R.id.lost_ticket_button);
			hideInView(view, R.id.prepaid_ticket_button);
			showBackBtn();
			setGoBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openCalendarFragment();
				}
			});
		} else {
			hideBackBtn();
			view.findViewById(R.id.print_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoaderView();
					if (getActivity() != null) {
						presenter.printLastReceipt(getActivity());
					}
				}
			});

			view.findViewById(R.id.lost_ticket_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoaderView();
					presenter.getLostTicket();
				}
			});

			view.findViewById(R.id.prepaid_ticket_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCalendarFragment();
				}
			});
		}
	}

	private void openCalendarFragment() {
		showLoaderView();
		CalendarFragment fragment = new CalendarFragment();
		// The calendar screen receives this same presenter, so the prepaid time it sets is visible
		// here afterwards.
		fragment.setPresenter(presenter);
		getCashierActivity().pushFragment(fragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		scanning = false;
		// The trigger is stopped and released on pause. Between `onPause` and `onResume` the field
		// is null, which is why `manageScan` checks it.
		triggerUtil.stopTrigger();
		triggerUtil = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new trigger helper is built on each resume, which pairs with its release in `onPause`.
		triggerUtil = new TriggerUtil(getActivity());
	}

	/**
	 * 处理扫描结束后的事件
	 *
	 * @param obj
	 */
	public void manageScan(Object obj) {
		/** 扫描完成绿灯大亮一次 */
		LEDControl.getInstance(getActivity()).scanCompleteLedOn();
		/** 扫描完成蜂响，震动 */
		BeepUtil.getInstance(getActivity()).beep(86);
		// The scanned payload must be a byte array; any other type fails at the cast below.
		BeepUtil.getInstance(getActivity()).vibrator(100, 100);

		byte[] codeid_content = (byte[]) obj;
		String data = BCDataFormat.bytesToString(codeid_content, "UTF-8");
		// method to clean resources and go into payment
		scanning = false;
		// Both the trigger key and the helper are stopped, and the flag is cleared, so the next
		// pay press starts a new scan.
		TrigerKey.getInstance().stopTrigerKey();
		if (triggerUtil != null) {
			triggerUtil.stopTrigger();
		}
		PaymentFragment fragment = new PaymentFragment();
		new PaymentPresenter(fragment, data, presenter.getPrePaidTime());
		// The prepaid time is cleared after being handed to the payment presenter, so the next
		// scan starts without it.
		presenter.setPrePaidTime(0);
		getCashierActivity().pushFragment(fragment);
	}

	@Override
	public void populateInfo(@NonNull Map<Integer, String> response) {
		LinearLayout info = (LinearLayout) view.findViewById(R.id.info);
		addInfo(response, info);
	}

	@Override
	public void showPrinterMessage(@NotNull String message) {
		hideLoaderView();
		// Printer messages are shown through the error display once the loader is hidden.
		showError(message);
	}
}
