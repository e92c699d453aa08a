/*
 * Retrofit interface for the single LPR filter call; Retrofit generates the implementation, which
 * LPRService obtains through getService.
 */
package com.bririno.janus.services.parking.endpoints

import com.bririno.janus.services.lpr.reqeuest.LPRFilterRequest
import com.bririno.janus.services.lpr.response.LPRFilterResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LPREndPoints {

    @POST("janus/api/operation/plate/filter")
    fun getFiltered(@Body request: LPRFilterRequest): Call<LPRFilterResponse>
}
