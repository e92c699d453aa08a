/*
 * Lists the kinds of virtual parking, each mapped by Gson to its lower-case JSON name.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Virtual parking type
 */

public enum VirtualParkingType {
    @SerializedName("generic") GENERIC,
    @SerializedName("company") COMPANY,
    @SerializedName("site") SITE,
    @SerializedName("parking") PARKING,
    @SerializedName("area") AREA,
    @SerializedName("location") LOCATION
}
