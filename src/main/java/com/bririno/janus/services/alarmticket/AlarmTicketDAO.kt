/*
 * Declares the alarm ticket operations as asynchronous calls: each returns nothing and delivers
 * its result through the JMSCallback passed in, typed to the expected response.
 */
package com.bririno.janus.services.alarmticket

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.Response
import com.bririno.janus.services.alarmticket.request.ChangeTicketStatusRequest
import com.bririno.janus.services.alarmticket.response.AlarmTicketResponseItem
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponse
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponsePaginated

interface AlarmTicketDAO {
    fun getAlarmTicket(alarmTicketId: Long, listener: JMSCallback<AlarmTicketResponseItem>)
    /**
     * AlarmTicketService passes page and pageSize to the endpoint unchanged, with no checks on
     * their range.
     */
    fun getAlarmTickets(page: Int, pageSize: Int, listener: JMSCallback<AlarmTicketsResponsePaginated>)
    /**
     * Only virtualParkingId is required; dateStart, dateEnd and cardIdentifier accept null.
     */
    fun getAlarmTicketsResearch(virtualParkingId: Long,
                                dateStart: Long?, dateEnd: Long?,
                                cardIdentifier: Long?, listener: JMSCallback<AlarmTicketsResponse>)
    fun changeTicketStatus(request: ChangeTicketStatusRequest, listener: JMSCallback<Response>)
}
