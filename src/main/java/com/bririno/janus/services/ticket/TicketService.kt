/*
 * Implements TicketServiceDAO by forwarding each card lookup and history query to the matching
 * TicketEndPoints call. Every method takes the same three steps: get an endpoint proxy with
 * getService(true, ...), wrap the resulting Retrofit Call in an anonymous JMSRequest tied to the
 * caller's listener, then send it. Nothing is returned, so results reach the caller only through
 * the JMSCallback. Each of the four card kinds (transient, seasonal, anonymous, prebooking) has
 * one lookup method and one paged history method, and all four history methods share
 * TicketHistoryResponse.
 */
package com.bririno.janus.services.ticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.ticket.endpoints.TicketEndPoints
import com.bririno.janus.services.ticket.response.TicketHistoryResponse
import com.bririno.janus.services.ticket.response.VirtualCardAnonymousResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardPrebookingResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardSeasonalResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardTransientResponseItem
import retrofit2.Call

class TicketService : JMSService<TicketEndPoints>(), TicketServiceDAO {
    /**
     * Looks up one transient card by id; the id is captured by the anonymous request and only read
     * inside execute.
     */
    override fun getVirtualCardTransient(transientID: Long, listener: JMSCallback<VirtualCardTransientResponseItem>) {
        // A fresh proxy is requested on every call; none is stored on the service.
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<VirtualCardTransientResponseItem>(listener) {
            override fun execute(): Call<VirtualCardTransientResponseItem> {
                // If getService returned null, service!! throws NullPointerException inside
                // execute, not at the getService call.
                return service!!.getVirtualCardTransient(transientID)
            }
        }.send()
    }

    /**
     * Same pattern for a seasonal card, producing VirtualCardSeasonalResponseItem.
     */
    override fun getVirtualCardSeasonal(seasonalCardId: Long, listener: JMSCallback<VirtualCardSeasonalResponseItem>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<VirtualCardSeasonalResponseItem>(listener) {
            override fun execute(): Call<VirtualCardSeasonalResponseItem> {
                return service!!.getVirtualCardSeasonal(seasonalCardId)
            }
        }.send()
    }

    /**
     * Same pattern for an anonymous card, producing VirtualCardAnonymousResponseItem.
     */
    override fun getVirtualCardAnonymous(anonymousID: Long, listener: JMSCallback<VirtualCardAnonymousResponseItem>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<VirtualCardAnonymousResponseItem>(listener) {
            override fun execute(): Call<VirtualCardAnonymousResponseItem> {
                return service!!.getVirtualCardAnonymous(anonymousID)
            }
        }.send()
    }

    /**
     * Same pattern for a prebooking, producing VirtualCardPrebookingResponseItem.
     */
    override fun getVirtualCardPrebooking(prebookingID: Long, listener: JMSCallback<VirtualCardPrebookingResponseItem>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<VirtualCardPrebookingResponseItem>(listener) {
            override fun execute(): Call<VirtualCardPrebookingResponseItem> {
                return service!!.getVirtualCardPrebooking(prebookingID)
            }
        }.send()
    }

    /**
     * Fetches one page of transient-card history. Nothing here checks page or pageSize, so zero or
     * negative values go to the endpoint exactly as given, and their numbering base is whatever
     * TicketEndPoints and the server use.
     */
    override fun getHistoryTransient(transientCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<TicketHistoryResponse>(listener) {
            override fun execute(): Call<TicketHistoryResponse> {
                return service!!.getHistoryTransient(transientCardId, page, pageSize)
            }
        }.send()
    }

    /**
     * Paged history for a seasonal card; page and pageSize are passed through unchecked, as in the
     * transient variant.
     */
    override fun getHistorySeasonal(seasonalCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<TicketHistoryResponse>(listener) {
            override fun execute(): Call<TicketHistoryResponse> {
                return service!!.getHistorySeasonal(seasonalCardId, page, pageSize)
            }
        }.send()
    }

    /**
     * Paged history for an anonymous card, with the same unchecked paging arguments.
     */
    override fun getHistoryAnonymous(anonymousCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<TicketHistoryResponse>(listener) {
            override fun execute(): Call<TicketHistoryResponse> {
                return service!!.getHistoryAnonymous(anonymousCardId, page, pageSize)
            }
        }.send()
    }

    /**
     * Paged history for a prebooking card, with the same unchecked paging arguments and shared
     * TicketHistoryResponse type.
     */
    override fun getHistoryPrebooking(prebookingCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>) {
        val service = getService(true, TicketEndPoints::class.java)
        object : JMSRequest<TicketHistoryResponse>(listener) {
            override fun execute(): Call<TicketHistoryResponse> {
                return service!!.getHistoryPrebooking(prebookingCardId, page, pageSize)
            }
        }.send()
    }

}
