/*
 * Message status values; Gson maps each constant to and from its lowercase JSON name through
 * @SerializedName.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum MessageStatus {

    @SerializedName("normal")
    NORMAL,
    @SerializedName("alarm")
    ALARM,
    @SerializedName("timeout")
    TIMEOUT,
    @SerializedName("warning")
    WARNING,
    @SerializedName("unknown")
    UNKNOWN
}
