/*
 * Payload that holds the cashier's last receipt data content.
 */
package com.bririno.cashier.services.payment.response

data class LastReceiptResult(
    var cashierLastReceiptDataContent: CashierLastReceiptDataContent
)
