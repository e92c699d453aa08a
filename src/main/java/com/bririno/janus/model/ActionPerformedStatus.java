/*
 * States of a performed action. Gson reads and writes each one as the lowercase name in its
 * SerializedName, for example timed_out.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ActionPerformedStatus {

    @SerializedName("running")
    RUNNING,
    @SerializedName("error")
    ERROR,
    @SerializedName("completed")
    COMPLETED,
    @SerializedName("timed_out")
    TIMED_OUT,
    @SerializedName("force_completed")
    FORCE_COMPLETED
}
