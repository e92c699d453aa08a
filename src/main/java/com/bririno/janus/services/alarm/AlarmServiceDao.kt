package com.bririno.janus.services.alarm

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.alarm.request.AlarmGeoLocationRequest
import com.bririno.janus.services.alarm.response.AlarmGeoLocationResponse

/**
 * Alarm service Interface
 */
interface AlarmServiceDao {
    /**
     * Get the Alarm for the geo location specified in the request
     */
    fun getAlarmForGeoLocation(request: AlarmGeoLocationRequest, listener: JMSCallback<AlarmGeoLocationResponse>)
}
