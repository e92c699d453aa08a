/*
 * Lets the user pick a payment type and start paying. It runs as a child of PaymentFragment, whose
 * arguments feed a PaymentSelectorPresenter. Pressing pay shows the loader and asks the parent to
 * check the printer. Payment starts only when printerConnected is called: it reads the radio group
 * and passes the credit-card flag and the parent's authentication request to the presenter. The
 * presenter answers through onPay or onError, each of which hides the loader and hands the result
 * to the parent, while back goes to the parent's click handler.
 */
package com.bririno.cashier.view.payment.paymentroutine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentSelectorListener
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentSelectorPresenter
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.janus.TextViewCustom
import com.faac.jms.R

class PaymentSelectorFragment : BaseFragment(), View.OnClickListener, PaymentSelectorListener {

    private val paymentFragment by lazy { (parentFragment as PaymentFragment) }
    /**
     * Created on first use, and the !! throws if the parent fragment has no arguments.
     */
    private val presenter by lazy { PaymentSelectorPresenter(paymentFragment.arguments!!, this) }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View {
        return inflater.inflate(R.layout.payment_type_selector, container, false).apply {
            findViewById<TextViewCustom>(R.id.ok_button).text = getLocalizedString(R.string.payment_pay)
            findViewById<TextViewCustom>(R.id.ok_button).setOnClickListener(this@PaymentSelectorFragment)
            findViewById<TextViewCustom>(R.id.cancel_button).text = getLocalizedString(R.string.generic_back)
            findViewById<TextViewCustom>(R.id.cancel_button).setOnClickListener(this@PaymentSelectorFragment)
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.ok_button ->{
                    showLoaderView()
                    payTicket()

            }
            R.id.cancel_button -> paymentFragment.onClick(v)
        }
    }

    override fun onPay(bundle: Bundle?) {
        hideLoaderView()
        // A null bundle only hides the loader and leaves this selector on screen.
        if (bundle != null) {
            paymentFragment.showNotPaidView(bundle)
        }
    }

    override fun onError(message: Int) {
        hideLoaderView()
        paymentFragment.onError(message)
    }

    /**
     * Called once the printer is connected: starts the payment with the payment type selected
     * in the radio group.
     */
    fun printerConnected() {
        showLoaderView()
        // Any selection other than the credit card button counts as non-credit-card, including no
        // selection, where checkedRadioButtonId is -1.
        presenter.pay(view!!.findViewById<RadioGroup>(R.id.radio_group_layout)!!.checkedRadioButtonId ==
                R.id.credit_card_button, paymentFragment.getAuthenticationRequest())
    }

    private fun payTicket() {
        paymentFragment.checkPrinterStatus()
    }
}
