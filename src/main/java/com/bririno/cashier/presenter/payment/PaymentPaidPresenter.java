/*
 * Drives the screen shown after a payment: start fills in the exit time and the last paid time,
 * choosing between a paid and a no-pay layout, and the print methods send the last receipt or a
 * lost-ticket slip to a printer. Both print paths register this presenter as the printer's command
 * listener, so printer messages come back through onCommandSent to the view. Shift details from
 * the constructor supply the shift and device ids for the receipt request and the data for the
 * lost-ticket slip.
 */
package com.bririno.cashier.presenter.payment;

import android.app.Activity;
import android.content.Context;

import com.bririno.cashier.presenter.shift.ShiftToPrinterDataKt;
import com.bririno.cashier.services.payment.response.LastReceiptResponse;
import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.jalvovan.PrinterDataHandler;
import com.jalvovan.SendPrinterInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PaymentPaidPresenter extends BasePaymentPresenter implements PaymentPaidContract.Presenter, SendPrinterInterface {

    private PaymentPaidContract.View view;
    private ShiftDetailsDTO shiftDetailsDTO;
    private boolean isLostTicket;

    PaymentPaidPresenter(PaymentPaidContract.View view, TicketDTO ticket, ShiftDetailsDTO shiftDetailsDTO, boolean isLostTicket) {
        super(view, ticket);
        this.view = view;
        // The typed view field hides the base one and both point at the same object, so
        // setPresenter runs a second time on it here.
        this.view.setPresenter(this);
        this.shiftDetailsDTO = shiftDetailsDTO;
        this.isLostTicket = isLostTicket;
    }

    @Override
    public void start() {
        // A lost ticket is stamped as paid now; otherwise a missing last paid time falls back to
        // the entry time, so the formatted date is not taken from null.
        if(isLostTicket)
            ticket.lastPaidTime = Calendar.getInstance().getTimeInMillis();
        else if(ticket.lastPaidTime == null)
            ticket.lastPaidTime = ticket.dateIn;
        String date = new SimpleDateFormat(PATTERN, Locale.getDefault()).format(ticket.lastPaidTime);

        // Either flag picks the paid layout; only when both are false is the no-pay layout shown.
        if(ticket.alreadyPaid || ticket.mustBePaid){
            view.showPaidView(ticket.timeToExit + "", date);
        } else{
            view.showNoPayView(ticket.timeToExit + "", date);
        }
    }


    @Override
    public boolean isLostTicket() {
        return isLostTicket;
    }


    @Override
    @NotNull
    public String getTicketNumber() {
        return ticket.ticketNumber;
    }


    @Override
    public void printReceipt(@NotNull Context activity) {
        PrinterDataHandler printerDataHandler = new PrinterDataHandler(activity);
        printerDataHandler.setCommandListener(this);
        // The receipt content is fetched from the service for this shift and device, then printed;
        // a failed fetch only reports onError.
        new ServicesFactory().getCashierPaymentService().printLastReceipt(shiftDetailsDTO.shiftId, shiftDetailsDTO.deviceId, new JMSCallback<LastReceiptResponse>() {
            @Override
            public void onResponse(LastReceiptResponse response) {
                printerDataHandler.printPaymentData(response.item.getCashierLastReceiptDataContent().getLastReceiptDataContent());
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                view.onError();
            }
        });

    }

    @Override
    public void onCommandSent(@NotNull String message) {
        view.showPrinterMessage(message);
    }

    @Override
    public void printLostTicket(@NotNull Activity activity) {
        PrinterDataHandler printerDataHandler = new PrinterDataHandler(activity);
        printerDataHandler.setCommandListener(this);
        printerDataHandler.printLostTicket(ShiftToPrinterDataKt.toPrinterData(shiftDetailsDTO, ParkingTreeNode.getCurrency(activity).getCurrencyCode(), ticket.ticketNumber));
    }
}
