/*
 * Callback-based contract for congress ticket operations. Every method returns nothing and takes a
 * JMSCallback typed to its expected response, so results arrive through the listener rather than
 * as a return value. Paging and filters are passed as arguments, and sendEmail takes the address
 * and a culture id alongside its request body.
 */
package com.bririno.janus.services.congressticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.Response
import com.bririno.janus.services.congressticket.request.CongressTicketRequest
import com.bririno.janus.services.congressticket.request.CongressTicketSendEmailRequest
import com.bririno.janus.services.congressticket.response.CongressTicketsResponsePaginated
import com.bririno.janus.services.congressticket.response.ProductsResponse
import com.bririno.janus.services.congressticket.response.RegionalSettingsResponse

interface CongressTicketDAO {

    fun getRegionalSettings(listener: JMSCallback<RegionalSettingsResponse>)
    fun getCongressTickets(page: Int, pageSize: Int, request: CongressTicketRequest, listener: JMSCallback<CongressTicketsResponsePaginated>)
    fun getProductsProfile(listener: JMSCallback<ProductsResponse>)
    fun sendEmail(email: String, cultureId: Int, request: CongressTicketSendEmailRequest, listener: JMSCallback<Response>)
}
