/*
 * Implements ReportServiceDao by issuing the favourite-report HTTP calls declared in
 * ReportEndPoints. Each method gets an endpoint proxy from getService, wraps the Retrofit Call in
 * an anonymous JMSRequest bound to the caller's listener, then sends it. Results reach the caller
 * through the JMSCallback, since the methods return nothing.
 */
package com.bririno.janus.services.report

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.report.endpoints.ReportEndPoints
import com.bririno.janus.services.report.request.FavoriteRequest
import com.bririno.janus.services.report.response.FavoriteResponse
import retrofit2.Call

open class ReportService : JMSService<ReportEndPoints>(), ReportServiceDao {

    override fun getFavorite(listener: JMSCallback<FavoriteResponse>) {
        // A new proxy is requested on every call instead of being kept in a field.
        val service = getService(true, ReportEndPoints::class.java)
        object : JMSRequest<FavoriteResponse>(listener) {
            override fun execute(): Call<FavoriteResponse> {
                // If getService returned null, service!! throws NullPointerException here inside
                // execute, not when the proxy was fetched.
                return service!!.getFavorite()
            }
        }.send()
    }

    override fun setUnsetFavourite(request: FavoriteRequest, listener: JMSCallback<FavoriteResponse>) {
        val service = getService(true, ReportEndPoints::class.java)
        object : JMSRequest<FavoriteResponse>(listener) {
            override fun execute(): Call<FavoriteResponse> {
                return service!!.setUnsetFavourite(request)
            }
        }.send()
    }
}
