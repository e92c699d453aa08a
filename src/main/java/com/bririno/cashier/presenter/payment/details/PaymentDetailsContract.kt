/*
 * Payment details contract: the view hands out an EditTextCustom and accepts an Android View. It
 * also supplies the currency, the date format and strings looked up by integer id, while the
 * presenter only has start.
 */
package com.bririno.cashier.presenter.payment.details

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.janus.form.EditTextCustom

interface PaymentDetailsContract {

    interface View {
        fun getView(): EditTextCustom
        fun setView(view: android.view.View)
        fun getCurrency(): String
        fun getDateFormat(): String
        fun getLocalizedValue(id: Int): String
    }

    interface Presenter : BasePresenter

}
