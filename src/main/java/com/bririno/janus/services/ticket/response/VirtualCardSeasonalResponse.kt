/*
 * Carries the seasonal card as a plain Card in SEASONAL, which defaults to null.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.Card

class VirtualCardSeasonalResponse {
    var SEASONAL: Card? = null
}
