package com.bririno.cashier.view.payment.paymentroutine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririno.cashier.presenter.payment.paymentroutine.PaymentInfoListener
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentInfoPresenter
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.cashier.view.payment.discount.AddDiscountFragment
import com.bririno.cashier.view.payment.voucher.AddVouchersFragment
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.model.ParkingTreeNode
import com.faac.jms.R

class PaymentInfoFragment : BaseFragment(), PaymentInfoListener, View.OnClickListener {

    /**
     * Accessing this throws ClassCastException unless the fragment is hosted as a child of
     * PaymentFragment.
     */
    private val paymentFragment by lazy { parentFragment as PaymentFragment }

    /**
     * The presenter reads the parent's arguments, not this fragment's own.
     */
    val paymentInfoPresenter by lazy { PaymentInfoPresenter(paymentFragment.arguments, this) }

    /**
     * Both lookups run on first use and need the child fragments already attached, so touch them
     * no earlier than onActivityCreated.
     */
    private val vouchersFragment by lazy { findChild(R.id.vouchers_container) as AddVouchersFragment }
    private val discountFragment by lazy { findChild(R.id.discount_container) as AddDiscountFragment }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val uiView = inflater.inflate(R.layout.payment_info, container, false)

        uiView?.let { view ->
            with(view.findViewById<TextViewCustom>(R.id.ok_button)) {
                text = getLocalizedString(R.string.payment_pay)
                setOnClickListener(this@PaymentInfoFragment)
            }
            with(view.findViewById<TextViewCustom>(R.id.cancel_button)) {
                text = getLocalizedString(R.string.generic_cancel)
                setOnClickListener(this@PaymentInfoFragment)
            }

            view.findViewById<TextViewCustom>(R.id.info_title)!!.apply { text = getLocalizedString(paymentInfoPresenter.toPayTitle) }
            view.findViewById<TextViewCustom>(R.id.info).apply { text = "${paymentInfoPresenter.amountToPayInfo} ${ParkingTreeNode.getCurrency(activity)?.currencyCode?:""}" }

            if (paymentInfoPresenter.date != null) {
                view.findViewById<TextViewCustom>(R.id.message)?.apply {
                    text = "${getLocalizedString(R.string.payment_last_paid).toUpperCase()}\n${paymentInfoPresenter.date}"
                }
            } else {
                view.findViewById<TextViewCustom>(R.id.message).apply { visibility = View.GONE }
            }
        }
        return uiView
    }

    fun showLCDMessage() {
        // Sends the displayed amount with its currency code; needs the view created.
        paymentFragment.printLCDMessage(LocalizationManager.getLocalizedValue(context, R.string.printer_to_pay), view?.findViewById<TextViewCustom>(R.id.info)?.text.toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A lost ticket hides both panels whatever the feature flags say; either flag can also
        // hide its panel on its own.
        if (paymentInfoPresenter.isLostTicket) {
            hideChild(vouchersFragment)
            hideChild(discountFragment)
        }

        if (!cashierActivity.presenter.isVouchersEnabled())
            hideChild(vouchersFragment)

        if (!cashierActivity.presenter.isManualDiscountSupported())
            hideChild(discountFragment)

        // Runs after the hiding so hidden panels are skipped.
        updateTicketInfo()
        // The amount goes to the customer display as the step appears; a printer service that
        // connects later shows it through the parent's onServiceConnected.
        showLCDMessage()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Pay goes on to the payment selector; every other click, including cancel, goes to
            // the parent.
            R.id.ok_button -> paymentFragment.updateContainer(Bundle(), PaymentSelectorFragment())
            else -> paymentFragment.onClick(v)
        }
    }

    /**
     * The voucher panel belongs to this step: a code read while another step is on screen (a
     * message, the payment type) is ignored.
     */
    fun manageScan(any: ByteArray) {
        if (isAdded)
            vouchersFragment.manageScan(any)
    }

    /**
     * Refreshes the voucher count and discount after the presenter reports success.
     */
    override fun onSuccess() {
        updateTicketInfo()
    }

    override fun updateTicketInfo() {
        // Lost tickets show neither vouchers nor discount, so there is nothing to refresh. Nor is
        // there while the discount screen stands in for this step: onActivityCreated refreshes the
        // panels when it comes back.
        if (paymentInfoPresenter.isLostTicket || view == null)
            return

        if (!vouchersFragment.isHidden)
            vouchersFragment.setVouchersInfo(paymentInfoPresenter.getVouchersCount())

        if (!discountFragment.isHidden)
            discountFragment.setDiscountInfo(paymentInfoPresenter.appliedDiscount)

        // The amount to pay goes down with each voucher applied on this screen, on the customer
        // display too.
        view?.findViewById<TextViewCustom>(R.id.info)?.text = "${paymentInfoPresenter.amountToPayInfo} ${ParkingTreeNode.getCurrency(activity)?.currencyCode?:""}"
        showLCDMessage()
    }

    override fun onError(message: Int) {
        paymentFragment.onError(message)
    }
}
