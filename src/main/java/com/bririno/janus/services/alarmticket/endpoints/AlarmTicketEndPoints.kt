/*
 * Declares the Retrofit HTTP contract for alarm tickets: three GET lookups (a filtered search, a
 * single ticket by id and a paged list) and one POST that changes ticket status. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.bririno.janus.services.alarmticket.endpoints

import com.bririno.janus.services.Response
import com.bririno.janus.services.alarmticket.request.ChangeTicketStatusRequest
import com.bririno.janus.services.alarmticket.response.AlarmTicketResponseItem
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponse
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponsePaginated

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AlarmTicketEndPoints {

    /**
     * Only virtualParkingId is required. Retrofit leaves a null dateStart, dateEnd or
     * cardIdentifier out of the query string, so the server sees that filter as absent.
     */
    @GET("janus/api/alarmticket/search/tickets/changestatus")
    fun getAlarmTicketsResearch(@Query("virtualParkingId") virtualParkingId: Long,
                                @Query("dateStart") dateStart: Long?,
                                @Query("dateEnd") dateEnd: Long?,
                                @Query("cardIdentifier") cardIdentifier: Long?): Call<AlarmTicketsResponse>

    @GET("janus/api/alarmticket/get")
    fun getAlarmTicket(@Query("alarmTicketId") alarmTicketId: Long): Call<AlarmTicketResponseItem>

    @GET("janus/api/alarmticket/get/alarmtickets")
    fun getAlarmTickets(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<AlarmTicketsResponsePaginated>

    @POST("janus/api/alarmticket/change/status")
    fun changeTicketStatus(@Body request: ChangeTicketStatusRequest): Call<Response>
}
