/*
 * The prebooking payload holds a TransientCard in PREBOOKING, which defaults to null.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.TransientCard

class VirtualCardPrebookingResponse {
    var PREBOOKING: TransientCard? = null
}
