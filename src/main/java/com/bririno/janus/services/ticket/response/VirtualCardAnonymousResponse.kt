/*
 * Carries one AnonymousCard in ANONYMOUS, which stays null unless it is set.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.AnonymousCard

class VirtualCardAnonymousResponse {
    var ANONYMOUS: AnonymousCard? = null
}
