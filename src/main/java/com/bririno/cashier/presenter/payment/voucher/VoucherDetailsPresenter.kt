/*
 * Shows every field of one voucher as a read-only row when start() runs. For each row, setTextView
 * gets the localized label, turns the value into text, asks the view for a fresh EditTextCustom,
 * fills and disables it, and passes it back through setView. Rows are handed over in the order of
 * the calls in start().
 */
package com.bririno.cashier.presenter.payment.voucher

import android.support.annotation.StringRes

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.payment.response.VoucherDTO
import com.bririno.janus.form.EditTextCustom
import com.faac.jms.R

class VoucherDetailsPresenter constructor(var voucher: VoucherDTO,
                                          var view: VoucherDetailsContract.View): BasePresenter {

    override fun start() {
        setTextView(R.string.payment_voucher_ticket_number, voucher.ticketNumber)
        setTextView(R.string.payment_details_voucher_number, voucher.voucherNumber)
        setTextView(R.string.payment_voucher_range_name, voucher.voucherRangeName)
        setTextView(R.string.payment_voucher_range_id, voucher.voucherRangeId)
        // The amount and the currency text are joined with one space.
        setTextView(R.string.payment_voucher_discount_value, "${voucher.discountValue} ${view.getCurrency()}")
        // Underscores are removed and the result is lowercased, so an enum name FIXED_AMOUNT shows
        // as "fixedamount".
        setTextView(R.string.payment_voucher_discount, voucher.discountType.name.replace("_", "").toLowerCase())
        setTextView(R.string.payment_transaction_id, voucher.transactionId)
        setTextView(R.string.payment_voucher_external, voucher.isExternal)
        setTextView(R.string.shift_device_id, voucher.deviceId)
        setTextView(R.string.shift_id, voucher.shiftId)

    }

    private fun setTextView(@StringRes resId: Int, value: Any?) {
        view.setView(
                getPopulatedView(
                        view.getLocalizedValue(resId),
                        "$value"))
    }

    private fun getPopulatedView(header: String, value: String): EditTextCustom {
        // From here on, the local view is the new field and hides the contract view property.
        val view = view.getView()
        view.setHeader(header)
        view.setValue(value)
        view.setViewEnabled(false, false)
        return view
    }

}
