package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.Card

/**
 * Holds the prebooking card; stays null when none is set.
 */
class VirtualCardPrebookingResponse {
    var PREBOOKING: Card? = null
}
