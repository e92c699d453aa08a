/*
 * Request body that pairs a single status flag with the alarm ticket ids it targets.
 */
package com.bririno.janus.services.alarmticket.request

class ChangeTicketStatusRequest {
    var status: Boolean? = null
    var alarmTicketIds: List<Long>? = null
}
