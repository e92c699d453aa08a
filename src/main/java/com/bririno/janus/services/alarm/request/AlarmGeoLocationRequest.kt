/*
 * Request body carrying the two filter lists sent to the alarm endpoint.
 */
package com.bririno.janus.services.alarm.request

class AlarmGeoLocationRequest {
    var msIds: ArrayList<Int>? = null
    var alarmTypes: ArrayList<String>? = null
}
