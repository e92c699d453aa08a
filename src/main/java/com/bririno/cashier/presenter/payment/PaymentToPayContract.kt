/*
 * To-pay contract: the presenter exposes ticket and transaction data, adds vouchers by code, and
 * pays with a flag choosing credit card, each with shift authentication. The view refreshes ticket
 * info and receives success with a ticket-info fragment.
 */
package com.bririno.cashier.presenter.payment

import android.support.v4.app.Fragment
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.model.ErrorDetails

/**
 * This specifies the contract between the view and the presenter.
 */
interface PaymentToPayContract {

    interface Presenter : BasePaymentContract.Presenter {
        fun getTransactionId(): Long
        fun getTicketId(): String
        fun getVouchersFragment(): Fragment
        fun getVouchersCount(): Int
        fun addVoucher(voucherCode: String, authenticationShiftRequest: AuthenticationShiftRequest)
        fun isLostTicket(): Boolean
        fun getStringId(): Int
        fun getTicketInfo(): String
        fun pay(isCreditCard: Boolean, authenticationShiftRequest: AuthenticationShiftRequest)
    }


    interface View : BasePaymentContract.View<Presenter> {

        fun setTicketInfo()
        fun onSuccess(ticketInfoFragment: Fragment)
        /**
         * onError is overloaded so failures can arrive as structured ErrorDetails, plain text, or
         * an Int.
         */
        fun onError(errorMessage: ErrorDetails)
        fun onError(errorMessage: String)
        fun onError(errorMessage: Int)

    }
}
