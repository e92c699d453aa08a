/*
 * Describes one event parking: name and description, numeric IDs, a fee and duration limits, a
 * uuid and a boolean remark. Every property is nullable.
 */
package com.bririno.janus.services.parking.response

class EventParking {

    var name: String? = null

    var displayDescription: String? = null

    var identifier: Long? = null

    var flatFee: Int? = null

    var maximalParkingDuration: Int? = null

    var duration: Long? = null

    var uuid: String? = null

    var virtualParkingId: Long? = null

    var eventParkingId: Int? = null

    var remark: Boolean? = null
}
