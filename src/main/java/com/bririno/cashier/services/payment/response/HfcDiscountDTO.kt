/*
 * Minimal discount reference holding only an id and a name.
 */
package com.bririno.cashier.services.payment.response

data class HfcDiscountDTO(var id: Long, var name: String)
