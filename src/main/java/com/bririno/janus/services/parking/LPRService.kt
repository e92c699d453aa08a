/*
 * Implements LPRServiceDao by getting a Retrofit proxy of LPREndPoints from JMSService and
 * wrapping its filter call in a JMSRequest built with the caller's listener. The request object
 * supplies the Call through execute, and send hands it to JMSRequest.
 */
package com.bririno.janus.services.parking

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.lpr.reqeuest.LPRFilterRequest
import com.bririno.janus.services.lpr.response.LPRFilterResponse
import com.bririno.janus.services.parking.endpoints.LPREndPoints
import retrofit2.Call

open class LPRService : JMSService<LPREndPoints>(), LPRServiceDao {

    override fun getFiltered(request: LPRFilterRequest, listener: JMSCallback<LPRFilterResponse>) {

        val service = getService(true, LPREndPoints::class.java)
        object : JMSRequest<LPRFilterResponse>(listener) {
            // The anonymous object captures service and request, so each execute builds a new Call
            // from them.
            override fun execute(): Call<LPRFilterResponse> {
                return service.getFiltered(request)
            }
        }.send()
    }
}
