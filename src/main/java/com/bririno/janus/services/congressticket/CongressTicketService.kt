/*
 * Implements CongressTicketDAO on top of JMSService by turning each call into a one-off
 * JMSRequest. Every method follows the same steps: it fetches a CongressTicketEndPoints proxy with
 * getService(true, ...), wraps the matching endpoint call in an anonymous JMSRequest bound to the
 * caller's listener, and calls send() on it. The anonymous object captures the method arguments,
 * so the Retrofit Call is built only when execute() is invoked, not when the request object is
 * constructed. To add an operation, repeat this pattern, with the JMSRequest type parameter
 * matching the callback type.
 */
package com.bririno.janus.services.congressticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.Response
import com.bririno.janus.services.congressticket.endpoints.CongressTicketEndPoints
import com.bririno.janus.services.congressticket.request.CongressTicketRequest
import com.bririno.janus.services.congressticket.request.CongressTicketSendEmailRequest
import com.bririno.janus.services.congressticket.response.CongressTicketsResponsePaginated
import com.bririno.janus.services.congressticket.response.ProductsResponse
import com.bririno.janus.services.congressticket.response.RegionalSettingsResponse

import retrofit2.Call

open class CongressTicketService : JMSService<CongressTicketEndPoints>(), CongressTicketDAO {

    /**
     * page and pageSize are passed to the endpoint unchanged alongside the filter request, with no
     * bounds check here.
     */
    override fun getCongressTickets(page: Int, pageSize: Int, request: CongressTicketRequest, listener: JMSCallback<CongressTicketsResponsePaginated>) {
        val service = getService(true, CongressTicketEndPoints::class.java)
        object : JMSRequest<CongressTicketsResponsePaginated>(listener) {
            override fun execute(): Call<CongressTicketsResponsePaginated> {
                return service.getCongressTickets(page, pageSize, request)
            }
        }.send()
    }

    override fun getRegionalSettings(listener: JMSCallback<RegionalSettingsResponse>) {
        val service = getService(true, CongressTicketEndPoints::class.java)
        object : JMSRequest<RegionalSettingsResponse>(listener) {
            override fun execute(): Call<RegionalSettingsResponse> {
                return service.getRegionalSettings()
            }
        }.send()
    }

    override fun getProductsProfile(listener: JMSCallback<ProductsResponse>) {
        val service = getService(true, CongressTicketEndPoints::class.java)
        object : JMSRequest<ProductsResponse>(listener) {
            override fun execute(): Call<ProductsResponse> {
                return service.getProductsProfile()
            }
        }.send()
    }

    /**
     * email and cultureId are forwarded with the request body exactly as given, and the listener
     * receives the generic Response type.
     */
    override fun sendEmail(email: String, cultureId: Int, request: CongressTicketSendEmailRequest, listener: JMSCallback<Response>) {
        val service = getService(true, CongressTicketEndPoints::class.java)
        object : JMSRequest<Response>(listener) {
            override fun execute(): Call<Response> {
                return service.sendEmail(email, cultureId, request)
            }
        }.send()
    }
}
