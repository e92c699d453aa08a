/*
 * Retrofit declarations of the cashier configuration HTTP calls under
 * janus/api/cashier/configuration. Each method returns an unexecuted Call. Every parameter is sent
 * as a query string and none as a request body.
 */
package com.bririno.cashier.services.configuration.endpoints

import com.bririno.cashier.services.configuration.response.CashierConfigurationItemsResponse
import com.bririno.cashier.services.configuration.response.CashierConfigurationResponse
import com.bririno.janus.services.Response

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface CashierConfigurationEndPoints{
    @GET("janus/api/cashier/configuration/get")
    fun getConfiguration(@Query("deviceId") deviceId:String):Call<CashierConfigurationResponse>

    @GET("janus/api/cashier/configuration/check")
    fun check(@Query("mobileIdentifier") mobileIdentifier:String):Call<CashierConfigurationResponse>

    @GET("janus/api/cashier/configuration/all")
    fun getAll(): Call<CashierConfigurationItemsResponse>

    /**
     * The device fields arrive as separate query values rather than as an object. When
     * fatherVirtualParkingId is null, Retrofit leaves that parameter out of the URL.
     */
    @POST("janus/api/cashier/configuration/create")
    fun createDevice(@Query("description") description: String, @Query("mobileIdentifier") mobileIdentifier: String, @Query("fatherVirtualParkingId") fatherVirtualParkingId: Long?): Call<CashierConfigurationResponse>

    /**
     * Here deviceId is a Long, while getConfiguration and deleteDevice take it as a String.
     */
    @PUT("janus/api/cashier/configuration/update")
    fun updateDevice(@Query("deviceId") deviceId: Long, @Query("description") description: String, @Query("mobileIdentifier") mobileIdentifier: String, @Query("fatherVirtualParkingId") fatherVirtualParkingId: Long?): Call<CashierConfigurationResponse>

    /**
     * Deletion is sent as a POST with the device id as a query parameter.
     */
    @POST("janus/api/cashier/configuration/delete")
    fun deleteDevice(@Query("deviceId") deviceId: String): Call<Response>
}
