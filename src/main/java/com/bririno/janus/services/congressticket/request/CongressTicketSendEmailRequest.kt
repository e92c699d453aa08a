/*
 * Body for sendEmail, listing the ids of the cards to mail.
 */
package com.bririno.janus.services.congressticket.request

class CongressTicketSendEmailRequest {
    var cardIds: List<Int>? = null
}
