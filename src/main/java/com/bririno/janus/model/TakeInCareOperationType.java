/*
 * Lists take-in-care operation types, which Gson reads and writes under lower-case snake_case
 * names, so ACTION_REQUESTED is "action_requested".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum TakeInCareOperationType {
    @SerializedName("do_nothing")
    DO_NOTHING,
    @SerializedName("reason_requested")
    REASON_REQUESTED,
    @SerializedName("action_requested")
    ACTION_REQUESTED,
    @SerializedName("alarm_clearing_requested")
    ALARM_CLEARING_REQUESTED,
    @SerializedName("alarm_clearing_with_reason_requested")
    ALARM_CLEARING_WITH_REASON_REQUESTED,
    /**
     * Matches only the string "unknown"; Gson gives null, not this constant, for strings not
     * listed here.
     */
    @SerializedName("unknown")
    UNKNOWN
}
