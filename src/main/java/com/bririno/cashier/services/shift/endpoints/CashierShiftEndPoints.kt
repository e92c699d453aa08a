/*
 * Retrofit describes the HTTP calls behind the shift operations. Each method only builds a Call,
 * and nothing is sent until that Call is executed or enqueued. Every request carries an
 * AuthenticationShiftRequest as its body, so the lookups are POSTs as well.
 */
package com.bririno.cashier.services.shift.endpoints

import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse
import com.bririno.cashier.services.shift.response.CashierShiftDetailsPaginatedResponse
import com.bririno.cashier.services.shift.response.CashierShiftResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface CashierShiftEndPoints {
    
    /**
     * The Kotlin parameter size goes out as the pageSize query parameter, next to page, in the URL
     * rather than in the body.
     */
    @POST("janus/api/cashier/shift/all")
    fun getAll(@Body cashierCredentials: AuthenticationShiftRequest, @Query("page") page: Int, @Query("pageSize") size: Int): Call<CashierShiftDetailsPaginatedResponse>

    @POST("janus/api/cashier/shift/all/super")
    fun getAllSuper(@Body cashierCredentials: AuthenticationShiftRequest, @Query("page") page: Int, @Query("pageSize") size: Int): Call<CashierShiftDetailsPaginatedResponse>

    @POST("janus/api/cashier/shift/get")
    fun getShift(@Body  cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftResponse>

    @POST("janus/api/cashier/shift/open")
    fun open(@Body cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftResponse>

    /**
     * The shift state changes from here on are sent as PUT, each with the same credentials body
     * and no query parameters.
     */
    @PUT("janus/api/cashier/shift/resume")
    fun resume(@Body cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftResponse>

    @PUT("janus/api/cashier/shift/suspend")
    fun suspend(@Body cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftResponse>

    @PUT("janus/api/cashier/shift/close")
    fun close(@Body cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftCloseDetailsResponse>

    @PUT("janus/api/cashier/shift/forceClose")
    fun forceClose(@Body cashierCredentials: AuthenticationShiftRequest): Call<CashierShiftCloseDetailsResponse>
}
