/*
 * Callbacks from payment selection: onPay forwards an optional Bundle, and onError forwards an
 * integer message.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

import android.os.Bundle

interface PaymentSelectorListener{
    fun onPay(bundle: Bundle?)
    fun onError(message: Int)
}
