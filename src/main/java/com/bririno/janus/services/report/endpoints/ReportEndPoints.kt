/*
 * Retrofit declarations for the favourite endpoints; paths resolve against the client's base URL,
 * and each method returns an unexecuted Call that ReportService passes to JMSRequest.
 */
package com.bririno.janus.services.report.endpoints

import com.bririno.janus.services.report.request.FavoriteRequest
import com.bririno.janus.services.report.response.FavoriteResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ReportEndPoints {

    @GET("janus/api/jasperreporting/favorite")
    fun getFavorite(): Call<FavoriteResponse>

    /**
     * The FavoriteRequest body is serialized by whichever converter the Retrofit client was built
     * with.
     */
    @POST("janus/api/jasperreporting/favorite/insert")
    fun setUnsetFavourite(@Body request: FavoriteRequest): Call<FavoriteResponse>
}
