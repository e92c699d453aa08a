/*
 * Wraps one optional ActualImage, so a missing image stays null.
 */
package com.bririno.janus.services.parking.response

class ActualImageResponse {
    var actualImage: ActualImage? = null
}
