/*
 * Callbacks for the payment flow. The info, paid and not-paid views each receive a Bundle,
 * alongside loader, cancel and integer error-code hooks. The listener also supplies the
 * AuthenticationShiftRequest.
 */
package com.bririno.cashier.presenter.payment

import android.os.Bundle

import com.bririno.cashier.services.shift.AuthenticationShiftRequest

interface PaymentListener {
    fun showInfoView(paymentBundle: Bundle)
    fun showPaidView(paymentBundle: Bundle)
    fun showNotPaidView(paymentBundle: Bundle)
    fun paymentCanceled()
    fun showLoader()
    fun hideLoader()
    fun onError(errorCode: Int)
    fun getAuthenticationRequest(): AuthenticationShiftRequest
}
