/*
 * Describes the ticket REST calls for Retrofit, which builds a proxy whose methods each return a
 * Call for a GET on the given path, resolved against the base URL. The history calls share one
 * shape: a card id under a key that names the card kind, plus page and pageSize. The virtual-card
 * calls take a single id. Nothing is sent until the returned Call is executed or enqueued.
 */
package com.bririno.janus.services.ticket.endpoints

import com.bririno.janus.services.ticket.response.TicketHistoryResponse
import com.bririno.janus.services.ticket.response.VirtualCardAnonymousResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardPrebookingResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardSeasonalResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardTransientResponseItem

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TicketEndPoints {

    /**
     * The page size goes out under the query key "pageSize", as the history AsyncTask sends it.
     */
    @GET("janus/api/card/tracking/history/transient")
    fun getHistoryTransient(@Query("transientCardId") virtualParkingId: Long, @Query("page") page: Int, @Query("pageSize") paseSize: Int): Call<TicketHistoryResponse>

    @GET("janus/api/card/tracking/history/seasonal")
    fun getHistorySeasonal(@Query("seasonalCardId") seasonalCardId: Long, @Query("page") page: Int, @Query("pageSize") paseSize: Int): Call<TicketHistoryResponse>

    @GET("janus/api/card/tracking/history/prebooking")
    fun getHistoryPrebooking(@Query("prebookingCardId") seasonalCardId: Long, @Query("page") page: Int, @Query("pageSize") paseSize: Int): Call<TicketHistoryResponse>

    @GET("janus/api/card/tracking/history/anonymous")
    fun getHistoryAnonymous(@Query("anonymousCardId") seasonalCardId: Long, @Query("page") page: Int, @Query("pageSize") paseSize: Int): Call<TicketHistoryResponse>

    @GET("janus/api/card/virtualcard/anonymous")
    fun getVirtualCardAnonymous(@Query("id") anonymousID: Long): Call<VirtualCardAnonymousResponseItem>

    @GET("janus/api/card/virtualcard/prebooking")
    fun getVirtualCardPrebooking(@Query("id") prebookingID: Long): Call<VirtualCardPrebookingResponseItem>

    /**
     * The other three virtual-card calls send their id under the key id, but this one sends it
     * under seasonalCardId.
     */
    @GET("janus/api/card/virtualcard/seasonal")
    fun getVirtualCardSeasonal(@Query("seasonalCardId") seasonalCardId: Long): Call<VirtualCardSeasonalResponseItem>

    @GET("janus/api/card/virtualcard/transient")
    fun getVirtualCardTransient(@Query("id") transientID: Long): Call<VirtualCardTransientResponseItem>

}
