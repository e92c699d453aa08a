/*
 * Turns a bundle holding a ticket and shift details into view updates and print jobs. updateView
 * chooses between the paid and no-pay screens. printReceipt fetches the last receipt for the shift
 * and device from the payment service, and printLostTicket builds lost-ticket lines locally from
 * the shift details. All results leave through PaymentPaidListener.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

import android.os.Bundle

import com.bririno.cashier.presenter.payment.PaymentPresenter
import com.bririno.cashier.services.payment.response.LastReceiptResponse
import com.bririno.cashier.services.payment.response.TicketDTO
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.faac.jms.R

import java.util.Locale

/**
 * There were different ways to call this module:
 *  1 - After a normal ticket payment
 *  2 - After a lost ticket payment
 *  3 - After finding a prepaid ticket
 * */
class PaymentPaidPresenter(
        bundle: Bundle,
        private val listener: PaymentPaidListener) {

    /**
     * Null when the bundle holds no TicketDTO under the class's simple name.
     */
    private val ticket = bundle.getSerializable(TicketDTO::class.java.simpleName) as TicketDTO?

    private val shiftDetailsDTO = bundle.getSerializable(ShiftDetailsDTO::class.java.simpleName) as ShiftDetailsDTO?

    val isLostTicket = bundle.getBoolean("isLostTicket")

    val isJustPaid = bundle.getBoolean("isJustPaid")

    /**
     * Reads 0 when the key is missing; updateView treats 0 as having no prepaid time and passes
     * null.
     */
    private val prePaidTime = bundle.getLong("prePaidTime")

    fun updateView() {
        // Empty string when the ticket or its lastPaidTime is null.
        val paid = if (ticket?.lastPaidTime != null) PaymentPresenter.getFormattedDate(ticket?.lastPaidTime!!) else ""

        // Shows the paid view only when both alreadyPaid and mustBePaid are true. Any false or
        // null goes to the no-pay view; for example, alreadyPaid true with mustBePaid false shows
        // no-pay.
        if (ticket?.alreadyPaid == true && ticket?.mustBePaid == true) {
            listener.showPaidView(ticket?.timeToExit.toString(), paid, if(prePaidTime != 0L) PaymentPresenter.getFormattedDate(prePaidTime) else null)
        } else {
            listener.showNoPayView(ticket?.timeToExit.toString(), paid)
        }
    }

    fun printReceipt() {
        ServicesFactory().cashierPaymentService
                .printLastReceipt(shiftDetailsDTO?.shiftId?: 0, shiftDetailsDTO?.deviceId?: 0, object : JMSCallback<LastReceiptResponse>() {
                    override fun onResponse(response: LastReceiptResponse) {
                        listener.printReceipt(response.item.cashierLastReceiptDataContent.lastReceiptDataContent)
                    }

                    override fun onErrorResponse(errorDetails: ErrorDetails?) {
                        // Falls back to a generic error when no message can be derived from the
                        // error code.
                        listener.onError(errorDetails?.messageFromCode?: R.string.generic_message_some_err)
                    }
                })
    }

    fun printLostTicket(){
        // Nothing is printed, and no error is reported, when the shift details are missing or the
        // builder returns null.
        shiftDetailsDTO?.toLostTicketPrint(ticket?.detectedTicketNumber, ticket?.rawData)?.let {
            listener.printLostTicket(it)
        }
    }

    fun getCalculatedCost(): String {
        // Formats to two decimals in the default locale; with a null ticket the argument is null,
        // and %.2f then yields the text null.
        return String.format(Locale.getDefault(), "%.2f", ticket?.calculatedCost)
    }
}
