/*
 * Contract between the cashier shift screen and its presenter. Through the presenter the screen
 * opens, pauses or ends a shift using AuthenticationShiftRequest credentials. The presenter also
 * finds printers, reprints the last receipt and handles lost tickets. The View shows a loader,
 * errors, filled-in info, printer messages and the next Fragment.
 */
package com.bririno.cashier.presenter.shift

import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.model.ErrorDetails

interface ShiftContract {

    interface View {

        fun showLoader(show: Boolean)
        /**
         * Errors can come as ErrorDetails, a string resource id or a plain string.
         */
        fun onError(message: ErrorDetails)
        fun onError(@StringRes errorCode: Int)
        fun onError(errorCode: String)
        /**
         * The keys are label ids and the values are the texts to show next to them.
         */
        fun populateInfo(strings: Map<Int, String>)
        fun onSuccess(fragment: Fragment?)
        fun printCenter(text: String)
        fun getDateFormat(): String
        fun showPrinterMessage(message: String)
        fun showNoReceiptAvailable()
    }

    interface Presenter: BasePresenter {

        fun setResult(result: String?)
        fun getResult(): String?
        fun getShift(credentials: AuthenticationShiftRequest)
        /**
         * endShift chooses between ending the shift and only logging out.
         */
        fun logout(credentials: AuthenticationShiftRequest, endShift: Boolean)
        fun pause(credentials: AuthenticationShiftRequest)
        fun getSearchPrinter()
        fun printLastReceipt()
        /**
         * The result is nullable, so a prepaid time may be absent.
         */
        fun getPrePaidTime(): Long?
        fun setPrePaidTime(time: Long)
        fun getLostTicket()
    }
}
