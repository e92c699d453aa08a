package com.bririno.cashier.presenter.payment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.presenter.BaseView
import com.bririno.janus.form.EditTextCustom

/**
 * This specifies the contract between the view and the presenter.
 */
interface VoucherDetailsContract {

    /**
     * Has no Presenter of its own; VoucherDetailsPresenter registers as a plain BasePresenter.
     */
    interface View : BaseView<BasePresenter> {

        val view: EditTextCustom
        fun setView(view: android.view.View)
        fun getLocalizedValue(resourceId: Int): String
        fun getCurrency(): String

    }
}
