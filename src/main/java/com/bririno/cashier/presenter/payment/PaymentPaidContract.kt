/*
 * Paid-payment contract: beyond cancelling and ticket info, the presenter prints receipts or lost
 * tickets and reports whether the ticket is lost, and the view shows paid or no-pay times and
 * printer messages.
 */
package com.bririno.cashier.presenter.payment

import android.app.Activity
import android.content.Context

/**
 * This specifies the contract between the view and the presenter.
 */
interface PaymentPaidContract {

    interface Presenter : BasePaymentContract.Presenter {
        fun printReceipt(context: Context)
        fun getTicketNumber(): String

        fun isLostTicket(): Boolean
        fun printLostTicket(context: Activity)
    }


    interface View : BasePaymentContract.View<Presenter> {
        fun showNoPayView(time: String, date: String)
        fun showPaidView(time: String, date: String)
        fun showPrinterMessage(string: String)
    }
}
