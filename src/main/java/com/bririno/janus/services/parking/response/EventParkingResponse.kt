/*
 * Element wrapper holding one EventParking under a capitalized property name, null by default.
 */
package com.bririno.janus.services.parking.response

open class EventParkingResponse {
    var EventParking: EventParking? = null
}
