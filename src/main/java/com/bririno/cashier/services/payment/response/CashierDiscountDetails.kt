/*
 * Wraps one discount DTO as a discount response's item.
 */
package com.bririno.cashier.services.payment.response

open class CashierDiscountDetails(val cashierPaymentDiscountInfo:DiscountDTO)
