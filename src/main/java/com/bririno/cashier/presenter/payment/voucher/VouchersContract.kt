/*
 * Contract for a screen that shows a list of vouchers, driven by a presenter with the base
 * lifecycle.
 */
package com.bririno.cashier.presenter.payment.voucher

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.payment.response.VoucherDTO

interface VouchersContract {

    interface View {
        fun loadVouchers(vouchers: List<VoucherDTO>)
    }

    interface Presenter: BasePresenter
}
