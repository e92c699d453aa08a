/*
 * Extends the shared payment contract for the payment screen. The presenter also exposes the
 * ticket number and transaction id. The view switches among paid, to-pay, no-to-pay and error
 * states, shows or hides a loader, and supplies the shift authentication request.
 */
package com.bririno.cashier.presenter.payment

import android.support.v4.app.Fragment
import com.bririno.cashier.services.shift.AuthenticationShiftRequest

/**
 * This specifies the contract between the view and the presenter.
 */
interface PaymentContract {

    interface Presenter : BasePaymentContract.Presenter {
        fun getTicketNumber(): String

        fun getTransactionId(): Long
    }


    interface View : BasePaymentContract.View<Presenter> {

        fun showPaidView(time: String, date: String)
        fun showToPayView(ticketInfoFragment: Fragment)

        fun showErrorView(paymentState: Int, rawCode: String?)
        fun showNoToPayView(ticketInfoFragment: Fragment)

        fun showLoader()
        fun hideLoader()

        fun getAuthenticationRequest(): AuthenticationShiftRequest
    }
}
