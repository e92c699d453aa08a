/*
 * Binds the generic ResponseItem envelope to an AlarmTicketResponse payload for the single-ticket
 * lookup.
 */
package com.bririno.janus.services.alarmticket.response

import com.bririno.janus.services.ResponseItem

open class AlarmTicketResponseItem : ResponseItem<AlarmTicketResponse>()
