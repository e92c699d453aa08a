/*
 * Message kinds, each bound by Gson's @SerializedName to a lowercase JSON string.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum MessageType {

    @SerializedName("log")
    LOG,
    @SerializedName("info")
    INFO,
    @SerializedName("message")
    MESSAGE,
    @SerializedName("unknown")
    UNKNOWN
}
