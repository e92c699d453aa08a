/*
 * Specializes ResponseItem with CustomActionLimitItem as its payload and has an empty body.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItem

class CustomActionLimitResponse : ResponseItem<CustomActionLimitItem>() {

}
