/*
 * Shows the state of a ticket that has already been handled, either paid or with nothing to pay,
 * and lets the cashier print a receipt or a lost-ticket document. The presenter must be set
 * through setPresenter before onCreateView. onCreateView inflates the layout, calls
 * presenter.start() and then reads ticket data from the presenter. The presenter drives the screen
 * back through showPaidView, showNoPayView, openTicketInfo and showPrinterMessage. Each print path
 * shows a confirmation dialog and then the loader, which showPrinterMessage hides again. While
 * this screen is shown, the activity's info_payment_btn replaces info_btn, and going back swaps
 * them again.
 */
package com.bririno.cashier.view.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.cashier.presenter.payment.PaymentPaidContract;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.GenericDialogOkCancel;
import com.faac.jms.R;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class PaymentPaidFragment extends BaseFragment implements PaymentPaidContract.View {

    private PaymentPaidContract.Presenter presenter;
    /**
     * Root of the inflated layout; showPaidView, showNoPayView and setTimeString write into it, so
     * they rely on onCreateView having run.
     */
    private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before presenter.start() so that any view callback made from start() already
        // has a layout to fill.
        view = inflater.inflate(R.layout.payment_paid_fragment, container, false);
		presenter.start();
        setLabels();

        showBackBtn();
        setCanGoBack(true);
        // One listener serves both the layout's back button and the activity-level back action; it
        // restores the activity's normal info button before popping this fragment.
        OnClickListener goBackClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActivityView(R.id.info_payment_btn);
                showActivityView(R.id.info_btn);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };

        // The activity's payment info button stands in for info_btn while this screen is shown;
        // tapping it asks the presenter for ticket details, which arrive through openTicketInfo.
        View infoBtn = findActivityView(R.id.info_payment_btn);
        infoBtn.setVisibility(View.VISIBLE);
        hideActivityView(R.id.info_btn);
        infoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openTicketInfo();
            }
        });

        view.findViewById(R.id.back_button).setOnClickListener(goBackClickListener);
        setGoBackClickListener(goBackClickListener);

		Timber.i("PaymentPaidFragment onCreateView");
		View printLostTicket = view.findViewById(R.id.print_lost_ticket);
		// The lost-ticket print button is wired only for lost tickets; otherwise it is removed
		// from the layout with GONE.
		if(presenter.isLostTicket()) {
			Timber.i("PaymentPaidFragment (presenter.isLostTicket");
			// The dialog is built once and reused for every tap; confirming dismisses it, shows
			// the loader and starts the print with the activity.
			final GenericDialogOkCancel printLostTicketDialog = new GenericDialogOkCancel(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.printer_print_lost_ticket_warning));
			printLostTicketDialog.setOkButton(new OnClickListener() {
				@Override
				public void onClick(View view) {
					printLostTicketDialog.dismiss();
					showLoaderView();
					presenter.printLostTicket(getActivity());
				}
			});

			printLostTicket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					printLostTicketDialog.show();
				}
			});
		}
		else {
			printLostTicket.setVisibility(View.GONE);
		}

		// Same confirm-then-print flow for the receipt, which is available for every ticket and
		// passes the context instead of the activity.
		final GenericDialogOkCancel printReceiptDialog = new GenericDialogOkCancel(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.printer_print_receipt_warning));
		printReceiptDialog.setOkButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				printReceiptDialog.dismiss();
				showLoaderView();
				presenter.printReceipt(getContext());
			}
		});

		view.findViewById(R.id.print_receipt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				printReceiptDialog.show();
			}
		});
        return view;
	}

    private void setLabels() {
        setFragmentLabel(R.string.payment_title);
        setTextLabel(view, R.id.title_details, R.string.payment_id);
        // The ticket number comes from the presenter, which has been started in onCreateView
        // before this runs.
        setTextLabel(view, R.id.title_details_id, presenter.getTicketNumber());
    }

    @Override
    public void setPresenter(PaymentPaidContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPaidView(@NotNull String time, @NotNull String date) {
        // Paid state: the amount and the additional info are hidden, and the message shows the
        // last payment date and the remaining exit time.
        showInView(view, R.id.payment_container);
        hideInView(view, R.id.info);
        hideInView(view, R.id.amount);
        showInView(view, R.id.payment_container);
        setTextLabel(view, R.id.paid_view, R.string.payment_success);
        setTimeString(time, date);
        hideInView(view, R.id.additional_info);
    }

    @Override
    public void showNoPayView(@NotNull String time, @NotNull String date) {
        // Unlike the paid state, the amount stays visible with a fixed 0.00, and additional_info
        // carries the to-exit label.
        showInView(view, R.id.payment_container);
        hideInView(view, R.id.info);
        setTextLabel(view, R.id.paid_view, R.string.payment_to_pay);
        TextView textView = (TextView) view.findViewById(R.id.amount);
        textView.setText("0.00");
        textView.setVisibility(View.VISIBLE);
        setTimeString(time, date);

        setTextLabel(view, R.id.additional_info, R.string.payment_to_exit);
    }

    /**
     * Builds a four-line message: the upper-cased last-paid label, the date, the upper-cased
     * to-exit label, then the time followed by the minutes label in brackets, e.g. time 15 gives
     * "15 (minutes label)".
     */
    private void setTimeString(String time, String date) {
        TextViewCustom message = (TextViewCustom) view.findViewById(R.id.message);
        message.setCustomFont(getActivity(), "fonts/opensans-light.ttf");
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_last_paid).toUpperCase() + "\n" + date + "\n" + LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_to_exit).toUpperCase() + "\n" + time + " (" + LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_minutes) + ")");
    }

    @Override
    public void onError() {
    }

    @Override
    public void paymentCanceled() {
    }

    @Override
    public void openTicketInfo(Fragment fragment) {
        ((CashierDashboardActivity) getActivity()).pushFragment(fragment);
    }

	@Override
	public void showPrinterMessage(@NotNull String message) {
		hideLoaderView();
		final GenericDialog genericDialog = new GenericDialog(getContext(), message);
		genericDialog.setOkButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				genericDialog.dismiss();
			}
		});
		genericDialog.show();
	}
}
