/*
 * Callbacks from PaymentPaidPresenter: show the paid or no-pay view with pre-formatted strings,
 * print a receipt or lost-ticket lines, or report an error as a string resource id.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

import com.jalvovan.model.GenericLine

interface PaymentPaidListener{
    fun showPaidView(timeToExit: String?, date: String?, prepaidTime: String?)
    fun showNoPayView(timeToExit: String?, date: String?)
    fun printReceipt(receipt: String)
    fun printLostTicket(lostTicket: MutableList<GenericLine>)
    fun onError(message: Int)
}
