/*
 * Contract for one shift's details screen. The presenter sets up the action button, gives its
 * label and resume state, logs out and builds the receipt lines. Like the voucher details view,
 * the View provides blank EditTextCustom fields and labels, and it handles navigation, errors and
 * the printer button.
 */
package com.bririno.cashier.presenter.shift

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.form.EditTextCustom
import com.jalvovan.model.GenericLine

interface ShiftDetailsContract {

    interface Presenter : BasePresenter {
        fun setBtnClickListener(credentials: AuthenticationShiftRequest?)
        fun getBtnLableId() : Int
        fun isResume(): Boolean
        /**
         * Unlike setBtnClickListener, this takes credentials that are not null.
         */
        fun doLogout(credentials: AuthenticationShiftRequest)
        /**
         * Returns null when no receipt lines can be built.
         */
        fun getReceipt(ctx: Context): List<GenericLine>?
    }

    interface View {

        fun setView(view: android.view.View)
        fun getLocalizedValue(labelId: Int): String
        fun getView(): EditTextCustom
        fun onSuccess(anotherFragment: Fragment)
        fun goBack()
        fun returnToDashboard()
        fun onError(@StringRes errorCode: Int)
        fun onError(errorCode: String)
        fun showPrinterButton(showPrinter: Boolean)
    }
}
