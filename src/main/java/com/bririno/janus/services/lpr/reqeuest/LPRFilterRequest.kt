/*
 * Holds the optional filter and paging criteria sent as the request body of the plate filter call;
 * every field starts null.
 */
package com.bririno.janus.services.lpr.reqeuest

class LPRFilterRequest {
    var deviceId: Long? = null
    var page: Int? = null
    var pageSize: Int? = null
    var toDate: Long? = null
    var fromDate: Long? = null
    var cardType: String? = null
    var licensePlate: String? = null
    var cardStatus: String? = null
    var confidenceType: String? = null
    var virtualParkingId: Long? = null
}
