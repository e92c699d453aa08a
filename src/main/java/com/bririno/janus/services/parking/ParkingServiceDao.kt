package com.bririno.janus.services.parking

import com.bririno.janus.services.JMSCallback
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

/**
 * Every method returns Unit and reports its result only through listener. Identifier types differ:
 * virtualParkingId is a String in most methods but a Long in getSupportCounterAdjustment, and
 * eventParkingId is an Int. updateGraceTime takes a nullable reason, and its map goes to the
 * server as the request body. startEventParking takes a nullable duration, while flatFee and
 * displayDescription are always required. getVirtualParkingsUISettings takes no settings type even
 * though the matching endpoint needs one, so the implementation must supply that value.
 * getVirtualParkings and getOriginalTree share VirtualParkingsResponse, so callers cannot tell
 * their results apart by type. stopEventParking and startEventParking both reply with
 * ResponseItems wrapping Response. Implementations must keep these parameter types in step with
 * ParkingEndPoints.
 */
interface ParkingServiceDao {

    /**
     * Get Virtual Parkings from the server.
     */
    fun getVirtualParkings(listener: JMSCallback<VirtualParkingsResponse>)

    /**
     * @param virtualParkingId Virtual Parking ID.
     *
     * Get CurrentGraceTime.
     */
    fun getCurrentGraceTime(
        virtualParkingId: String,
        listener: JMSCallback<GraceTimeValueResponse>
    )

    /**
     * @param value Map of values use to store the grace time.
     * @param virtualParkingId Virtual Parking ID.
     * @param reason Reason for update grace time.
     *
     * Update grace time.
     */
    fun updateGraceTime(
        virtualParkingId: String,
        reason: String?,
        value: Map<String, String>,
        listener: JMSCallback<Response>
    )

    /**
     * @param virtualParkingId Virtual Parking ID.
     *
     * Get grace time values.
     */
    fun getGraceTimeValues(virtualParkingId: String, listener: JMSCallback<GraceTimeValuesResponse>)

    /**
     * Get Virtual Parkings UI Settings
     */
    fun getVirtualParkingsUISettings(listener: JMSCallback<VirtualParkingsUISettingsResponse>)

    /**
     * Validate the user has capacity to select actual images.
     */
    fun getActualImagesCanAdd(virtualParkingId: String, listener: JMSCallback<CustomActionLimitResponse>)

    /**
     * Get actual images of the device from the server.
     * */
    fun getActualImagesByDeviceId(
        deviceId: String, listener: JMSCallback<ActualImagesResponse>
    )

    /**
     * Get actual images of the virtual parking from the server.
     * @param virtualParkingId Virtual parking ID.
     * */
    fun getActualImagesByVirtualParking(
        virtualParkingId: String, listener: JMSCallback<ActualImagesResponse>
    )

    /**
     * Get updatable Counters stored in the server.
     * @param managementSystemId ID of the management system.
     */
    fun getCountersUpdatable(
        managementSystemId: Long,
        listener: JMSCallback<CountersResponse>
    )

    /**
     * Get the virtual parking filter of the user.
     */
    fun getFilterVirtualParking( listener: JMSCallback<VirtualParkingsFilterResponse>)

    /**
     * Get Parking Settings.
     */
    fun getAllSettingsForParking(listener: JMSCallback<ParkingSettingsResoponseItems>)
    /**
     * Send a log message to the operators.
     * @param request Is the data used to send the message.
     */
    fun sendLogMessage(
        request: AddLogMessageRequest,
        listener: JMSCallback<Response>
    )
    /**
     * Get a list of all counters that are supported for counter adjustment.
     * @param virtualParkingId ID of the virtualParking.
     */
    fun getSupportCounterAdjustment(virtualParkingId: Long, listener: JMSCallback<CounterAdjustmentResponse>)

    /**
     * Get Events Parking of the virtual parking.
     */
    fun getEventsParking(virtualParkingId: String, listener: JMSCallback<EventsParkingResponse>)

    /**
     * Get limitations of events.
     */
    fun getLimitationsEventsParking(listener: JMSCallback<EventsParkingLimitationResponse>)
    /**
     * Cancel the event parking with the selected ID.
     * @param eventParkingId ID of the selected Event Parking.
     */
    fun stopEventParking(eventParkingId: Int, listener: JMSCallback<ResponseItems<Response>>)

    /**
     * Send the request for start event parking using the params passed.
     */
    fun startEventParking(
        eventParkingId: Int,
        flatFee: String,
        displayDescription: String,
        duration: String?,
        listener: JMSCallback<ResponseItems<Response>>
    )
    /**
     * Get the original virtual parking tree.
     */
    fun getOriginalTree(listener: JMSCallback<VirtualParkingsResponse>)
}
