/*
 * Describes one discount applied to a ticket transaction, with its value and kind.
 */
package com.bririno.cashier.services.payment.response

data class DiscountDTO(var ticketNumber: String,
                       var transactionId: Long,
                       var discountName: String?,
                       var discountId: Long,
                       var discountValue: Double,
                       var discountType: DiscountType,
                       var isExternal: Boolean,
                       var shiftId: Long,
                       var deviceId: Long)
