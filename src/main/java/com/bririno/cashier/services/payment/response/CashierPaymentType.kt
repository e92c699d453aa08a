/*
 * Wraps a payment type's identifier as a mutable string id.
 */
package com.bririno.cashier.services.payment.response

data class CashierPaymentType(var id: String)
