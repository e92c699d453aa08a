/*
 * Callback contract for cashier payment operations: ticket lookup and payment, lost and manual
 * tickets, discounts, vouchers, user categories, payment cancellation, limitations, and reprinting
 * the last receipt. Every method returns nothing and delivers its result to the supplied
 * JMSCallback. Most methods take the shift id and the device id together.
 */
package com.bririno.cashier.services.payment

import com.bririno.cashier.services.payment.request.DiscountRequest
import com.bririno.cashier.services.payment.request.VoucherRequest
import com.bririno.cashier.services.payment.response.CashierDiscountResponse
import com.bririno.cashier.services.payment.response.CashierDiscountsResponse
import com.bririno.cashier.services.payment.response.CashierLimitationsResponse
import com.bririno.cashier.services.payment.response.CashierPaymentResponse
import com.bririno.cashier.services.payment.response.CashierVoucherResponse
import com.bririno.cashier.services.payment.response.LastReceiptResponse
import com.bririno.cashier.services.payment.response.LostTicketResponse
import com.bririno.cashier.services.payment.response.ManualTicketResponse
import com.bririno.cashier.services.payment.response.UserCategoryResponse
import com.bririno.cashier.services.shift.response.CashierShiftResponse
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.Response

interface CashierPaymentServiceDao {
    /**
     * The prepaid flag and the prepaid time are always passed together.
     */
    fun getTicketInfo(ticketNumber:String,shiftId:Long,deviceId:Long,prePaidTicket:Boolean,prePaidTicketTime:Long, listener:JMSCallback<CashierPaymentResponse>)
    /**
     * The payment result is typed as a shift response rather than a payment response. The reason
     * may be null.
     */
    fun payTicket(ticketNumber:String,transactionId:Long,amount:Double,shiftId:Long,deviceId:Long,card:Boolean,reason:String?,listener:JMSCallback<CashierShiftResponse>)
    fun getLostTicket(shiftId:Long,deviceId:Long,listener: JMSCallback<LostTicketResponse>)
    /**
     * ManualTicketPresenter calls this with the entry time and user category id it holds, and both
     * default to 0 there.
     */
    fun getManualTicket(
        shiftId:Long,
        deviceId:Long,
        entryUnixTimeStamp:Long,
        userCategoryId:Long,
        listener: JMSCallback<ManualTicketResponse>
    )
    fun getDiscounts(shiftId:Long,deviceId:Long,listener: JMSCallback<CashierDiscountsResponse>)

    /**
     * Only the device id is needed, with no shift id.
     */
    fun getUserCategory(deviceId:Long,listener: JMSCallback<UserCategoryResponse>)

    /**
     * Voucher and discount calls take a request object instead of separate ids.
     */
    fun applyVoucher(request: VoucherRequest, listener: JMSCallback<CashierVoucherResponse>)
    fun applyDiscount(request:DiscountRequest, listener: JMSCallback<CashierDiscountResponse>)

    fun cancelPayment(transactionId:Long,shiftId:Long,deviceId:Long,listener:JMSCallback<Response>)
    fun getLimitations(deviceId:Long,listener: JMSCallback<CashierLimitationsResponse>)
    fun printLastReceipt(shiftId:Long, deviceId:Long, listener: JMSCallback<LastReceiptResponse>)
}
