/*
 * Element wrapper holding one nullable EventParkingLimitation under a capitalized property name.
 */
package com.bririno.janus.services.parking.response

open class EventParkingLimitationResponse {
    var EventParkingLimitations: EventParkingLimitation? = null
}
