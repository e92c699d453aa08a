/*
 * Shows one shift's details and lets the user continue, resume or print it. The shift DTO, a title
 * resource id and a currency from the fragment arguments go into a ShiftDetailsPresenter. The
 * presenter fills the screen through getView and setView, and reports back through onSuccess,
 * onError, goBack and returnToDashboard. Printing goes through a PrinterDataHandler. It is created
 * in onActivityCreated, used by printReceipt and destroyed in onDestroy, and it reports printer
 * status through the SendPrinterInterface callbacks.
 */
package com.bririno.cashier.view.shift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.cashier.presenter.shift.ShiftDetailsContract;
import com.bririno.cashier.presenter.shift.ShiftDetailsPresenter;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.cashier.view.printer.PrinterBaseFragmentKt;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.dialog.GenericDialogOkCancel;
import com.bririno.janus.form.EditTextCustom;
import com.faac.jms.R;
import com.jalvovan.SendPrinterInterface;
import com.jalvovan.handler.PrinterDataHandler;
import com.jalvovan.model.GenericLine;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShiftDetailsFragment extends BaseFragment implements ShiftDetailsContract.View, SendPrinterInterface {

    private View view;
    private ShiftDetailsContract.Presenter presenter;
    /**
     * Created and set up in onActivityCreated and destroyed in onDestroy. printReceipt sends
     * receipt rows through it, and onCommandSent shows its status messages.
     */
    private PrinterDataHandler printerDataHandler;

    /**
     * Argument keys read in onCreateView: TITLE_ID holds an int resource id and CURRENCY holds a
     * string, and both go to the presenter with the shift DTO.
     */
    public final static String TITLE_ID = "titleId";
    public final static String CURRENCY = "currency";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shift_details_fragment, container, false);
        // The presenter must exist before setLabels and setBtn run, because both ask it for the
        // button label and for resume mode.
        presenter = new ShiftDetailsPresenter(this, this.getArgumentByClass(ShiftDetailsDTO.class), getArguments().getInt(TITLE_ID), getArguments().getString(CURRENCY));
        setLabels();
        setBtn();
        setCanGoBack(false);
        presenter.start();

        // The logout button belongs to the hosting activity, not this layout, so its visibility is
        // set on every creation: shown with a login-guarded logout in resume mode, hidden
        // otherwise.
        View logoutBtn = getActivity().findViewById(R.id.cashier_logout_btn);
        if (presenter.isResume()) {
            logoutBtn.setVisibility(View.VISIBLE);
            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity(), R.string.cashier_logout);
                    loginDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoaderView();
                            // The credentials typed into the dialog go to the presenter. The
                            // loader shown above is hidden by whichever callback follows, since
                            // onError, onSuccess, goBack and returnToDashboard each call
                            // hideLoaderView.
                            presenter.doLogout(loginDialog.getAuthenticationRequest());
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.show();
                }
            });
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
        return view;
    }

    private void setBtn() {
        // In resume mode the action button first asks for credentials in a LoginDialog. Otherwise
        // the presenter receives null as the authentication request.
        if (presenter.isResume()) {
            view.findViewById(R.id.generic_action_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity(), R.string.shift_resume_dialog);
                    loginDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoaderView();
                            presenter.setBtnClickListener(loginDialog.getAuthenticationRequest());
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.show();
                }
            });
        } else {
            view.findViewById(R.id.generic_action_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.setBtnClickListener(null);
                }
            });
        }

        // Print asks for confirmation first, and OK runs printReceipt. showPrinterButton may later
        // replace this listener or hide the button.
        final GenericDialogOkCancel genericDialogOkCancel = new GenericDialogOkCancel(getActivity(), LocalizationManager.getLocalizedValue(getActivity(), R.string.printer_print_shift_warning));
        genericDialogOkCancel.setOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReceipt(genericDialogOkCancel);
            }
        });
        view.findViewById(R.id.generic_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialogOkCancel.show();
            }
        });
    }

    private void setLabels() {
        TextView title_details_tv = view.findViewById(R.id.title_details);
        title_details_tv.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.shift_info));

        TextView btn = view.findViewById(R.id.generic_action_btn);
        // The label id comes from the presenter. goBack compares the same id with
        // shift_back_dashboard to choose where to navigate.
        btn.setText(LocalizationManager.getLocalizedValue(getActivity(), presenter.getBtnLableId()));

        getCashierActivity().setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_cashier));

        TextView printBtn = view.findViewById(R.id.generic_delete_btn);
        printBtn.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.printer_print));
    }

    public void setPresenter(ShiftDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public EditTextCustom getView() {
        // Returns a new blank EditTextCustom on every call rather than a view from the layout.
        return new EditTextCustom(getActivity(), "", "", "");
    }

    @Override
    public void setView(@NotNull View view) {
        // Each call appends to info_container, so rows appear in the order the presenter supplies
        // them.
        ViewGroup container = findInView(this.view, R.id.info_container);
        container.addView(view);
    }

    @NotNull
    @Override
    public String getLocalizedValue(int id) {
        return LocalizationManager.getLocalizedValue(getActivity(), id);
    }

    @Override
    public void returnToDashboard() {
        hideLoaderView();
        // The stored device shift id is cleared by saving null before the activity finishes.
        Utils.saveDeviceShiftId(getActivity(), null);
        getActivity().finish();
    }

    @Override
    public void goBack() {
        // With the back-to-dashboard label, leaving closes the whole activity. Otherwise back
        // navigation, which onCreateView disabled, is re-enabled and one fragment is popped.
        if (presenter.getBtnLableId() == R.string.shift_back_dashboard) {
            returnToDashboard();
        } else {
            hideLoaderView();
            setCanGoBack(true);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onError(int message) {
        hideLoaderView();
        showError(message);
    }

    @Override
    public void onSuccess(@NonNull Fragment fragment) {
        hideLoaderView();
        getCashierActivity().pushFragment(fragment);
    }

    @Override
    public void onError(String message) {
        hideLoaderView();
        showError(message);
    }

    @Override
    public void showPrinterButton(boolean show) {
        // When shown, the print button gets a fresh confirmation dialog and listener, replacing
        // the one set in setBtn.
        if (show) {
            final GenericDialogOkCancel genericDialogOkCancel = new GenericDialogOkCancel(getActivity(), LocalizationManager.getLocalizedValue(getActivity(), R.string.printer_print_shift_warning));
            genericDialogOkCancel.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt(genericDialogOkCancel);
                }
            });
            findInView(view, R.id.generic_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    genericDialogOkCancel.show();
                }
            });
        } else {
            hideInView(view, R.id.generic_delete_btn);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        printerDataHandler.destroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        printerDataHandler = new PrinterDataHandler(getContext(), this);
        printerDataHandler.setup();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onCommandSent(@NotNull String message) {
        // getPrinterMessage turns the raw printer message into user text, shown under the printer
        // title.
        showMessage(R.string.printer_title_dialog, PrinterBaseFragmentKt.getPrinterMessage(message, getContext()));
    }

    /**
     * The receipt lines are built by the presenter using the dialog's context. They are sent only
     * while the fragment still has an activity and the presenter returned a list.
     */
    private void printReceipt(GenericDialogOkCancel genericDialogOkCancel) {
        genericDialogOkCancel.dismiss();
        showLoaderView();
        List<GenericLine> lines = presenter.getReceipt(genericDialogOkCancel.getContext());
        if (getActivity() != null && lines != null) {
            printerDataHandler.printRows(lines);
        }
    }
}
