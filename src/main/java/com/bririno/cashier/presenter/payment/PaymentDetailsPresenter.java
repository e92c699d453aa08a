/*
 * Fills a read-only ticket details screen: start reads the ticket and, for each field that has a
 * value, asks the view for a row through getPopulatedView, sets a localized header and the value,
 * and adds it with setView. Ticket number, entry date and parking time are always added;
 * transaction id, tariff, user category and currency are added only when present.
 */
package com.bririno.cashier.presenter.payment;

import android.text.TextUtils;

import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.janus.form.EditTextCustom;
import com.faac.jms.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PaymentDetailsPresenter implements PaymentDetailsContract.Presenter{

    private PaymentDetailsContract.View view;
    private TicketDTO ticket;

    public PaymentDetailsPresenter(PaymentDetailsContract.View view, TicketDTO ticket) {
        this.view = view;
        this.ticket = ticket;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(BasePaymentPresenter.PATTERN);

        //loading ticket info
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_ticket_number), ticket.ticketNumber+""));
        // dateIn is a time in milliseconds, formatted with PATTERN in the default locale.
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_date_in), dateFormat.format(new Date(ticket.dateIn))));

        String parkingTime;
        // Parking time uses the largest unit: 60 minutes or less stay minutes, so 90 minutes
        // becomes 1 hour and the leftover minutes are dropped; up to 24 hours stay hours, so
        // exactly 24 hours reads 24 hours; above that, 50 hours reads 2 days, 2 hours.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ticket.permanenceTime);
        parkingTime = minutes + " " + view.getLocalizedValue(R.string.payment_minutes);
        if( minutes > 60){
            long hours = TimeUnit.MILLISECONDS.toHours(ticket.permanenceTime);
            if(hours > 24) {
                long days = TimeUnit.MILLISECONDS.toDays(ticket.permanenceTime);
                parkingTime = days + " " + view.getLocalizedValue(R.string.payment_days);
                // hours left over after the full days
                if(hours % 24 != 0){
                    parkingTime += ", " + (hours % 24) + " " + view.getLocalizedValue(R.string.payment_hours);
                }
            }else{
                parkingTime = hours + " " + view.getLocalizedValue(R.string.payment_hours);
            }
        }
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_parking_time), parkingTime));
        if(ticket.transactionId != null) {
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_transaction_id), ticket.transactionId + ""));
        }
        if(!TextUtils.isEmpty(ticket.tariffProfileName))
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_tariff), ticket.tariffProfileName + ""));
        if(!TextUtils.isEmpty(ticket.userCategoryName))
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_user_category), ticket.userCategoryName + ""));

        String currency = view.getCurrency();
        if(currency != null){
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_currency), currency));
        }
    }

    /**
     * Each row comes from the view's getView, gets its header and value, and is passed through
     * setViewEnabled(false, false) before being returned for setView.
     */
    private EditTextCustom getPopulatedView(String header, String value) {
        EditTextCustom view = this.view.getView();
        view.setHeader(header);
        view.setValue(value);
        view.setViewEnabled(false, false);
        return view;
    }
}
