/*
 * Presents one shift chosen from a list, lets a super cashier force-close it, and prints its
 * summary. The constructor reads the currency from the context and sets up a printer data handler
 * that reports back through this object's SendPrinterInterface callbacks. start fills the view
 * with one read-only field per figure. forceClose sends the shown shift's identifiers with the
 * caller's request and then swaps in the shift details the service returns. printReceipt builds
 * printer rows from whichever details are current, so after a successful force close it prints the
 * returned data.
 */
package com.bririno.cashier.presenter.shift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.services.shift.response.ShiftStatus;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;
import com.jalvovan.SendPrinterInterface;
import com.jalvovan.handler.PrinterDataHandler;

import org.jetbrains.annotations.NotNull;

public class ShiftListDetailsPresenter implements ShiftListDetailsContract.Presenter , SendPrinterInterface {

    private ShiftDetailsDTO item;
    private final ShiftListDetailsContract.View view;
    private final String currency ;
    /**
     * Created with this presenter as its callback; setup runs in the constructor, before
     * printReceipt can be called.
     */
    private final PrinterDataHandler printerDataHandler;

    public ShiftListDetailsPresenter(ShiftDetailsDTO pItem, ShiftListDetailsContract.View pView, Context pContext) {
        this.item = pItem;
        this.view = pView;
        this.currency = ParkingTreeNode.getCurrencyCode(pContext);
        this.printerDataHandler = new PrinterDataHandler(pContext,this);
        this.printerDataHandler.setup();
    }

    @Override
    public void forceClose(@NonNull AuthenticationShiftRequest request) {
        // The request's shiftId and deviceId are overwritten from the shown shift, so whatever the
        // caller put in those two fields is ignored.
        request.shiftId = item.shiftId;
        request.deviceId = item.deviceId;
        (new ServicesFactory()).getCashierShiftService().forceClose(request, new JMSCallback<CashierShiftCloseDetailsResponse>() {
            @Override
            public void onResponse(CashierShiftCloseDetailsResponse response) {
                // Replaces the held item with the details from the response; this callback does
                // not refill the fields and only signals onSuccess.
                item = response.item.getCashierShiftDetails();
                view.onSuccess();
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                // Only wrong password and unknown user get the validation message; every other
                // failure, including null details or a null code, shows the generic connection
                // error.
                int message = R.string.generic_message_error_connection;
                if (errorDetails!=null && errorDetails.code!=null &&
                        (ErrorCode.ERROR_SHIFT_WRONG_PASSWORD == errorDetails.code || ErrorCode.ERROR_SHIFT_USER_NOT_FOUND == errorDetails.code))
                    message = R.string.shift_validation_error;
                view.onError(message);
            }
        });

    }

    @Override
    public boolean canForceClose() {
        // True only for a super cashier and a shift that is neither CLOSED nor FORCED_CLOSED; a
        // null status counts as not closed.
        return User.getInstance().isSuperCashier && (item.status != ShiftStatus.FORCED_CLOSED && item.status != ShiftStatus.CLOSED);
    }

    @Override
    public void start() {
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
        // Status goes through setTextView by its enum constant name and is left out when null.
        if (item.status != null)
            setTextView(R.string.shift_status, item.status.name());
        // set the printer buttons
        view.showPrinterButton(item.history.get(ShiftStatus.CLOSED)!=null || item.history.get(ShiftStatus.FORCED_CLOSED)!=null);
    }

    private void setTextView( @StringRes int key, Object value) {
        view.setView(getPopulatedView(view.getLocalizedValue(key), value+""));
    }

    private EditTextCustom getPopulatedView(String header, String value) {
        EditTextCustom customView = view.getView();
        customView.setHeader(header);
        customView.setValue(value);
        customView.setViewEnabled(false, false);
        return customView;
    }

    @Override
    public void printReceipt(@NonNull Context context) {
        // Builds the rows from the current item and currency and hands them to the printer
        // handler; progress comes back through onCommandSent.
        printerDataHandler.printRows(item.toShiftDataPrint(context, currency));
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onCommandSent(@NotNull String message) {
        // Each message from the printer handler is passed straight to the view for display.
        view.showPrinterMessage(message);
    }
}
