/*
 * Lets VoucherDetailsPresenter get blank fields, localized labels and the currency, and hand back
 * each filled row.
 */
package com.bririno.cashier.presenter.payment.voucher

import com.bririno.janus.form.EditTextCustom

interface VoucherDetailsContract {

    interface View {

        fun setView(view: android.view.View)
        fun getLocalizedValue(labelId: Int): String
        fun getView(): EditTextCustom
        fun getCurrency(): String
    }
}
