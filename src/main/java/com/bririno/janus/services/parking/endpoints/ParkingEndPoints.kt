/*
 * Declares the Retrofit HTTP calls for virtual parkings, grace time, actual images, counters,
 * operator messages, settings and event parking. Each method returns an unexecuted Call. Query
 * arguments are URL-encoded onto the path and Body arguments go through the configured converter.
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL.
 */
package com.bririno.janus.services.parking.endpoints

import com.bririno.janus.services.Response
import com.bririno.janus.services.ResponseItems
import com.bririno.janus.services.parking.request.AddLogMessageRequest
import com.bririno.janus.services.parking.response.ActualImagesResponse
import com.bririno.janus.services.parking.response.CounterAdjustmentResponse
import com.bririno.janus.services.parking.response.CountersResponse
import com.bririno.janus.services.parking.response.CustomActionLimitResponse
import com.bririno.janus.services.parking.response.EventsParkingLimitationResponse
import com.bririno.janus.services.parking.response.EventsParkingResponse
import com.bririno.janus.services.parking.response.GraceTimeValueResponse
import com.bririno.janus.services.parking.response.GraceTimeValuesResponse
import com.bririno.janus.services.parking.response.ParkingSettingsResoponseItems
import com.bririno.janus.services.parking.response.VirtualParkingsFilterResponse
import com.bririno.janus.services.parking.response.VirtualParkingsResponse
import com.bririno.janus.services.parking.response.VirtualParkingsUISettingsResponse
import javax.annotation.Nullable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ParkingEndPoints {
    @GET("janus/api/virtualparking/get")
    fun getVirtualParkings(): Call<VirtualParkingsResponse>

    @GET("janus/api/virtualparking/gracetime")
    fun getCurrentGraceTime(
        @Query("virtualParkingId") virtualParkingId: String
    ): Call<GraceTimeValueResponse>

    /**
     * Retrofit leaves out a null reason query parameter, and the map becomes the PUT body.
     */
    @PUT("janus/api/virtualparking/gracetime/update")
    fun updateGraceTime(
        @Query("virtualParkingId") virtualParkingId: String,
        @Query("reason") reason: String?,
        @Body value: Map<String, String>
    ): Call<Response>

    @GET("janus/api/virtualparking/gracetime/values")
    fun getGraceTimeValues(
        @Query("virtualParkingId") virtualParkingId: String
    ): Call<GraceTimeValuesResponse>

    /**
     * The interface method in ParkingServiceDao takes no type, so its implementation supplies this
     * string.
     */
    @GET("janus/api/setting/specific/get")
    fun getVirtualParkingsUISettings(
        @Query("type") type : String
    ): Call<VirtualParkingsUISettingsResponse>

    @GET("janus/api/action/customAction/limit")
    fun getActualImagesCanAdd(
        @Query("virtualParkingId") virtualParkingId: String
    ): Call<CustomActionLimitResponse>

    /**
     * This call and the next return the same response type, looked up here by device rather than
     * by virtual parking.
     */
    @GET("janus/api/device/actualImages")
    fun getActualImagesByDeviceId(
        @Query("deviceId") deviceId: String
    ): Call<ActualImagesResponse>

    @GET("janus/api/virtualparking/actualImages")
    fun getActualImagesByVirtualParking(
        @Query("virtualParkingId") virtualParkingId: String
    ): Call<ActualImagesResponse>

    /**
     * The Long is sent as text, so 42 becomes managementSystemId=42.
     */
    @GET("janus/api/counter/get/updatable")
    fun getCountersUpdatable(@Query("managementSystemId") managementSystemId: Long): Call<CountersResponse>

    @GET("janus/api/user/virtualparking/filter/get/user")
    fun getFilterVirtualParking(): Call<VirtualParkingsFilterResponse>

    @POST("janus/api/message/operator/send")
    fun sendLogMessage(
        @Body request: AddLogMessageRequest
    ): Call<Response>

    @GET("janus/api/tenant/allsettings")
    fun getAllSettingsForParking(): Call<ParkingSettingsResoponseItems>

    /**
     * Retrofit sends the path verbatim, so its spelling has to match the server route exactly.
     */
    @GET("janus/api/counter/supportCounterAdjustement")
    fun getSupportCounterAdjustment(
        @Query("virtualParkingId") virtualParkingId: Long
    ): Call<CounterAdjustmentResponse>

    /**
     * The virtual parking ID is a String here but a Long in getSupportCounterAdjustment; both
     * become plain query text.
     */
    @GET("janus/api/eventparking/event/getByVp")
    fun getEventsParking(@Query("virtualParkingId") virtualParkingId: String): Call<EventsParkingResponse>

    @GET("janus/api/eventparking/event/getLimitations")
    fun getLimitationsEventsParking(): Call<EventsParkingLimitationResponse>

    /**
     * With no Body parameter, Retrofit sends an empty body for this PUT, and only the query
     * carries the ID.
     */
    @PUT("janus/api/eventparking/event/stop")
    fun stopEventParking(@Query("eventParkingId") eventParkingId: Int): Call<ResponseItems<Response>>

    /**
     * A null duration is dropped from the query. The javax Nullable marker is not a Retrofit
     * annotation, so Retrofit ignores it. For example, eventParkingId 3, flatFee "5" and
     * displayDescription "Concert" with no duration give
     * ?eventParkingId=3&flatFee=5&displayDescription=Concert.
     */
    @PUT("janus/api/eventparking/event/start")
    fun startEventParking(
        @Query("eventParkingId") eventParkingId: Int,
        @Query("flatFee") flatFee: String,
        @Query("displayDescription") displayDescription: String,
        @Nullable @Query("duration") duration: String?
    ): Call<ResponseItems<Response>>

    /**
     * Returns the same response type as getVirtualParkings, but from a separate path.
     */
    @GET("janus/api/virtualparking/get/originaltree")
    fun getOriginalTree(): Call<VirtualParkingsResponse>
}
