/*
 * Request body naming the ticket, shop, discount, shift and device.
 */
package com.bririno.cashier.services.payment.request

open class DiscountRequest(val ticketNumber: String, val transactionId:Long, val shopId:Long, val discountId: Long, val shiftId: Long, val deviceId: Long)
