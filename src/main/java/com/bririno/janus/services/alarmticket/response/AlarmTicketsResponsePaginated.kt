/*
 * Paged result for the page and pageSize listing, whose items are bare AlarmTicket objects rather
 * than wrappers.
 */
package com.bririno.janus.services.alarmticket.response

import com.bririno.janus.services.ResponsePaginateditems

open class AlarmTicketsResponsePaginated: ResponsePaginateditems<AlarmTicket>()
