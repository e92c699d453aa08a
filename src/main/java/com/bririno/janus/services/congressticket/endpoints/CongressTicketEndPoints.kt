/*
 * Declares the Retrofit HTTP calls for congress tickets: a paged ticket search, the list of
 * localization cultures, all product profiles, and sending chosen cards by email. Each method only
 * builds a Call, and no request goes out until the caller executes or enqueues it.
 */
package com.bririno.janus.services.congressticket.endpoints

import com.bririno.janus.services.Response
import com.bririno.janus.services.congressticket.request.CongressTicketRequest
import com.bririno.janus.services.congressticket.request.CongressTicketSendEmailRequest
import com.bririno.janus.services.congressticket.response.CongressTicketsResponsePaginated
import com.bririno.janus.services.congressticket.response.ProductsResponse
import com.bririno.janus.services.congressticket.response.RegionalSettingsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CongressTicketEndPoints {
    /**
     * The filters travel in the JSON body, while page and pageSize go in the query string; both
     * are non-null Int parameters, so every call sends them.
     */
    @POST("janus/api/card/virtualcard/anonymouscard/get")
    fun getCongressTickets(@Query("page") page: Int,
                       @Query("pageSize") pageSize: Int,
                       @Body request: CongressTicketRequest): Call<CongressTicketsResponsePaginated>

    @GET("janus/api/localization/cultures")
    fun getRegionalSettings(): Call<RegionalSettingsResponse>

    @GET("janus/api/product/profiles/all")
    fun getProductsProfile(): Call<ProductsResponse>

    @POST("janus/api/card/virtualcard/anonymouscard/send/email")
    fun sendEmail(@Query("email")email : String,
                  @Query("cultureId")cultureId : Int,
                  @Body request: CongressTicketSendEmailRequest): Call<Response>
}
