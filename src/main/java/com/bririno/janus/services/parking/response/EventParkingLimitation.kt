/*
 * Ties a virtual parking ID and a management system ID to a nullable hasEventParking flag. These
 * IDs are Int here, not Long.
 */
package com.bririno.janus.services.parking.response

class EventParkingLimitation {

    var virtualParkingId: Int? = null

    var managementSystemId: Int? = null

    var hasEventParking: Boolean? = null
}
