/*
 * Shows the paid-ticket message step of the payment flow, taking its data from the parent
 * PaymentFragment's arguments rather than its own. The back button's click is passed to the
 * parent, and the last-paid panel is shown only when the arguments carry both a date and a time to
 * exit.
 */
package com.bririno.cashier.view.payment.paymentroutine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.janus.TextViewCustom
import com.faac.jms.R

class PaymentMessageFragment : BaseFragment() {

    /**
     * Lazy so the parent is read only once the fragment is attached; hosting it under any other
     * parent fails at the cast.
     */
    private val paymentFragment by lazy { parentFragment as PaymentFragment }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val uiView = inflater.inflate(R.layout.payment_paid_message, container, false)

        uiView?.let { view ->
            view.findViewById<TextViewCustom>(R.id.back_btn).setOnClickListener { paymentFragment.onClick(it) }

            val arguments = paymentFragment.arguments
            val date = arguments?.getString("date")
            val timeToExit = arguments?.getString("timeToExit")
            var message = arguments?.getString("message")

            // Either value missing hides the panel, leaving the message argument as passed.
            if (date != null && timeToExit != null) {
                view.findViewById<TextViewCustom>(R.id.paid_view).apply {
                    visibility = View.VISIBLE
                    message = StringBuilder().apply {
                        append(getLocalizedString(R.string.payment_last_paid).toUpperCase()).appendln()
                        append(date).appendln()
                        append(getLocalizedString(R.string.payment_to_exit).toUpperCase()).appendln()
                        // Each line ends with a line break, so the text ends with one too.
                        append("$timeToExit (${getLocalizedString(R.string.payment_minutes)})").appendln()
                    }.toString()
                }
            } else {
                view.findViewById<TextViewCustom>(R.id.paid_view).apply {
                    visibility = View.GONE
                }
            }

            view.findViewById<TextViewCustom>(R.id.message).apply { text = message }
        }
        return uiView
    }
}
