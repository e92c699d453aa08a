/*
 * Request body tying a voucher number to a ticket transaction.
 */
package com.bririno.cashier.services.payment.request

open class VoucherRequest(val ticketNumber: String, val transactionId:Long, val voucherNumber: String, val shiftId: Long, val deviceId: Long)
