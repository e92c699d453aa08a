/*
 * Declares the Retrofit contract that posts an alarm filter request and reads back an
 * AlarmGeoLocationResponse.
 */
package com.bririno.janus.services.alarm.endpoints

import com.bririno.janus.services.alarm.request.AlarmGeoLocationRequest
import com.bririno.janus.services.alarm.response.AlarmGeoLocationResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AlarmEndPoints {
    /**
     * The path is relative, so it resolves against the base URL of whichever Retrofit instance
     * builds this interface.
     */
    @POST("janus/api/alarm/getalarmbyalarmtypesandmsids")
    fun getAlarmForGeoLocation(@Body request: AlarmGeoLocationRequest): Call<AlarmGeoLocationResponse>
}
