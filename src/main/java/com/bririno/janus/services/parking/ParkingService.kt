/*
 * Implements ParkingServiceDao by turning each call into one request against the ParkingEndPoints
 * interface and passing the outcome to the caller's JMSCallback. Every method follows the same
 * steps: get the endpoint proxy from the inherited getService with true as its first argument,
 * wrap one endpoint call in an anonymous JMSRequest bound to the listener, then call send. The
 * endpoint method is invoked only inside execute, so the Retrofit Call is built when JMSRequest
 * asks for it, not when the wrapper is created. The class declares no fields, and each method
 * builds its own service reference and request object.
 */
package com.bririno.janus.services.parking

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.Response
import com.bririno.janus.services.ResponseItems
import com.bririno.janus.services.parking.endpoints.ParkingEndPoints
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

import retrofit2.Call

/**
 * The type argument of JMSService matches the interface class that every method passes to
 * getService.
 */
class ParkingService : JMSService<ParkingEndPoints>(), ParkingServiceDao {

    override fun getVirtualParkings(listener: JMSCallback<VirtualParkingsResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<VirtualParkingsResponse>(listener) {
            // execute only creates the Call. A Retrofit Call can run once, so each invocation of
            // this method builds a new request rather than reusing one.
            override fun execute(): Call<VirtualParkingsResponse> = service.getVirtualParkings()
        }
        // Nothing is returned here. The response or failure can only reach the caller through the
        // listener given to the JMSRequest constructor.
        request.send()
    }

    /**
     * reason may be null and is forwarded unchanged. The value map goes to the endpoint as a
     * whole, with no checks on its keys.
     */
    override fun updateGraceTime(virtualParkingId: String, reason: String?, value: Map<String, String>, listener: JMSCallback<Response>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<Response>(listener) {
            // The closure keeps a reference to value rather than a copy. If the caller changes a
            // mutable map before execute runs, the changed contents are what the endpoint
            // receives.
            override fun execute(): Call<Response> = service.updateGraceTime(virtualParkingId, reason, value)
        }
        request.send()
    }

    /**
     * Fetches the grace time values for one virtual parking, while getCurrentGraceTime below
     * returns a single value for the same id.
     */
    override fun getGraceTimeValues(virtualParkingId: String, listener: JMSCallback<GraceTimeValuesResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<GraceTimeValuesResponse>(listener) {
            override fun execute(): Call<GraceTimeValuesResponse> = service.getGraceTimeValues(virtualParkingId)
        }
        request.send()
    }

    override fun getCurrentGraceTime(virtualParkingId: String, listener: JMSCallback<GraceTimeValueResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<GraceTimeValueResponse>(listener) {
            override fun execute(): Call<GraceTimeValueResponse> = service.getCurrentGraceTime(virtualParkingId)
        }
        request.send()
    }

    /**
     * Takes no arguments, so the filter data it requests does not depend on the caller.
     */
    override fun getFilterVirtualParking(listener: JMSCallback<VirtualParkingsFilterResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<VirtualParkingsFilterResponse>(listener) {
            override fun execute(): Call<VirtualParkingsFilterResponse> = service.getFilterVirtualParking()

        }
        request.send()
    }

    override fun getVirtualParkingsUISettings(listener: JMSCallback<VirtualParkingsUISettingsResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<VirtualParkingsUISettingsResponse>(listener) {
            // The literal "web-ui" is the only endpoint argument in this class that is fixed
            // rather than taken from the caller.
            override fun execute(): Call<VirtualParkingsUISettingsResponse> = service.getVirtualParkingsUISettings("web-ui")

        }
        request.send()
    }

    override fun sendLogMessage(request: AddLogMessageRequest, listener: JMSCallback<Response>) {
        val service = getService(true, ParkingEndPoints::class.java)
        // The local is named jmsRequest because the parameter is already named request. Inside
        // execute, request therefore still means the AddLogMessageRequest being sent.
        val jmsRequest = object : JMSRequest<Response>(listener) {
            override fun execute(): Call<Response> = service.sendLogMessage(request)
        }
        jmsRequest.send()
    }


