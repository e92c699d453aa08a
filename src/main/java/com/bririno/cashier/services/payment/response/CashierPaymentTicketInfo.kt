/*
 * Mutable payment response record for a ticket: identifiers, amount, payment type, and a
 * prepaid-ticket flag with its time value.
 */
package com.bririno.cashier.services.payment.response

data class CashierPaymentTicketInfo(
        var ticketNumber: String,
        var transactionId: Long,
        var amount: Double,
        var shiftId: Long,
        var deviceId: Long,
        var paymentType: CashierPaymentType,
        var prePaidTicket: Boolean,
        var prePaidTicketTime: Long)
