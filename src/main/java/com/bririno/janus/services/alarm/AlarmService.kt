/*
 * Asks a remote endpoint for the alarm at a geographic location and hands the result back through
 * a callback.
 */
package com.bririno.janus.services.alarm

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.alarm.endpoints.AlarmEndPoints
import com.bririno.janus.services.alarm.request.AlarmGeoLocationRequest
import com.bririno.janus.services.alarm.response.AlarmGeoLocationResponse
import retrofit2.Call

/**
 * Alarm Service class
 */
open class AlarmService : JMSService<AlarmEndPoints>(), AlarmServiceDao {

    /**
     * Get the Alarm for the geo location specified in the request
     */
    override fun getAlarmForGeoLocation(request: AlarmGeoLocationRequest, listener: JMSCallback<AlarmGeoLocationResponse>) {
        // Obtains the endpoint proxy, passing true as the first argument; the request object below
        // captures this proxy.
        val service: AlarmEndPoints = getService(true, AlarmEndPoints::class.java)
        // The anonymous request wraps the listener. Its execute() only builds the Retrofit Call,
        // while send() dispatches it.
        object : JMSRequest<AlarmGeoLocationResponse>(listener) {
            override fun execute(): Call<AlarmGeoLocationResponse> {
                return service.getAlarmForGeoLocation(request)
            }
        }.send()
    }
}