    /**
     * This lookup by virtual parking and the one by device id below share ActualImagesResponse, so
     * callers can handle both with the same callback type.
     */
    override fun getActualImagesByVirtualParking(virtualParkingId: String, listener: JMSCallback<ActualImagesResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<ActualImagesResponse>(listener) {
            override fun execute(): Call<ActualImagesResponse> = service.getActualImagesByVirtualParking(virtualParkingId)
        }
        request.send()
    }

    override fun getActualImagesByDeviceId(deviceId: String, listener: JMSCallback<ActualImagesResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<ActualImagesResponse>(listener) {
            override fun execute(): Call<ActualImagesResponse> = service.getActualImagesByDeviceId(deviceId)
        }
        request.send()
    }

    /**
     * Answers with a CustomActionLimitResponse for the given virtual parking, not with image data.
     */
    override fun getActualImagesCanAdd(virtualParkingId: String, listener: JMSCallback<CustomActionLimitResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<CustomActionLimitResponse>(listener) {
            override fun execute(): Call<CustomActionLimitResponse> = service.getActualImagesCanAdd(virtualParkingId)
        }
        request.send()
    }

    override fun getAllSettingsForParking(listener: JMSCallback<ParkingSettingsResoponseItems>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<ParkingSettingsResoponseItems>(listener) {
            override fun execute(): Call<ParkingSettingsResoponseItems> = service.getAllSettingsForParking()
        }
        request.send()
    }

    /**
     * Uses the same response type as getVirtualParkings, so one listener type serves both
     * endpoints.
     */
    override fun getOriginalTree(listener: JMSCallback<VirtualParkingsResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<VirtualParkingsResponse>(listener) {
            override fun execute(): Call<VirtualParkingsResponse> = service.getOriginalTree()
        }
        request.send()
    }

    override fun getEventsParking(virtualParkingId: String, listener: JMSCallback<EventsParkingResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<EventsParkingResponse>(listener) {
            override fun execute(): Call<EventsParkingResponse> = service.getEventsParking(virtualParkingId)
        }
        request.send()
    }

    override fun getLimitationsEventsParking(listener: JMSCallback<EventsParkingLimitationResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<EventsParkingLimitationResponse>(listener) {
            override fun execute(): Call<EventsParkingLimitationResponse> = service.getLimitationsEventsParking()
        }
        request.send()
    }

    /**
     * flatFee and duration are strings passed without parsing or validation. duration may be null
     * and is forwarded as null.
     */
    override fun startEventParking(eventParkingId: Int, flatFee: String, displayDescription: String, duration: String?, listener: JMSCallback<ResponseItems<Response>>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<ResponseItems<Response>>(listener) {
            override fun execute(): Call<ResponseItems<Response>> = service.startEventParking(eventParkingId, flatFee, displayDescription, duration)
        }
        request.send()
    }

    /**
     * Needs only the event parking id, and answers with the same ResponseItems<Response> shape as
     * startEventParking.
     */
    override fun stopEventParking(eventParkingId: Int, listener: JMSCallback<ResponseItems<Response>>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<ResponseItems<Response>>(listener) {
            override fun execute(): Call<ResponseItems<Response>> = service.stopEventParking(eventParkingId)
        }
        request.send()
    }

    /**
     * The virtual parking id is a Long here, unlike the String ids above, so callers holding a
     * String id must convert it first.
     */
    override fun getSupportCounterAdjustment(virtualParkingId: Long, listener: JMSCallback<CounterAdjustmentResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<CounterAdjustmentResponse>(listener) {
            override fun execute(): Call<CounterAdjustmentResponse> = service.getSupportCounterAdjustment(virtualParkingId)
        }
        request.send()
    }

    /**
     * Keyed by a management system id rather than a virtual parking id. Like the other methods, it
     * only creates and sends the request.
     */
    override fun getCountersUpdatable(managementSystemId: Long, listener: JMSCallback<CountersResponse>) {
        val service = getService(true, ParkingEndPoints::class.java)
        val request = object : JMSRequest<CountersResponse>(listener) {
            override fun execute(): Call<CountersResponse> = service.getCountersUpdatable(managementSystemId)
        }
        request.send()
    }

}
