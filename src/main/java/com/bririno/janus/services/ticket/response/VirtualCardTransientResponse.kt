package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.Card

/**
 * Holds the transient card; stays null when none is set.
 */
class VirtualCardTransientResponse {
    var TRANSIENT: Card? = null
}
