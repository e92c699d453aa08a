/*
 * Typed ResponseItem whose payload, CashierPaymentInfoDetails, carries the ticket calculation
 * result.
 */
package com.bririno.cashier.services.payment.response;

import com.bririno.janus.services.ResponseItem;

public class CashierPaymentResponse extends ResponseItem<CashierPaymentInfoDetails> {
}
