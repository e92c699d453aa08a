/*
 * Binds ResponseItems to AlarmTicketResponse and is returned by the filtered alarm ticket search.
 */
package com.bririno.janus.services.alarmticket.response

import com.bririno.janus.services.ResponseItems

open class AlarmTicketsResponse : ResponseItems<AlarmTicketResponse>()
