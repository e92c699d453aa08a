/*
 * Pays the ticket passed in through the Bundle by calling the cashier payment service, then gives
 * the listener a new Bundle describing the result. The constructor reads the ticket and an
 * optional reason once. pay() sends the ticket's data with the shift and device ids. On success it
 * stores the returned shift details, marks the ticket paid and hands the ticket, the shift details
 * and an "isJustPaid" flag to listener.onPay. On failure only listener.onError is called.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

import android.os.Bundle

import com.bririno.cashier.presenter.shift.putSerializableByClass
import com.bririno.cashier.services.payment.response.TicketDTO
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.services.shift.response.CashierShiftDetails
import com.bririno.cashier.services.shift.response.CashierShiftResponse
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.faac.jms.R

class PaymentSelectorPresenter
constructor(bundle: Bundle,
            private val listener: PaymentSelectorListener) {

    private var ticket : TicketDTO?
    private var shiftDetailsDTO : ShiftDetailsDTO?
    private val reason: String?

    init {
        // The key is the TicketDTO simple class name; a missing entry leaves ticket null.
        ticket = bundle.getSerializable(TicketDTO::class.java.simpleName) as TicketDTO?
        shiftDetailsDTO = null
        reason = bundle.getString("reason")
    }

    fun pay(card: Boolean, request: AuthenticationShiftRequest) {
        // With no ticket, the request still goes out with "" as the number, 0 as the transaction
        // id and 0.0 as the cost.
        ServicesFactory().cashierPaymentService.payTicket(ticket?.detectedTicketNumber ?: "",
                ticket?.transactionId ?: 0, ticket?.calculatedCost ?: 0.0, request.shiftId, request.deviceId, card, reason,
                object : JMSCallback<CashierShiftResponse>() {
                    override fun onResponse(response: CashierShiftResponse) {
                        // The unchecked cast throws if the response item is not a
                        // CashierShiftDetails, and the callback then stops before listener.onPay.
                        shiftDetailsDTO = (response.item as CashierShiftDetails).cashierShiftDetails
                        // timeToExit comes from this payment's shift details, or 0 when they lack
                        // it.
                        ticket?.let { it.timeToExit = shiftDetailsDTO?.currentPaymentTimeToExit ?: 0 }
                        ticket?.apply { lastPaidTime =  System.currentTimeMillis(); alreadyPaid = true; mustBePaid = true }

                        val bundle = Bundle()
                        bundle.putSerializableByClass(ticket)
                        bundle.putSerializableByClass(shiftDetailsDTO)
                        bundle.putBoolean("isJustPaid", true)
                        listener.onPay(bundle)
                    }

                    override fun onErrorResponse(error: ErrorDetails?) {
                        // When the error is null or has no messageFromCode, the generic error
                        // string resource is sent instead.
                        listener.onError(error?.let { it.messageFromCode } ?: R.string.generic_message_some_err)
                    }

                })
    }

}
