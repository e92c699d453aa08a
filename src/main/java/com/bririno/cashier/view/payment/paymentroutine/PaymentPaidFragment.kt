/*
 * Shows whether a ticket is paid or still has an amount to pay. It runs as a child of
 * PaymentFragment, whose arguments feed a PaymentPaidPresenter. The presenter drives the screen
 * through the listener callbacks: showPaidView or showNoPayView fill the status, amount and time
 * texts, while printReceipt, printLostTicket and onError are passed straight to the parent
 * fragment. The print buttons appear only when the presenter reports a lost ticket or a payment
 * just made. Each manual print goes through a confirmation dialog before the presenter is asked to
 * print, and a lost ticket also prints once, without asking, when the fragment is first created.
 */
package com.bririno.cashier.view.payment.paymentroutine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentPaidListener
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentPaidPresenter
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.faac.jms.R
import com.jalvovan.model.GenericLine

class PaymentPaidFragment : BaseFragment(), View.OnClickListener, PaymentPaidListener {

    /**
     * Works only while this fragment is hosted inside a PaymentFragment, because the cast throws
     * otherwise.
     */
    private val paymentFragment by lazy { (parentFragment as PaymentFragment) }
    /**
     * Built on first use from the parent's arguments, and the !! throws if the parent has none.
     */
    internal val presenter by lazy { PaymentPaidPresenter(paymentFragment.arguments!!, this) }
    /**
     * Confirming dismisses the dialog and shows the loader while the presenter prints the lost
     * ticket.
     */
    private val printLostTicketDialog by lazy {
        GenericDialogOkCancel(
            context,
            getLocalizedString(R.string.printer_printTicketWarning)).apply {
            setOkButton(View.OnClickListener {
                dismiss()
                showLoaderView()
                presenter.printLostTicket()
            })
        }
    }
    private val printReceiptDialog by lazy {
        GenericDialogOkCancel(
            context,
            getLocalizedString(R.string.printer_print_receipt_warning)).apply {
            setOkButton(View.OnClickListener {
                dismiss()
                showLoaderView()
                presenter.printReceipt()
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check limits the automatic lost-ticket print to the first creation, so it does
        // not repeat when the fragment is recreated from saved state.
        if (savedInstanceState == null && presenter.isLostTicket) {
            presenter.printLostTicket()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.payment_paid_container, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.print_lost_ticket)!!.setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.print_receipt)!!.setOnClickListener(this)
        view!!.findViewById<TextViewCustom>(R.id.back_button)!!.setOnClickListener(paymentFragment)
        // This runs after onCreateView, so view is set and the !! calls here and in the show
        // callbacks do not throw at this point.
        presenter.updateView()

        if (!presenter.isLostTicket) {
            view!!.findViewById<ImageView>(R.id.print_lost_ticket)!!.visibility = View.GONE
        }

        if (!presenter.isJustPaid) {
            view!!.findViewById<ImageView>(R.id.print_receipt)!!.visibility = View.GONE
        }

        paymentFragment.printLCDMessage(LocalizationManager.getLocalizedValue(context, R.string.printer_goodbye))
    }

    override fun printReceipt(receipt: String) {
        paymentFragment.printReceipt(receipt)
    }

    override fun printLostTicket(lostTicket: MutableList<GenericLine>) {
        paymentFragment.printLostTicket(lostTicket)
    }

    override fun onError(message: Int) {
        paymentFragment.onError(message)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.print_receipt -> {
                // Both dialogs are checked so that at most one confirmation is open at a time.
                // Reading isShowing also builds both lazy dialogs on the first click.
                if (!printLostTicketDialog.isShowing && !printReceiptDialog.isShowing) {
                    printReceiptDialog.show()
                }
            }
            R.id.print_lost_ticket -> {
                if (!printLostTicketDialog.isShowing && !printReceiptDialog.isShowing) {
                    printLostTicketDialog.show()
                }
            }
            else -> paymentFragment.onClick(v)
        }
    }

    override fun showPaidView(time : String?, date : String?, prePaidDate : String?) {
        // Each view method sets the amount visibility itself, so the screen is correct whichever
        // state was shown before.
        view!!.findViewById<TextViewCustom>(R.id.amount)!!.visibility = View.GONE
        view!!.findViewById<TextViewCustom>(R.id.paid_view)!!.text = getLocalizedString(R.string.payment_success)
        setTimeString(time, date, prePaidDate)
    }


    override fun showNoPayView(time : String?, date : String?) {
        view!!.findViewById<TextViewCustom>(R.id.amount)!!.visibility = View.VISIBLE
        view!!.findViewById<TextViewCustom>(R.id.paid_view)!!.text = getLocalizedString(R.string.payment_to_pay)
        view!!.findViewById<TextViewCustom>(R.id.amount)!!.apply {
            // The amount text comes from the presenter, not from the callback's arguments.
            text = presenter.getCalculatedCost()
        }
        // Passing null as the prepaid date means the message uses the last-paid branch whenever a
        // date is given.
        setTimeString(time, date, null)

    }

    private fun setTimeString(time : String?, lastPaidDate : String?, prePaidUntil : String?){
        var msg: String = ""
        // A prepaid date takes priority over the last-paid date. If both are null, the message is
        // cleared to an empty string. Labels are upper-cased with the default locale. With a
        // last-paid date the message reads "<LAST PAID>\n<lastPaidDate>\n<TO EXIT>\n<time>
        // (<minutes>)".
        if(prePaidUntil != null){
            // In this branch time is not shown; the message is the upper-cased label, a newline,
            // then prePaidUntil.
            msg = "${(getLocalizedString(R.string.payment_prePaidUntil))
                .toUpperCase()}\n".plus(prePaidUntil)

        }else if(lastPaidDate != null) {
            msg = "${(getLocalizedString(R.string.payment_last_paid)).toUpperCase()}\n".plus("$lastPaidDate\n")
                .plus("${(getLocalizedString(R.string.payment_to_exit)).toUpperCase()}\n".plus("$time ("
                    + getLocalizedString(R.string.payment_minutes) + ")"))
        }
        view!!.findViewById<TextViewCustom>(R.id.message)!!.text = msg
    }

}
