/*
 * Shared base for the payment-screen presenters: it holds the view and ticket, binds itself to the
 * view on construction, opens a ticket-details screen and sends cancel requests to the cashier
 * payment service.
 */
package com.bririno.cashier.presenter.payment;

import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.view.payment.PaymentDetailsFragment;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;

import org.jetbrains.annotations.NotNull;

public class BasePaymentPresenter implements BasePaymentContract.Presenter {

    /**
     * Date-time pattern reused by the details and paid presenters to format ticket times.
     */
    static final String PATTERN = "dd/MM/yyyy HH:mm";

    protected BasePaymentContract.View view;
    protected TicketDTO ticket;

    BasePaymentPresenter(BasePaymentContract.View view, TicketDTO ticket){
        this.view = view;
        this.ticket = ticket;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {}


    @Override
    public void openTicketInfo() {
        // With no ticket the view only gets onError; otherwise a fresh details fragment is bound
        // to a PaymentDetailsPresenter before the view opens it.
        if(ticket!=null){
            PaymentDetailsFragment ticketFragment = new PaymentDetailsFragment();
            new PaymentDetailsPresenter(ticketFragment, ticket);
            this.view.openTicketInfo(ticketFragment);
        }else{
            this.view.onError();
        }
    }

    @Override
    public void cancelPayment(@NotNull AuthenticationShiftRequest shiftData, long transactionId) {
        // The view is told the payment was canceled on both the success and the error callback, so
        // paymentCanceled runs whatever the service answers.
        new ServicesFactory().getCashierPaymentService()
                .cancelPayment(transactionId, shiftData.shiftId, shiftData.deviceId, new JMSCallback<Response>() {
            @Override
            public void onResponse(Response response) {
                view.paymentCanceled();
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                view.paymentCanceled();
            }
        });
    }
}
