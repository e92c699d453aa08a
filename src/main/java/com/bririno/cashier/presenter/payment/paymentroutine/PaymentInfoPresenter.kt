/*
 * Holds the state of a ticket being paid, read from an optional Bundle, and works out what is
 * still owed after vouchers and one manual discount. applyDiscount replaces the single discount.
 * addVoucher rejects duplicates locally before asking the cashier payment service to validate a
 * code. Both end with the listener's updateTicketInfo so the view can re-read amountToPayInfo, and
 * errors reach the listener as string resource ids.
 */
package com.bririno.cashier.presenter.payment.paymentroutine

import android.os.Bundle

import com.bririno.cashier.services.payment.request.VoucherRequest
import com.bririno.cashier.services.payment.response.CashierVoucherResponse
import com.bririno.cashier.services.payment.response.DiscountDTO
import com.bririno.cashier.services.payment.response.TicketDTO
import com.bririno.cashier.services.payment.response.VoucherDTO
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.faac.jms.R

import java.util.Locale

class PaymentInfoPresenter(
        bundle: Bundle?,
        private val listener: PaymentInfoListener) {

    /**
     * Null when the bundle is null or holds no TicketDTO under the class's simple name; addVoucher
     * then reports a generic error instead of calling the service.
     */
    var ticket = bundle?.getSerializable(TicketDTO::class.java.simpleName) as TicketDTO?
        private set

    var appliedDiscount: DiscountDTO? = null
        private set

    private val vouchersList = mutableListOf<VoucherDTO>()

    /**
     * Returns the difference-to-pay title only when differenceToPay is true; a null ticket gives
     * the plain to-pay title.
     */
    val toPayTitle: Int
        get() = if (ticket?.differenceToPay ?: false) R.string.payment_difference_to_pay else R.string.payment_to_pay

    val date: String? = bundle?.getString("date")

    /**
     * False when the bundle is null or lacks the key.
     */
    val isLostTicket = bundle?.getBoolean("isLostTicket") ?: false

    /**
     * Cost minus discountedAmount, clamped at zero and formatted to two decimals in the default
     * locale. For example, cost 5.00 with a 3.00 voucher and a 4.00 discount shows 0.00 rather
     * than -2.00, and a null ticket also shows 0.00.
     */
    val amountToPayInfo: String
        get() = String.format(Locale.getDefault(), "%.2f", Math.max(ticket?.let { it.calculatedCost - discountedAmount } ?: 0.0, 0.0))

    /**
     * Sum of every accepted voucher's discountValue plus the applied discount's value, or 0.0 when
     * there is no discount.
     */
    private val discountedAmount: Double
        get() = vouchersList.map { it.discountValue }.sum() + (appliedDiscount?.discountValue
                ?: 0.0)


    /**
     * Overwrites any earlier discount instead of adding to it, so at most one discount counts
     * toward the total.
     */
    fun applyDiscount(discount: DiscountDTO) {
        this.appliedDiscount = discount
        listener.updateTicketInfo()
    }

    fun addVoucher(voucherCode: String, requestObject: AuthenticationShiftRequest) {
        // A local copy lets the compiler treat the ticket as non-null, since the var property
        // itself cannot be smart-cast.
        val currentTicket = ticket
        if (currentTicket == null) {
            listener.onError(R.string.generic_message_some_err)
            return
        }

        // if already exists, return
        for (voucherDTO in vouchersList) {
            // Voucher numbers are compared exactly, and a code already in the list is rejected
            // without a service call.
            if (voucherCode != voucherDTO.voucherNumber) {
                continue
            }
            listener.onError(R.string.payment_voucher_added)
            return
        }

        ServicesFactory().cashierPaymentService
                .applyVoucher(VoucherRequest(currentTicket.detectedTicketNumber ?: "", currentTicket.transactionId
                        ?: 0, voucherCode, requestObject.shiftId, requestObject.deviceId), object : JMSCallback<CashierVoucherResponse>() {
                    override fun onResponse(response: CashierVoucherResponse) {
                        // Stores the voucher info returned by the service, so the discount counted
                        // is the value the server assigned.
                        vouchersList.add(response.item.CashierPaymentVoucherInfo)
                        listener.updateTicketInfo()
                    }

                    override fun onErrorResponse(errorDetails: ErrorDetails?) {
                        // Uses the message id derived from the error when present, otherwise a
                        // generic connection error.
                        listener.onError(errorDetails?.messageFromCode
                                ?: R.string.generic_message_error_connection)
                    }
                })
    }

    fun getVouchers(): List<VoucherDTO> {
        // Returns the backing list itself typed as read-only, so callers see vouchers added later.
        return vouchersList
    }

    fun getVouchersCount(): Int {
        return vouchersList.size
    }
}
