/*
 * Shared payment contract: the presenter cancels a transaction with shift authentication data or
 * opens ticket info, and the view reports cancellation or errors and displays the ticket-info
 * fragment.
 */
package com.bririno.cashier.presenter.payment

import android.support.v4.app.Fragment
import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.presenter.BaseView
import com.bririno.cashier.services.shift.AuthenticationShiftRequest

interface BasePaymentContract {

    interface Presenter : BasePresenter {

        fun cancelPayment(cashierOperatorShiftRequest: AuthenticationShiftRequest, transactionId: Long)

        fun openTicketInfo()
    }


    interface View<T> : BaseView<T> {
        fun paymentCanceled()
        fun onError()

        fun openTicketInfo(ticketInfoFragment: Fragment)
    }
}
