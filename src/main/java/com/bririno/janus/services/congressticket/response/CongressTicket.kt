/*
 * Card record that Gson maps from each item of the paged ticket search. Every field is nullable
 * and starts null, so a key missing from the JSON leaves that field null.
 */
package com.bririno.janus.services.congressticket.response

import com.bririno.janus.model.CardStatus
import com.bririno.janus.model.MediaTypeIdentifier
import com.google.gson.annotations.SerializedName

class CongressTicket {

    var id: Int? = null
    var type: CardType? = null
    var status: CardStatus? = null
    var mediaType: MediaTypeIdentifier? = null
    var identifier: String? = null
    var validTo: Long? = null
    var validToGmt: Int? = null
    var validFrom: Long? = null
    var validFromGmt: Int? = null
    var amount: Int? = null
    var plate: String? = null
    var deviceId: Int? = null
    var isEntered: Boolean? = null
    var managementSystemId: Int? = null
    var managementSystemGmt: Int?= null
    var localGmt: Int? = null
    var virtualParkingId: Long? = null
    /**
     * This is an Int here, while CongressTicketRequest sends productProfileId as a String.
     */
    var productProfileId: Int? = null
    var managePayment: Boolean? = null
    var productProfileName: String? = null
    var updateTimestamp: Long? = null
    var additionalInformation: String? = null

    /**
     * The SerializedName values map the lowercase strings in the JSON, such as "anonymous", onto
     * these constants.
     */
    enum class CardType {
        @SerializedName("transient") TRANSIENT,
        @SerializedName("anonymous") ANONYMOUS,
        @SerializedName("prebooking") PREBOOKING
    }
}
