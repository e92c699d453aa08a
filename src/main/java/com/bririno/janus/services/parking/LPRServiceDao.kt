/*
 * Contract for the LPR filter lookup, which is asynchronous and delivers its paginated result
 * through a JMSCallback.
 */
package com.bririno.janus.services.parking

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.lpr.reqeuest.LPRFilterRequest
import com.bririno.janus.services.lpr.response.LPRFilterResponse

interface LPRServiceDao {

    fun getFiltered(request: LPRFilterRequest, listener: JMSCallback<LPRFilterResponse>)
}
