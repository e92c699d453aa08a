/*
 * The priority of a message, which Gson maps from the lowercase names high, normal and low.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum MessagePriority {

    @SerializedName("high")
    HIGH,
    @SerializedName("normal")
    NORMAL,
    @SerializedName("low")
    LOW
}
