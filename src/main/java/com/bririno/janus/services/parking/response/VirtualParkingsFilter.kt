/*
 * Filter record with nullable parking, system and user IDs. deviceId, id and tenantId default to
 * zero instead of null.
 */
package com.bririno.janus.services.parking.response

class VirtualParkingsFilter {

    var virtualParkingId: Long? = null

    var deviceId: Long = 0

    var id: Long = 0

    var managementSystemId: Long? = null

    var tenantId: Int = 0

    var userId: Long? = null
}
