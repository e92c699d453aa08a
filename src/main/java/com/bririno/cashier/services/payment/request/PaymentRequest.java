/*
 * Bundles what one cashier payment needs in public fields, all set by a single constructor.
 * transactionId and amount are boxed and can be null, unlike the primitive shiftId and deviceId.
 */
package com.bririno.cashier.services.payment.request;

public class PaymentRequest {
    public String ticketNumber;
    public Long transactionId;
    public Double amount;
    public long shiftId;
    public long deviceId;
    public String paymentType;
    public String reason;

    public PaymentRequest(String ticketNumber, Long transactionId, Double amount, long shiftId, long deviceId, String paymentType, String reason) {
        this.ticketNumber = ticketNumber;
        this.transactionId = transactionId;
        this.amount = amount;
        this.shiftId = shiftId;
        this.deviceId = deviceId;
        this.paymentType = paymentType;
        this.reason = reason;
    }
}
