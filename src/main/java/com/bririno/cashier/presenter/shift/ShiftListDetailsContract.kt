/*
 * Contract for one shift chosen from the list. The presenter says whether it may be force-closed,
 * force-closes it and prints its receipt. The View builds read-only fields and reports success,
 * errors and printer state.
 */
package com.bririno.cashier.presenter.shift

import android.content.Context
import android.support.annotation.StringRes

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.form.EditTextCustom

interface ShiftListDetailsContract {

    interface Presenter: BasePresenter {

        /**
         * Tells whether forceClose may be offered for this shift.
         */
        fun canForceClose() : Boolean
        fun forceClose(credentials: AuthenticationShiftRequest)
        fun printReceipt(context: Context)
    }

    interface View {

        fun setView(view: android.view.View)
        fun getLocalizedValue(labelId: Int): String
        fun getView(): EditTextCustom
        fun onError(@StringRes errorCode: Int)
        fun onError(errorCode: String)
        fun onSuccess()
        fun showPrinterMessage(message: String)
        fun showPrinterButton(show: Boolean)

    }


}
