/*
 * Open wrapper that nests a single alarm ticket under an alarmTicket property.
 */
package com.bririno.janus.services.alarmticket.response

open class AlarmTicketResponse{
    var alarmTicket : AlarmTicket? = null
}
