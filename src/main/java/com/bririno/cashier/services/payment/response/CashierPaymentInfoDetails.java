package com.bririno.cashier.services.payment.response;

/**
 * Data wrapper mapped by response from cashier payment and
 * only contains ticket telemetry.
 */

public class CashierPaymentInfoDetails {
    /**
     * Stays null when the response omits this field.
     */
    public TicketDTO amountCalculationResult;
}
