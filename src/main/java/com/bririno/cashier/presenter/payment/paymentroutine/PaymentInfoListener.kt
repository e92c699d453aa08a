/*
 * Callbacks from PaymentInfoPresenter: refresh the ticket info, signal success, or report an error
 * as a string resource id.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

interface PaymentInfoListener {
    fun updateTicketInfo()
    fun onSuccess()
    fun onError(message: Int)
}
