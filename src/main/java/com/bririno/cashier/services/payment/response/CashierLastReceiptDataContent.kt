/*
 * Holds the last receipt's content as one mutable string.
 */
package com.bririno.cashier.services.payment.response

data class CashierLastReceiptDataContent(var lastReceiptDataContent:String)
