/*
 * Drives the first step of a cashier payment. It reads a ticket, a scanned ticket number, a
 * prepaid time and an optional lost or manual ticket from the incoming Bundle, then starts loading
 * at once. For an ordinary ticket it asks the cashier payment service for the amount and sends the
 * listener to a paid, not-paid or info view. For a lost or manual ticket it builds the ticket
 * locally and goes straight to the info view. The ticket field is shared state: the service answer
 * replaces it, and getTicket, getTicketNumber and getTransactionId read it afterwards.
 */
package com.bririno.cashier.presenter.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bririno.cashier.presenter.shift.ShiftPresenterKt;
import com.bririno.cashier.services.payment.response.CashierPaymentResponse;
import com.bririno.cashier.services.payment.response.LostTicketDTO;
import com.bririno.cashier.services.payment.response.ManualTicketDTO;
import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.janus.ApplicationContext;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PaymentPresenter {

    /**
     * Bundle keys shared with the views. RESULT carries the scanned ticket number in the incoming
     * payload, and the constructor writes IS_LOST_TICKET back into that same payload.
     */
    public static final String RESULT = "result";
    public static final String MESSAGE = "message";
    public static final String IS_LOST_TICKET = "isLostTicket";
    public static final String PRE_PAID_TIME = "prePaidTime";
    public static final String IS_JUST_PAID = "isJustPaid";
    public static final String DATE = "date";
    public static final String TIME_TO_EXIT = "timeToExit";
    public static final String REASON = "reason";

    private PaymentListener listener;

    private TicketDTO ticket;
    private String detectedTicketNumber;
    private long prePaidTime;
    private LostTicketDTO lostTicketDTO;
    private String reason;

    @SuppressWarnings("WeakerAccess")
    public PaymentPresenter(Bundle payload, PaymentListener listener) {
        this.listener = listener;

        ticket = (TicketDTO) payload.getSerializable(TicketDTO.class.getSimpleName());
        detectedTicketNumber = payload.getString(RESULT);

        // getLong returns 0 when the key is absent. start() treats 0 as no prepaid time and sends
        // false for the prepaid flag.
        prePaidTime = payload.getLong(PRE_PAID_TIME);

        LostTicketDTO paymentLostTicketDTO = (LostTicketDTO) payload.getSerializable(LostTicketDTO.class.getSimpleName());
        if (paymentLostTicketDTO != null) {
            this.lostTicketDTO = paymentLostTicketDTO;
        }
        // A manual ticket is turned into a LostTicketDTO and replaces any lost ticket read just
        // above. Its reason is kept for the info page.
        ManualTicketDTO manualTicketDTO = (ManualTicketDTO) payload.getSerializable(ManualTicketDTO.class.getSimpleName());
        if (manualTicketDTO != null) {
            reason = manualTicketDTO.getReason();
            lostTicketDTO = new LostTicketDTO(manualTicketDTO);
        }

        // The flag is written into the caller's Bundle, so the caller learns which path start()
        // will take.
        payload.putBoolean(IS_LOST_TICKET, isLostTicket());

        start();
    }

    public void start() {

        listener.showLoader();

        // The path depends only on lostTicketDTO. A non-null value skips the server call entirely.
        if (!isLostTicket()) {
            AuthenticationShiftRequest authenticationShiftRequest = listener.getAuthenticationRequest();
            new ServicesFactory().getCashierPaymentService().getTicketInfo(detectedTicketNumber, authenticationShiftRequest.shiftId, authenticationShiftRequest.deviceId, prePaidTime != 0, prePaidTime, new JMSCallback<CashierPaymentResponse>() {
                @Override
                public void onResponse(CashierPaymentResponse response) {
                    // The server result replaces any ticket that came in the payload, and it is
                    // tagged with the scanned number.
                    ticket = response.item.amountCalculationResult;
                    ticket.setDetectedTicketNumber(detectedTicketNumber);
                    // When the server leaves ticketNumber null, the scanned number is used
                    // instead, so getTicketNumber still has a value.
                    if (ticket.ticketNumber == null) {
                        ticket.setTicketNumber(detectedTicketNumber);
                    }

                    Bundle payload = new Bundle();
                    ShiftPresenterKt.putSerializableByClass(payload, ticket);
                    if (ticket.lastPaidTime != null) {
                        payload.putString(DATE, getFormattedDate(ticket.lastPaidTime));
                    }

                    // Routing rule: mustBePaid goes to the info page. Otherwise alreadyPaid picks
                    // the paid view, which also gets the time to exit as text, or else the
                    // not-paid view.
                    if (!ticket.mustBePaid) {
                        if (ticket.alreadyPaid) {
                            payload.putString(TIME_TO_EXIT, String.valueOf(ticket.timeToExit));
                            listener.showPaidView(payload);
                        } else {
                            listener.showNotPaidView(payload);
                        }
                    } else {
                        showInfoPage(payload);
                    }
                }

                @Override
                public void onErrorResponse(ErrorDetails error) {
                    // A null error still produces a message, the generic error string resource.
                    listener.onError(error != null ? error.getMessageFromCode() : R.string.generic_message_some_err);
                }
            });

        } else {
            // Lost or manual path: number, raw data, transaction id and cost all come from the
            // LostTicketDTO with no round trip. The fresh Bundle carries no date.
            ticket = new TicketDTO();
            ticket.setDetectedTicketNumber(lostTicketDTO.getCardIdentifier());
            ticket.setTicketNumber(lostTicketDTO.getCardIdentifier());
            ticket.setRawData(lostTicketDTO.getRawData());
            ticket.setTransactionId(lostTicketDTO.getTransactionId());
            ticket.setCalculatedCost(lostTicketDTO.getLostTicketAmount());

            showInfoPage(new Bundle());
        }
    }

    /**
     * The reason is set only for manual tickets, so only their info page receives REASON.
     */
    private void showInfoPage(Bundle payload) {
        ShiftPresenterKt.putSerializableByClass(payload, ticket);
        if (reason != null) {
            payload.putSerializable(REASON, reason);
        }
        listener.showInfoView(payload);
    }

    @NotNull
    public String getTicketNumber() {
        // While no ticket is held, the scanned number is returned instead.
        return this.ticket != null ? this.ticket.ticketNumber : this.detectedTicketNumber;
    }

    public long getTransactionId() {
        // Returns 0 while no ticket is held.
        return this.ticket != null ? this.ticket.transactionId : 0;
    }

    public boolean isLostTicket() {
        return this.lostTicketDTO != null;
    }

    /**
     * The transaction id comes from the caller, not from the held ticket. The listener hears
     * paymentCanceled exactly once, whichever callback fires.
     */
    public void cancelPayment(@NotNull AuthenticationShiftRequest authenticationShiftRequest, long transactionId) {
        new ServicesFactory().getCashierPaymentService().cancelPayment(transactionId, authenticationShiftRequest.shiftId, authenticationShiftRequest.deviceId, new JMSCallback<Response>() {
            @Override
            public void onResponse(Response response) {
                listener.paymentCanceled();
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                // if the request fails, go back anyway
                listener.paymentCanceled();
            }
        });
    }

    @NonNull
    public TicketDTO getTicket() {
        return this.ticket;
    }

    /**
     * Formats epoch milliseconds with the app-wide date-time pattern and the device locale,
     * building a new formatter on each call.
     */
    public static String getFormattedDate(long milliseconds) {
        return new SimpleDateFormat(ApplicationContext.getDateTimeFormat(), Locale.getDefault()).format(milliseconds);
    }
}
