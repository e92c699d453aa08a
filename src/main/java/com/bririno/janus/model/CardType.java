/*
 * Kinds of parking card. Gson serializes them as undefined, transient_parking, anonymous_parking
 * or prebooking_parking.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum CardType {

    @SerializedName("undefined")
    UNDEFINED,

    @SerializedName("transient_parking")
    TRANSIENT_PARKING,

    @SerializedName("anonymous_parking")
    ANONYMOUS_PARKING,

    @SerializedName("prebooking_parking")
    PREBOOKING_PARKING
}
