/*
 * Payment-details contract whose presenter adds nothing to the base one; the view provides an
 * EditTextCustom row, accepts added views, and resolves localized strings and currency.
 */
package com.bririno.cashier.presenter.payment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.presenter.BaseView
import com.bririno.janus.form.EditTextCustom

/**
 * This specifies the contract between the view and the presenter.
 */
interface PaymentDetailsContract {

    interface Presenter : BasePresenter


    interface View : BaseView<Presenter> {
        val view: EditTextCustom
        fun setView(view: android.view.View)
        fun getLocalizedValue(resourceId: Int): String
        fun getCurrency(): String
    }
}
