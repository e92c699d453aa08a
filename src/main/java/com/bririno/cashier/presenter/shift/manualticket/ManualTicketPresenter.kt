/*
 * Gathers the inputs for a manual ticket and asks the cashier payment service first for user
 * categories and then for the ticket, reporting each outcome to the ManualTicketListener. The
 * shift comes from the bundle. When the shift is missing, both requests skip the service and
 * report a connection error string. getTicket reads the category, entry time and reason at call
 * time, so the setters must run before it. getUserCategories returns an empty list until a
 * getUserCategory response has arrived.
 */
package com.bririno.cashier.presenter.shift.manualticket

import android.os.Bundle

import com.bririno.cashier.services.payment.response.ManualTicketResponse
import com.bririno.cashier.services.payment.response.UserCategoryDTO
import com.bririno.cashier.services.payment.response.UserCategoryResponse
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.faac.jms.R

class ManualTicketPresenter(bundle:Bundle?, private val listener: ManualTicketListener){

    /**
     * Starts at 0 and is sent as-is when setCategory has not been called.
     */
    private var userCategoryId:Long = 0

    /**
     * Looked up under the simple class name of ShiftDetailsDTO. It is null when there is no bundle
     * or no entry under that key.
     */
    private val shift:ShiftDetailsDTO? =
        bundle?.getSerializable(ShiftDetailsDTO::class.java.simpleName) as ShiftDetailsDTO?
    private var entryUnixTimeStamp:Long = 0
    private var userCategorys:List<UserCategoryDTO> = listOf()
    private var reason:String = ""


    fun getTicket(){
        if (shift != null)
            ServicesFactory().cashierPaymentService.getManualTicket(
                shift.shiftId,
                shift.deviceId,
                entryUnixTimeStamp,
                userCategoryId,
                object : JMSCallback<ManualTicketResponse>(){
                    override fun onResponse(response: ManualTicketResponse) {
                        val ticket = response.item.ticketResult
                        // The reason kept by the presenter replaces whatever reason the server
                        // returned, before the listener sees the ticket.
                        ticket.reason = reason
                        listener.onTicket(ticket)
                    }
                    override fun onErrorResponse(error: ErrorDetails?) {
                        // When the error details are null, getMessageFromCode is not called and
                        // the listener receives null.
                        listener.onError(error?.getMessageFromCode())
                    }
                })
        else
            listener.onError(R.string.generic_message_error_connection)
    }

    fun getUserCategory(){
        if (shift != null)
            ServicesFactory().cashierPaymentService.getUserCategory(shift.deviceId,object : JMSCallback<UserCategoryResponse>(){
                override fun onResponse(response: UserCategoryResponse) {
                    // The old list is replaced wholesale by each item's usercategory, in response
                    // order.
                    userCategorys = response.items.map {
                        it.usercategory
                    }
                    listener.onUserCategories()
                }
                override fun onErrorResponse(error: ErrorDetails?) {
                    listener.onError(error?.getMessageFromCode())
                }
            })
        else
            listener.onError(R.string.generic_message_error_connection)
    }

    /**
     * The id is only stored here. It takes effect on the next getTicket call.
     */
    fun setCategory(id:Long){
        userCategoryId = id
    }

    fun setReason(reason:String){
        this.reason = reason
    }
    fun getUserCategories():List<UserCategoryDTO>{
        return userCategorys
    }


    fun setManualTime(date:Long){
        entryUnixTimeStamp = date
    }

    fun getManualTime(): Long {
        return entryUnixTimeStamp
    }

}
