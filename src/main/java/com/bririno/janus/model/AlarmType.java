/*
 * Alarm classification. Gson reads and writes the lowercase names, such as not_an_alarm, cleared
 * and info.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum AlarmType {
    @SerializedName("not_an_alarm")
    NOT_AN_ALARM,

    @SerializedName("alarm")
    ALARM,

    @SerializedName("cleared")
    CLEARED,

    @SerializedName("info")
    INFO,

    @SerializedName("unknown")
    UNKNOWN

}
