/*
 * Holds voucher data (numbers, range, and transaction, shift and device ids) and a discountValue
 * paired with its DiscountType; every property is mutable and non-null.
 */
package com.bririno.cashier.services.payment.response

import java.io.Serializable

data class VoucherDTO(
    var ticketNumber: String,
    var voucherNumber: String,
    var voucherRangeName: String,
    var voucherRangeId: Long,
    var transactionId: Long,
    var discountValue: Double,
    var isExternal: Boolean,
    var shiftId: Long,
    var deviceId: Long,
    var discountType: DiscountType
) : Serializable
