/*
 * Carries one TransientCard in TRANSIENT, which is null until it is set.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.TransientCard

class VirtualCardTransientResponse {
    var TRANSIENT: TransientCard? = null
}
