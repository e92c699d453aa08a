package com.bririno.cashier.presenter.payment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.presenter.BaseView
import com.bririno.cashier.services.payment.response.VoucherDTO

/**
 * This specifies the contract between the view and the presenter.
 */
interface VouchersContract {

    interface Presenter : BasePresenter

    interface View : BaseView<Presenter> {
        /**
         * Receives the whole list at once; the interface has no per-voucher update.
         */
        fun loadVouchers(vouchers: List<VoucherDTO>)
    }
}
