/*
 * Fills a ticket details screen with read-only header and value rows. start() asks the view for a
 * fresh EditTextCustom for each row through getPopulatedView, labels it with a localized string,
 * fills it, disables it and passes it back through setView. Ticket number and parking time always
 * appear. Date in, transaction id, tariff, user category and currency are added only when present,
 * in that order.
 */
package com.bririno.cashier.presenter.payment.details;

import android.text.TextUtils;

import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.janus.form.EditTextCustom;
import com.faac.jms.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PaymentDetailsPresenter implements PaymentDetailsContract.Presenter {

    private final PaymentDetailsContract.View view;
    private final TicketDTO ticket;

    public PaymentDetailsPresenter(PaymentDetailsContract.View view, TicketDTO ticket) {
        this.view = view;
        this.ticket = ticket;
    }

    @Override
    public void start() {

        // The date pattern comes from the view and is applied with the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(view.getDateFormat(), Locale.getDefault());

        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_ticket_number), ticket.ticketNumber + ""));

        if (ticket.dateIn != null) {
            String dateIn = sdf.format(new Date(ticket.dateIn));
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_date_in), dateIn));
        }

        // Parking time picks its unit by size, truncating toward zero. For example, 45 minutes
        // shows "45 minutes", 150 minutes shows "2 hours", and 3000 minutes (50 hours) shows "2
        // days, 2 hours". Exactly 60 minutes stays in minutes, and exactly 24 hours stays in
        // hours.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ticket.permanenceTime);
        String parkingTime = minutes + " " + view.getLocalizedValue(R.string.payment_minutes);

        // Just over an hour, such as 61 minutes, shows as 1 hour because the remaining minutes are
        // dropped.
        if (minutes > 60){
            long hours = TimeUnit.MILLISECONDS.toHours(ticket.permanenceTime);
            if (hours > 24){
                long days = TimeUnit.MILLISECONDS.toDays(ticket.permanenceTime);
                parkingTime = days + " " + view.getLocalizedValue(R.string.payment_days) + ", " + (hours % 24) + " " + view.getLocalizedValue(R.string.payment_hours);
            } else {
                parkingTime = hours + " " + view.getLocalizedValue(R.string.payment_hours);
            }
        }
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_parking_time), parkingTime));

        if (ticket.transactionId != null) {
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_transaction_id), ticket.transactionId + ""));
        }
        if (!TextUtils.isEmpty(ticket.tariffProfileName)) {
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_tariff), ticket.tariffProfileName + ""));
        }
        if (!TextUtils.isEmpty(ticket.userCategoryName)) {
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_user_category), ticket.userCategoryName + ""));
        }

        // A null currency from the view omits the row.
        String currency = view.getCurrency();
        if (currency != null) {
            view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_currency), currency));
        }
    }

    /**
     * Each call takes a new row from view.getView(). setViewEnabled(false, false) makes it
     * display-only before it is returned for setView.
     */
    private EditTextCustom getPopulatedView(String header, String value) {
        EditTextCustom editTextCustom = view.getView();
        editTextCustom.setHeader(header);
        editTextCustom.setValue(value);
        editTextCustom.setViewEnabled(false, false);
        return editTextCustom;
    }
}
