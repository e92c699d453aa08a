/*
 * Gives ResponsePaginateditems the concrete CongressTicket type for the search Call.
 */
package com.bririno.janus.services.congressticket.response

import com.bririno.janus.services.ResponsePaginateditems

class CongressTicketsResponsePaginated: ResponsePaginateditems<CongressTicket>()
