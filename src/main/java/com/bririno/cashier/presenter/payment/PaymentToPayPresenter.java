/*
 * Drives the amount-to-pay screen: it keeps a list of applied vouchers, computes the remaining
 * amount from the ticket cost, and on a successful payment hands the ticket and returned shift
 * details to a new paid screen. Vouchers are checked locally for duplicates, confirmed by the
 * payment service and then appended, after which the view is asked to refresh the amount. The same
 * voucher list is shared with the vouchers screen.
 */
package com.bririno.cashier.presenter.payment;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bririno.cashier.services.payment.request.VoucherRequest;
import com.bririno.cashier.services.payment.response.CashierVoucherResponse;
import com.bririno.cashier.services.payment.response.TicketDTO;
import com.bririno.cashier.services.payment.response.VoucherDTO;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftResponse;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.view.payment.PaymentPaidFragment;
import com.bririno.cashier.view.payment.VouchersFragment;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PaymentToPayPresenter extends BasePaymentPresenter implements PaymentToPayContract.Presenter {

    /**
     * Selects the difference-to-pay heading instead of the to-pay one in getStringId.
     */
    private boolean differenceToPay = false;
    private List<VoucherDTO> vouchers = new ArrayList<>();
    private PaymentToPayContract.View view;
    private boolean isLostTicket;

    public PaymentToPayPresenter(PaymentToPayContract.View view, TicketDTO ticket, boolean isLostTicket) {
        super(view, ticket);
        this.view = view;
        this.view.setPresenter(this);
        this.isLostTicket = isLostTicket;
    }

    public PaymentToPayPresenter(PaymentToPayContract.View view, TicketDTO ticket, boolean differenceToPay, boolean isLostTicket) {
        this(view, ticket, isLostTicket);
        this.differenceToPay = differenceToPay;
        this.isLostTicket = isLostTicket;
    }

    @Override
    public void start() {

    }

    @Override
    public void pay(boolean isCard, @NotNull final AuthenticationShiftRequest shiftData) {
        ServicesFactory servicesFactory = new ServicesFactory();
        servicesFactory.getCashierPaymentService().payTicket(ticket.ticketNumber, ticket.transactionId, ticket.calculatedCost, shiftData.shiftId, shiftData.deviceId, isCard,
                new JMSCallback<CashierShiftResponse>() {
            @Override
            public void onResponse(CashierShiftResponse response) {
                ShiftDetailsDTO shiftDetailsDTO = response.item.getCashierShiftDetails();
                // The exit time from the returned shift details is copied into the ticket before
                // the paid presenter reads it in its start.
                ticket.timeToExit = shiftDetailsDTO.currentPaymentTimeToExit;
                PaymentPaidFragment paymentPaidFragment = new PaymentPaidFragment();
                new PaymentPaidPresenter(paymentPaidFragment
                        , ticket
                        , shiftDetailsDTO
                        , isLostTicket);

                view.onSuccess(paymentPaidFragment);
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                view.onError();
            }
        });
    }

    @NotNull
    @Override
    public String getTicketId() {
        return ticket.ticketNumber+"";
    }

    @NotNull
    @Override
    public String getTicketInfo() {
        // Voucher discounts are summed and the cost is clamped at zero, then shown with two
        // decimals in the default locale: a cost of 5.00 with vouchers of 2.00 and 4.00 gives
        // max(-1.00, 0) and shows 0.00, or 0,00 where the locale uses a decimal comma.
        double discount = 0;
        if(vouchers!=null){
            for(VoucherDTO voucher : vouchers){
                discount += voucher.getDiscountValue();
            }
        }
        return String.format(Locale.getDefault(), "%.2f", Math.max(ticket.calculatedCost - discount, 0.0));
    }

    @Override
    public long getTransactionId() {
        return ticket != null ? ticket.transactionId : 0;
    }

    @Override
    public int getStringId() {
        return differenceToPay ? R.string.payment_difference_to_pay : R.string.payment_to_pay;
    }

    @Override
    public int getVouchersCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public void addVoucher(@NonNull String voucherNumber, @NonNull AuthenticationShiftRequest shiftData) {
        boolean exists=false;
        // The loop stops at the first voucher with the same number and reports it as already
        // added, and no request is sent for it.
        for (int i = 0; i < vouchers.size() && !exists; i++){
            if(voucherNumber.equals(vouchers.get(i).getVoucherNumber())){
                exists=true;
                view.onError(R.string.payment_voucher_added);
            }
        }

        if(!exists) {
            VoucherRequest request = new VoucherRequest(ticket.ticketNumber, ticket.transactionId, voucherNumber, shiftData.shiftId, shiftData.deviceId);
            ServicesFactory servicesFactory = new ServicesFactory();
            servicesFactory.getCashierPaymentService().applyVoucher(request, new JMSCallback<CashierVoucherResponse>() {
                @Override
                public void onResponse(CashierVoucherResponse response) {
                    // Only vouchers confirmed by the service are appended, and setTicketInfo lets
                    // the view re-read the discounted amount.
                    vouchers.add(response.item.getCashierPaymentVoucherInfo());
                    view.setTicketInfo();
                }

                @Override
                public void onErrorResponse(ErrorDetails error) {
                    // Uses the service message when error details exist, otherwise the generic
                    // error.
                    if(error != null){
                        view.onError(error.message);
                    }else{
                        view.onError();
                    }
                }
            });
        }
    }

    @NotNull
    @Override
    public Fragment getVouchersFragment() {
        VouchersFragment vouchersFragment = new VouchersFragment();
        // The presenter gets this list object itself, not a copy, so vouchers added later land in
        // the same list the vouchers screen holds.
        new VouchersPresenter(vouchersFragment, vouchers);
        return vouchersFragment;
    }

    @Override
    public boolean isLostTicket() {
        return isLostTicket;
    }
}
