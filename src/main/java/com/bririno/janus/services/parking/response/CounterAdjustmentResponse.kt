/*
 * Response subclass with one nullable flag, which Gson fills from the JSON key "is". That name is
 * a Kotlin keyword.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.Response
import com.google.gson.annotations.SerializedName

class CounterAdjustmentResponse : Response() {

    @SerializedName("is")
    var isCounterAdjustment : Boolean? = null
}
