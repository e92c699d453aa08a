/*
 * Discount selection contract. The presenter loads shops and their discounts for a shift request,
 * keeps a selected shop and a selected discount (either may be null) and applies the selection.
 * The view redraws the list with both selections and reports success or optional ErrorDetails.
 */
package com.bririno.cashier.presenter.payment.discount

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.payment.response.HfcDiscountDTO
import com.bririno.cashier.services.payment.response.HfcShopDTO
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.model.ErrorDetails

interface ApplyDiscountsContract {

    interface View {
        fun loadDiscounts(discounts: List<HfcShopDTO>, selectedShop: HfcShopDTO?, selectedDiscount: HfcDiscountDTO?)
        fun onSuccess()
        fun onError(errorDetails: ErrorDetails?)
    }

    interface Presenter : BasePresenter {
        fun loadDiscounts(requestObject: AuthenticationShiftRequest)
        fun selectShop(shop: HfcShopDTO?)
        fun selectDiscount(discount: HfcDiscountDTO?)
        fun applySelectedDiscount(requestObject: AuthenticationShiftRequest)
    }

}
