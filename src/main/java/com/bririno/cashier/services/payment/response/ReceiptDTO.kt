/*
 * Carries one payment receipt's identifiers, amount, payment type and prepaid-ticket flag with its
 * time.
 */
package com.bririno.cashier.services.payment.response

data class ReceiptDTO(
    var ticketNumber: String,
    var transactionId: Long,
    var amount: Double,
    var shiftId: Long,
    var deviceId: Long,
    var paymentType: CashierPaymentType,
    var prePaidTicket: Boolean,
    var prePaidTicketTime: Long
)
