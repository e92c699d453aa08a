/*
 * Declares the Retrofit interface for the cashier payment API. Each method maps to one HTTP route
 * under janus/api and returns a Retrofit Call that the caller must execute or enqueue. Most routes
 * need a shiftId and a deviceId, so the caller needs an open shift and a known device first.
 * Discount and voucher requests repeat the ticket number and transactionId, which ties them to a
 * ticket already fetched through getTicketInfo.
 */
package com.bririno.cashier.services.payment.endpoints

import com.bririno.cashier.services.payment.request.DiscountRequest
import com.bririno.cashier.services.payment.request.PaymentRequest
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
import com.bririno.janus.services.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, and nothing reaches the network until
 * a returned Call is run.
 */
interface CashierPaymentEndPoints {

    /**
     * Every argument is sent as a URL query value, so prePaidTicketTime is sent even when
     * prePaidTicket is false.
     */
    @GET("janus/api/cashier/payment/ticketInfo")
    fun getTicketInfo(@Query("ticketNumber") ticketNumber: String,
                      @Query("shiftId") shiftId: Long,
                      @Query("deviceId") deviceId: Long,
                      @Query("prePaidTicket") prePaidTicket: Boolean,
                      @Query("prePaidTicketTime") prePaidTicketTime: Long
    ): Call<CashierPaymentResponse>

    /**
     * The request object is serialized as the JSON body, and the reply wraps a single discount.
     */
    @POST("janus/api/cashier/payment/discount/apply")
    fun applyDiscount(@Body discountRequest: DiscountRequest): Call<CashierDiscountResponse>

    @GET("janus/api/cashier/payment/shop/discounts/get")
    fun getDiscounts(@Query("shiftId") shiftId: Long, @Query("deviceId") deviceId: Long): Call<CashierDiscountsResponse>

    @POST("janus/api/cashier/payment/voucher/apply")
    fun applyVoucher(@Body voucherRequest: VoucherRequest): Call<CashierVoucherResponse>

    /**
     * A successful payment answers with a shift response rather than a payment response.
     */
    @POST("janus/api/cashier/payment/apply")
    fun payTicket(@Body paymentRequest: PaymentRequest): Call<CashierShiftResponse>

    /**
     * Voiding sends DELETE with query values only and reads the generic janus Response.
     */
    @DELETE("janus/api/cashier/payment/void")
    fun cancelPayment(
        @Query("transactionId") transactionId: Long,
        @Query("shiftId") shiftId: Long,
        @Query("deviceId") deviceId: Long
    ): Call<Response>

    @GET("janus/api/cashier/payment/lastPaymentReceipt")
    fun getLastPaymentReceipt(@Query("shiftId") shiftId: Long, @Query("deviceId") deviceId: Long): Call<LastReceiptResponse>

    @GET("janus/api/cashier/payment/lostTicketInfo")
    fun getLostTicket(@Query("shiftId") shiftId: Long, @Query("deviceId") deviceId: Long): Call<LostTicketResponse>

    /**
     * The entry time and user category are sent as plain Long query values alongside the shift and
     * device.
     */
    @GET("janus/api/cashier/payment/manualEntryTicketInfo")
    fun getManualTicket(
        @Query("shiftId") shiftId: Long,
        @Query("deviceId") deviceId: Long,
        @Query("entryUnixTimeStamp") entryUnixTimeStamp: Long,
        @Query("userCategoryId") userCategoryId: Long
    ): Call<ManualTicketResponse>

    @GET("janus/api/cashier/payment/limitation/get")
    fun getLimitations(@Query("deviceId") deviceId: Long): Call<CashierLimitationsResponse>

    /**
     * Unlike the other routes, this path is under the tariff API, not the cashier payment API.
     */
    @GET("janus/api/tariff/usercategory/device")
    fun getUserCategory(@Query("deviceId") deviceId: Long): Call<UserCategoryResponse>

}
