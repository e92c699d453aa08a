/*
 * Issues the cashier's payment-side server calls: ticket lookup, payment and cancellation,
 * vouchers, discounts, last receipt, lost and manual tickets, limitations and user categories.
 * Each outcome is delivered through a JMSCallback. Every method follows one pattern: it gets a
 * CashierPaymentEndPoints instance from the inherited getService, captures its arguments in an
 * anonymous JMSRequest whose execute() returns the Retrofit Call, and calls send(). Most calls
 * carry a device id, and many also carry a shift id. The class declares no fields, so no state
 * passes from one call to the next.
 */
package com.bririno.cashier.services.payment;

import android.support.annotation.NonNull;

import com.bririno.cashier.services.payment.endpoints.CashierPaymentEndPoints;
import com.bririno.cashier.services.payment.request.DiscountRequest;
import com.bririno.cashier.services.payment.request.PaymentRequest;
import com.bririno.cashier.services.payment.request.VoucherRequest;
import com.bririno.cashier.services.payment.response.CashierDiscountResponse;
import com.bririno.cashier.services.payment.response.CashierDiscountsResponse;
import com.bririno.cashier.services.payment.response.CashierLimitationsResponse;
import com.bririno.cashier.services.payment.response.CashierPaymentResponse;
import com.bririno.cashier.services.payment.response.CashierVoucherResponse;
import com.bririno.cashier.services.payment.response.LastReceiptResponse;
import com.bririno.cashier.services.payment.response.LostTicketResponse;
import com.bririno.cashier.services.payment.response.ManualTicketResponse;
import com.bririno.cashier.services.payment.response.UserCategoryResponse;
import com.bririno.cashier.services.shift.response.CashierShiftResponse;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.JMSRequest;
import com.bririno.janus.services.JMSService;
import com.bririno.janus.services.Response;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class CashierPaymentService
        extends JMSService<CashierPaymentEndPoints>
        implements CashierPaymentServiceDao {

    /**
     * Looks up a ticket for the given shift and device. prePaidTicket and prePaidTicketTime are
     * forwarded unchanged, so any handling of the prepaid time is left to the endpoint.
     */
    @Override
    public void getTicketInfo(@NonNull final String ticketNumber,
                              @NotNull final long shiftId,
                              @NotNull final long deviceId,
                              final boolean prePaidTicket,
                              final long prePaidTicketTime,
                              @NotNull JMSCallback<CashierPaymentResponse> callback) {

        // The endpoint is fetched per call, not cached; the final local is captured by the
        // anonymous request below.
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        // The callback goes to the JMSRequest constructor; execute() only builds the Call from the
        // captured arguments, and send() starts the request.
        new JMSRequest<CashierPaymentResponse>(callback) {
            @Override
            public Call execute() {
                return cashierPaymentEndPoints.getTicketInfo(ticketNumber, shiftId, deviceId, prePaidTicket, prePaidTicketTime);
            }
        }.send();
    }

    /**
     * The callback is typed for CashierShiftResponse, the shift response type, rather than a
     * payment-specific response.
     */
    @Override
    public void payTicket(@NotNull final String ticketNumber,
                          final long transactionId,
                          final double amount,
                          @NotNull final long shiftId,
                          @NotNull final long deviceId,
                          boolean creditCard,
                          final String reason,
                          @NotNull JMSCallback<CashierShiftResponse> callback) {

        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        // The flag is turned into a string before the request is built: true sends "credit_card"
        // and false sends "cash", so this method can produce no other payment type.
        final String paymentType = creditCard ? "credit_card" : "cash";
        new JMSRequest<CashierShiftResponse>(callback) {
            @Override
            public Call<CashierShiftResponse> execute() {
                // All seven values travel in one PaymentRequest, in its constructor's order:
                // ticket number, transaction id, amount, shift id, device id, payment type,
                // reason.
                return cashierPaymentEndPoints.payTicket(
                        new PaymentRequest(
                                ticketNumber,
                                transactionId,
                                amount,
                                shiftId,
                                deviceId,
                                paymentType,
                                reason));
            }
        }.send();
    }

    /**
     * A payment is identified by transactionId together with the shift and device ids; the
     * callback receives only the generic Response.
     */
    @Override
    public void cancelPayment(final long transactionId, @NotNull final long shiftId,
                              @NotNull final long deviceId, @NotNull JMSCallback<Response> callback) {

        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<Response>(callback) {
            @Override
            public Call<Response> execute() {
                return cashierPaymentEndPoints.cancelPayment(transactionId, shiftId, deviceId);
            }
        }.send();
    }

    /**
     * The prebuilt VoucherRequest is forwarded as it is, unlike payTicket, which assembles its own
     * request object.
     */
    @Override
    public void applyVoucher(@NonNull final VoucherRequest request, @NonNull JMSCallback<CashierVoucherResponse> callback) {

        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<CashierVoucherResponse>(callback) {
            @Override
            public Call<CashierVoucherResponse> execute() {
                return cashierPaymentEndPoints.applyVoucher(request);
            }
        }.send();
    }

    /**
     * Calls getLastPaymentReceipt for the shift and device. Nothing here prints anything; the
     * receipt data reaches the callback as a LastReceiptResponse.
     */
    @Override
    public void printLastReceipt(final long shiftId, final long deviceId,
                                 @NotNull JMSCallback<LastReceiptResponse> callback) {
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<LastReceiptResponse>(callback) {
            @Override
            public Call<LastReceiptResponse> execute() {
                return cashierPaymentEndPoints.getLastPaymentReceipt(shiftId, deviceId);
            }
        }.send();
    }

    /**
     * These parameters are not declared final but are captured by the anonymous class, which
     * compiles only because they are never reassigned; assigning to them inside the method would
     * break the build.
     */
    @Override
    public void getLostTicket(long shiftId, long deviceId, @NonNull JMSCallback<LostTicketResponse> callback) {
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<LostTicketResponse>(callback) {
            @Override
            public Call<LostTicketResponse> execute() {
                return cashierPaymentEndPoints.getLostTicket(shiftId, deviceId);
            }
        }.send();
    }

    /**
     * Limitations are keyed by device only, with no shift id.
     */
    @Override
    public void getLimitations(long deviceId, @NotNull JMSCallback<CashierLimitationsResponse> callback) {
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<CashierLimitationsResponse>(callback) {
            @Override
            public Call<CashierLimitationsResponse> execute() {
                return cashierPaymentEndPoints.getLimitations(deviceId);
            }
        }.send();
    }

    /**
     * Lists discounts for the shift and device as the plural CashierDiscountsResponse.
     * applyDiscount below sends one DiscountRequest and gets the singular CashierDiscountResponse.
     */
    @Override
    public void getDiscounts(long shiftId, long deviceId, @NotNull JMSCallback<CashierDiscountsResponse> callback) {

        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<CashierDiscountsResponse>(callback) {
            @Override
            public Call<CashierDiscountsResponse> execute() {
                return cashierPaymentEndPoints.getDiscounts(shiftId, deviceId);
            }
        }.send();
    }

    /**
     * Like applyVoucher, it forwards the caller's request object unchanged.
     */
    @Override
    public void applyDiscount(@NotNull final DiscountRequest request, @NotNull JMSCallback<CashierDiscountResponse> callback) {

        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<CashierDiscountResponse>(callback) {
            @Override
            public Call<CashierDiscountResponse> execute() {
                return cashierPaymentEndPoints.applyDiscount(request);
            }
        }.send();
    }

    /**
     * entryUnixTimeStamp is passed through as given, so its unit must match what the endpoint
     * expects; no conversion happens here.
     */
    @Override
    public void getManualTicket(long shiftId, long deviceId, long entryUnixTimeStamp, long userCategoryId, @NotNull JMSCallback<ManualTicketResponse> callback) {
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);

        new JMSRequest<ManualTicketResponse>(callback) {
            @Override
            public Call<ManualTicketResponse> execute() {
                return cashierPaymentEndPoints.getManualTicket(shiftId, deviceId, entryUnixTimeStamp, userCategoryId);
            }
        }.send();
    }

    /**
     * User categories are requested by device id alone.
     */
    @Override
    public void getUserCategory(long deviceId, @NotNull JMSCallback<UserCategoryResponse> callback) {
        final CashierPaymentEndPoints cashierPaymentEndPoints =
                getService(true, CashierPaymentEndPoints.class);
        new JMSRequest<UserCategoryResponse>(callback) {
            @Override
            public Call<UserCategoryResponse> execute() {
                return cashierPaymentEndPoints.getUserCategory(deviceId);
            }
        }.send();

    }
}
