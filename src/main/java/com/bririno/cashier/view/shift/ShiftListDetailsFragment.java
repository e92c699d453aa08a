/*
 * Shows a shift picked from the shift list, with an optional force close and a print action. It
 * reuses the shift details layout and hides its title. A ShiftListDetailsPresenter is built from
 * the ShiftDetailsDTO argument and fills info_container through getView and setView. After a
 * successful force close, onSuccess clears those rows and runs the presenter again so the screen
 * reflects the new state.
 */
package com.bririno.cashier.view.shift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.cashier.presenter.shift.ShiftListDetailsContract;
import com.bririno.cashier.presenter.shift.ShiftListDetailsPresenter;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.cashier.view.printer.PrinterBaseFragmentKt;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.dialog.GenericDialogOkCancel;
import com.bririno.janus.form.EditTextCustom;
import com.faac.jms.R;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ShiftListDetailsFragment extends BaseFragment implements ShiftListDetailsContract.View {

    private View view;
    private ShiftListDetailsContract.Presenter presenter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shift_details_fragment, container, false);
        setLabels();
        // The shared layout's title row is hidden here; the title goes to the fragment label set
        // in setLabels instead.
        hideInView(view, R.id.title_details);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created here, after onCreateView has inflated the layout, because start
        // and setView write into that view.
        presenter = new ShiftListDetailsPresenter(getArgumentByClass(ShiftDetailsDTO.class), this, getContext());
        presenter.start();

        // The force-close button is hidden when the presenter disallows it. Otherwise pressing it
        // asks for credentials, which are passed to presenter.forceClose.
        if (!presenter.canForceClose()) {
            hideInView(view, R.id.generic_action_btn);
        } else {
            view.findViewById(R.id.generic_action_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity(), R.string.shift_resume_dialog);
                    loginDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoaderView();
                            presenter.forceClose(loginDialog.getAuthenticationRequest());
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.show();
                }
            });
        }
    }

    private void setLabels() {
        setTextLabel(this.view, R.id.generic_action_btn, R.string.shift_force_close);
        setFragmentLabel(R.string.shift_info);
        setTextLabel(this.view, R.id.generic_delete_btn, R.string.printer_print);
    }

    public void setPresenter(ShiftListDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setView(@NonNull View view) {
        ViewGroup container = findInView(this.view, R.id.info_container);
        container.addView(view);
    }

    @NotNull
    @Override
    public String getLocalizedValue(int id) {
        // requireNonNull fails fast with an exception if the fragment is no longer attached to an
        // activity.
        return LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), id);
    }

    @NonNull
    @Override
    public EditTextCustom getView() {
        // Returns a new blank EditTextCustom on every call.
        return new EditTextCustom(getActivity(), "", "", "");
    }

    @Override
    public void onError(int message) {
        hideLoaderView();
        showError(message);
    }

    @Override
    public void onError(@NonNull String message) {
        hideLoaderView();
        showError(message);
    }

    @Override
    public void onSuccess() {
        // The old rows are removed before start runs again, because setView only appends. Without
        // this, every row would appear twice after a force close.
        ViewGroup container = findInView(this.view, R.id.info_container);
        container.removeAllViewsInLayout();
        // After a force close the presenter may no longer allow it, so the button is hidden before
        // the screen is rebuilt.
        if (!presenter.canForceClose()) {
            hideInView(view, R.id.generic_action_btn);
        }
        presenter.start();
        hideLoaderView();
    }

    @Override
    public void showPrinterMessage(@NotNull String message) {
        // getPrinterMessage turns the printer's raw message into user text.
        showMessage(R.string.printer_title_dialog, PrinterBaseFragmentKt.getPrinterMessage(message, getContext()));
    }

    @Override
    public void showPrinterButton(boolean show) {
        // Printing is confirmed through a dialog and then delegated to the presenter with the
        // activity as context. The loader is shown before the call, and the call is skipped if the
        // fragment has been detached.
        if (show) {
            final GenericDialogOkCancel genericDialogOkCancel = new GenericDialogOkCancel(getActivity(), LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), R.string.printer_print_shift_warning));
            genericDialogOkCancel.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genericDialogOkCancel.dismiss();
                    showLoaderView();
                    if (getActivity() != null) {
                        presenter.printReceipt(getActivity());
                    }
                }
            });
            findInView(view, R.id.generic_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    genericDialogOkCancel.show();
                }
            });
            // Shown again after a force close, when the button was hidden for the open shift.
            showInView(view, R.id.generic_delete_btn);
        } else {
            hideInView(view, R.id.generic_delete_btn);
        }
    }
}
