/*
 * Wraps one alarm message as a single item of the alarm response.
 */
package com.bririno.janus.services.alarm.response

class AlarmGeoLocation {
    var message: AlarmGeoLocationMessage? = null
}
