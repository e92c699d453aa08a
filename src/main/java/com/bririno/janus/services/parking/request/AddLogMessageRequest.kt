/*
 * Request body naming a parking, a device and a management system, plus the message text; every
 * field may stay null.
 */
package com.bririno.janus.services.parking.request

class AddLogMessageRequest {

    var virtualParkingId: Long? = null

    var deviceId: Long? = null

    var managementSystemId: Long? = null

    var messageText: String? = null

}
