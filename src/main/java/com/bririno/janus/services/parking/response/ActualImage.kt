/*
 * Image payload carried as base64 text, with a management flag and a type. Gson reads the enum
 * from the lowercase names.
 */
package com.bririno.janus.services.parking.response

import com.google.gson.annotations.SerializedName

open class ActualImage {

    var base64String: String? = null

    var hasActualImageManagement: Boolean? = null

    var carImageType: CarImageType? = null

    enum class CarImageType {
        /**
         * Each SerializedName lets the JSON strings license_plate and whole_car match these
         * constants.
         */
        @SerializedName("license_plate")
        LICENSE_PLATE, @SerializedName("whole_car") WHOLE_CAR
    }

}
