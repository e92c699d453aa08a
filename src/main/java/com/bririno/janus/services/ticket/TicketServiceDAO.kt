/*
 * Declares the ticket lookups as four paged history queries and four virtual-card fetches, one of
 * each per card kind: transient, seasonal, prebooking and anonymous. Every method returns Unit and
 * takes a JMSCallback typed to the matching response class, so results reach the caller only
 * through that listener.
 */
package com.bririno.janus.services.ticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ticket.response.TicketHistoryResponse
import com.bririno.janus.services.ticket.response.VirtualCardAnonymousResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardPrebookingResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardSeasonalResponseItem
import com.bririno.janus.services.ticket.response.VirtualCardTransientResponseItem

interface TicketServiceDAO {
    /**
     * The history methods take a card id plus page and pageSize, matching the query parameters of
     * the TicketEndPoints call of the same name.
     */
    fun getHistoryTransient(transientCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>)
    fun getHistorySeasonal(seasonalCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>)
    fun getHistoryPrebooking(prebookingCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>)
    fun getHistoryAnonymous(anonymousCardId: Long, page: Int, pageSize: Int, listener: JMSCallback<TicketHistoryResponse>)
    fun getVirtualCardAnonymous(anonymousID: Long, listener: JMSCallback<VirtualCardAnonymousResponseItem>)
    fun getVirtualCardPrebooking(prebookingID: Long, listener: JMSCallback<VirtualCardPrebookingResponseItem>)
    fun getVirtualCardSeasonal(seasonalCardId: Long, listener: JMSCallback<VirtualCardSeasonalResponseItem>)
    fun getVirtualCardTransient(transientID: Long, listener: JMSCallback<VirtualCardTransientResponseItem>)

}
