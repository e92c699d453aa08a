/*
 * Holds one alarm ticket as parsed from JSON. Every field is nullable and defaults to null, so a
 * key missing from the response leaves null rather than failing.
 */
package com.bririno.janus.services.alarmticket.response

import com.google.gson.annotations.SerializedName

class AlarmTicket {

    enum class CardType {
        /**
         * SerializedName maps the lowercase JSON strings to these constants. Gson sets an
         * unrecognised string to null.
         */
        @SerializedName("transient") TRANSIENT, @SerializedName("anonymous") ANONYMOUS, @SerializedName("prebooking") PREBOOKING
    }

    var id: Long? = null
    var status: Boolean? = null
    var managementSystemId: Int? = null
    var virtualParkingId: Long? = null
    var transientCardId: Long? = null
    var prebookingId: Long? = null
    var anonymousCardId: Long? = null
    var timestamp: Long? = null
    var managementSystemGmt: Int? = null
    var localGmt: Int? = null
    var cardType: CardType? = null
    var identifier: String? = null
}
