/*
 * Filter body for the paged ticket search; every field starts null.
 */
package com.bririno.janus.services.congressticket.request

class CongressTicketRequest {
    var productProfileId: String? = null
    var cardStatus: String? = null
    var additionalInfo: String? = null
}
