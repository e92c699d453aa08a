/*
 * Implements AlarmTicketDAO on top of JMSService. Each method gets an AlarmTicketEndPoints proxy
 * from getService, wraps the matching endpoint call in an anonymous JMSRequest tied to the
 * caller's listener, and hands it off with send(). The class keeps no state of its own, and the
 * Retrofit Call is built only inside execute() from the captured service and arguments.
 */
package com.bririno.janus.services.alarmticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.Response
import com.bririno.janus.services.alarmticket.endpoints.AlarmTicketEndPoints
import com.bririno.janus.services.alarmticket.request.ChangeTicketStatusRequest
import com.bririno.janus.services.alarmticket.response.AlarmTicketResponseItem
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponse
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponsePaginated
import retrofit2.Call

open class AlarmTicketService : JMSService<AlarmTicketEndPoints>(), AlarmTicketDAO {

    override fun getAlarmTicket(alarmTicketId: Long, listener: JMSCallback<AlarmTicketResponseItem>) {
        // The proxy is fetched on every call rather than cached in a field, so each request uses
        // whatever getService returns at that moment.
        val service = getService(true, AlarmTicketEndPoints::class.java)
        object : JMSRequest<AlarmTicketResponseItem>(listener) {
            override fun execute(): Call<AlarmTicketResponseItem> {
                // A new Call is created on each execute(), which matters because a Retrofit Call
                // can run only once.
                return service.getAlarmTicket(alarmTicketId)
            }
        }.send()
    }

    override fun getAlarmTickets(page: Int, pageSize: Int, listener: JMSCallback<AlarmTicketsResponsePaginated>) {
        val service = getService(true, AlarmTicketEndPoints::class.java)
        object : JMSRequest<AlarmTicketsResponsePaginated>(listener) {
            override fun execute(): Call<AlarmTicketsResponsePaginated> {
                return service.getAlarmTickets(page, pageSize)
            }
        }.send()
    }

    /**
     * Null filter values reach the endpoint unchanged, and its annotations decide how they are
     * encoded.
     */
    override fun getAlarmTicketsResearch(virtualParkingId: Long,
                                         dateStart: Long?, dateEnd: Long?,
                                         cardIdentifier: Long?,
                                         listener: JMSCallback<AlarmTicketsResponse>) {
        val service = getService(true, AlarmTicketEndPoints::class.java)
        object : JMSRequest<AlarmTicketsResponse>(listener) {
            override fun execute(): Call<AlarmTicketsResponse> {
                return service.getAlarmTicketsResearch(virtualParkingId, dateStart, dateEnd, cardIdentifier)
            }
        }.send()
    }

    /**
     * The request object is captured by reference, so any changes made to it before execute() runs
     * are what gets sent.
     */
    override fun changeTicketStatus(request: ChangeTicketStatusRequest, listener: JMSCallback<Response>) {
        val service = getService(true, AlarmTicketEndPoints::class.java)
        object : JMSRequest<Response>(listener) {
            override fun execute(): Call<Response> {
                return service.changeTicketStatus(request)
            }
        }.send()
    }

}
