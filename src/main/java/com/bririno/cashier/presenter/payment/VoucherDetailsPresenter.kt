/*
 * Fills a voucher-details view with header/value rows from a VoucherDTO: the constructor registers
 * this presenter with the view, and start pushes ten rows in fixed order through getPopulatedView.
 */
package com.bririno.cashier.presenter.payment

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.payment.response.VoucherDTO
import com.bririno.janus.form.EditTextCustom
import com.faac.jms.R

internal class VoucherDetailsPresenter(voucher: VoucherDTO, view: VoucherDetailsContract.View) : BasePresenter {

    /**
     * Row order on screen follows call order; numeric and boolean fields become text, and the
     * discount value gets the view's currency appended after a space.
     */
    override fun start() {
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_ticket_number), voucher.ticketNumber))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_details_voucher_number), voucher.voucherNumber))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_range_name), voucher.voucherRangeName))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_range_id), voucher.voucherRangeId.toString() + ""))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_discount_value), voucher.discountValue.toString() + " " + view.getCurrency()))
        // Underscores are dropped and the rest lowercased, so a constant named FIXED_AMOUNT would
        // show as fixedamount.
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_discount), voucher.discountType.name.replace("_", "").toLowerCase()))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_transaction_id), voucher.transactionId.toString() + ""))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.payment_voucher_external), voucher.isExternal.toString() + ""))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.shift_device_id), voucher.deviceId.toString() + ""))
        view.setView(getPopulatedView(view.getLocalizedValue(R.string.shift_id), voucher.shiftId.toString() + ""))
    }

    var voucher: VoucherDTO
    var view: VoucherDetailsContract.View

    init {
        this.view = view
        this.voucher = voucher
        // Registration comes after both fields are assigned, so the view is handed a fully built
        // presenter.
        this.view.setPresenter(this)
    }


    /**
     * Each row is the view's EditTextCustom with header and value set and setViewEnabled passed
     * false twice.
     */
    private fun getPopulatedView(header: String, value: String): EditTextCustom {
        val customEditText = view.view
        customEditText.setHeader(header)
        customEditText.value = value
        customEditText.setViewEnabled(false, false)

        return customEditText
    }


}
