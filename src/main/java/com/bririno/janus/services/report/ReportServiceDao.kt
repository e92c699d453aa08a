/*
 * Contract for the favourite-report operations, implemented by ReportService; callers get each
 * FavoriteResponse through the supplied JMSCallback.
 */
package com.bririno.janus.services.report

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.report.request.FavoriteRequest
import com.bririno.janus.services.report.response.FavoriteResponse

interface ReportServiceDao {

    fun getFavorite(listener: JMSCallback<FavoriteResponse>)

    fun setUnsetFavourite(request: FavoriteRequest, listener: JMSCallback<FavoriteResponse>)


}
