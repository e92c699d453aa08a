/*
 * Drives a screen that shows one cashier shift's figures as a column of read-only fields and
 * handles its single action button. The label resource passed at construction picks what the
 * button does: go back, resume the shift through the cashier shift service, or return to the
 * dashboard. start fills the view from the shift details object, one labelled field per figure. It
 * shows the printer button only when the shift's history has a CLOSED or FORCED_CLOSED entry, and
 * getReceipt applies the same test. doLogout closes the shift remotely and, on success, hands the
 * view a new details fragment for the same shift.
 */
package com.bririno.cashier.presenter.shift;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse;
import com.bririno.cashier.services.shift.response.CashierShiftResponse;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.services.shift.response.ShiftStatus;
import com.bririno.cashier.view.shift.ShiftDetailsFragment;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;
import com.jalvovan.model.GenericLine;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShiftDetailsPresenter implements ShiftDetailsContract.Presenter {

    /**
     * Shift details shown on screen; after a successful close the same object is also put into the
     * next fragment's arguments.
     */
    private ShiftDetailsDTO item;
    private ShiftDetailsContract.View view;
    /**
     * String resource id of the button label; it is compared with shift_back and shift_resume to
     * choose the button's action and to answer isResume.
     */
    private int btnLabelId;
    /**
     * Currency code passed on to receipt building and to the next fragment's arguments.
     */
    private String currency;

    public ShiftDetailsPresenter(ShiftDetailsContract.View view, ShiftDetailsDTO item, @StringRes int btnLabelId, String currency) {
        this.view = view;
        this.item = item;
        this.btnLabelId = btnLabelId;
        this.currency = currency;
    }

    @Override
    public int getBtnLableId() {
        return btnLabelId;
    }

    @Override
    public void setBtnClickListener(AuthenticationShiftRequest request) {
        // A resume label with a null request fails the second test and falls through to
        // returnToDashboard, so no resume call is made without a request.
        if (btnLabelId == R.string.shift_back) {
            view.goBack();
        } else if (btnLabelId == R.string.shift_resume && request != null) {
            (new ServicesFactory()).getCashierShiftService().resume(request, new JMSCallback<CashierShiftResponse>() {
                @Override
                public void onResponse(CashierShiftResponse response) {
                    // A successful resume goes back without reading the response.
                    view.goBack();
                }

                @Override
                public void onErrorResponse(ErrorDetails errorDetails) {
                    // Starts from the generic connection error, and only the codes listed below
                    // replace it. Any other code, a null code or null details still shows the
                    // connection message. Wrong password and unknown user share one validation
                    // message.
                    int message = R.string.generic_message_error_connection;
                    if (errorDetails != null && errorDetails.code != null) {
                        switch (errorDetails.code) {
                            case ERROR_INVALID_DATA:
                                message = R.string.shift_invalid_data;
                                break;
                            case ERROR_SHIFT_WRONG_PASSWORD:
                            case ERROR_SHIFT_USER_NOT_FOUND:
                                message = R.string.shift_validation_error;
                                break;
                            case ERROR_SHIFT_NOT_FOUND:
                                message = R.string.shift_not_found;
                                break;
                            case ERROR_SHIFT_MISMATCH:
                                message = R.string.shift_mismatch;
                                break;
                            case ERROR_SHIFT_USER_NOT_CASHIER:
                                message = R.string.shift_user_not_cashier;
                                break;
                        }
                    }
                    view.onError(message);
                }
            });
        } else {
            view.returnToDashboard();
        }
    }

    @Override
    public void start() {
        // Each call appends one field, so the order of these calls is the order shown on screen.
        setTextView(R.string.shiftDetails_shiftId, item.shiftId);
        setTextView(R.string.shiftDetails_deviceId, item.deviceId);
        setTextView(R.string.shiftDetails_nrEntryTicketsIssued, item.entryTicketIssued);
        setTextView(R.string.shiftDetails_nrPrepayedTicketIssued, item.prepayedTicketIssued);
        setTextView(R.string.shiftDetails_nrLostTicketsIssued, item.lostTicketIssued);
        setTextView(R.string.shiftDetails_nrTransientTicketPiad, item.transientPaid);
        setTextView(R.string.shiftDetails_transientTicketAmountCollected, item.transientTicketPaidAmountCollected);
        setTextView(R.string.shiftDetails_nrOfCashPayments, item.nrCashPayment);
        setTextView(R.string.shiftDetails_totalCashPaid, item.cashAmountCollected);
        setTextView(R.string.shiftDetails_nrOfCCPayments, item.nrCCPayment);
        setTextView(R.string.shiftDetails_totalCCPaid, item.ccAmountCollected);
        setTextView(R.string.shiftDetails_nrVoucherUsed, item.voucherUsed);
        setTextView(R.string.shiftDetails_nrManualDiscountUsed, item.manualDiscountUsed);
        setTextView(R.string.shiftDetails_totalAmountDiscounted, item.totalAmountDiscounted);
        setTextView(R.string.shiftDetails_totalAmountCollected, item.totalAmountCollected);
        // Status is skipped when null and otherwise shown by its enum constant name, for example
        // CLOSED.
        if (item.status != null)
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.shift_status), item.status.name()));
        // set the printer buttons
        view.showPrinterButton(item.history.get(ShiftStatus.CLOSED) != null || item.history.get(ShiftStatus.FORCED_CLOSED) != null);
    }

    private void setTextView(@StringRes int key, Object value) {
        // Concatenating with an empty string turns any value into text: an Integer 5 becomes "5"
        // and a null field becomes "null".
        view.setView(getPopulatedView(view.getLocalizedValue(key), value + ""));
    }

    @Override
    public boolean isResume() {
        return btnLabelId == R.string.shift_resume;
    }

    @Override
    public void doLogout(@NotNull AuthenticationShiftRequest request) {
        (new ServicesFactory()).getCashierShiftService().close(request, new JMSCallback<CashierShiftCloseDetailsResponse>() {
            @Override
            public void onResponse(CashierShiftCloseDetailsResponse response) {
                // The next fragment receives this presenter's existing item, the
                // shift_back_dashboard id as titleId, and the currency.
                ShiftDetailsFragment nextFragment = new ShiftDetailsFragment();
                Bundle b = new Bundle();
                ShiftPresenterKt.putSerializableByClass(b, item);
                b.putInt("titleId", R.string.shift_back_dashboard);
                b.putString("currency", currency);
                nextFragment.setArguments(b);
                view.onSuccess(nextFragment);
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                // Same code-to-message mapping as the resume error handler: unlisted or missing
                // codes keep the connection error.
                int message = R.string.generic_message_error_connection;
                if (errorDetails != null && errorDetails.code != null) {
                    switch (errorDetails.code) {
                        case ERROR_INVALID_DATA:
                            message = R.string.shift_invalid_data;
                            break;
                        case ERROR_SHIFT_WRONG_PASSWORD:
                        case ERROR_SHIFT_USER_NOT_FOUND:
                            message = R.string.shift_validation_error;
                            break;
                        case ERROR_SHIFT_NOT_FOUND:
                            message = R.string.shift_not_found;
                            break;
                        case ERROR_SHIFT_MISMATCH:
                            message = R.string.shift_mismatch;
                            break;
                        case ERROR_SHIFT_USER_NOT_CASHIER:
                            message = R.string.shift_user_not_cashier;
                            break;
                    }
                }
                view.onError(message);
            }
        });
    }

    private EditTextCustom getPopulatedView(String header, String value) {
        // Takes a field from the view, sets its header and value, and disables it with
        // setViewEnabled(false, false), so the figure is display only.
        EditTextCustom customView = view.getView();
        customView.setHeader(header);
        customView.setValue(value);
        customView.setViewEnabled(false, false);
        return customView;
    }

    @Override
    public List<GenericLine> getReceipt(Context context) {
        // Returns null when the history has neither a CLOSED nor a FORCED_CLOSED entry, the same
        // condition that hides the printer button in start, so callers must handle null.
        if (item.history.get(ShiftStatus.CLOSED) != null || item.history.get(ShiftStatus.FORCED_CLOSED) != null)
            return item.toShiftDataPrint(context, currency);
        return null;

    }
}
