/*
 * Journal entry kinds, which Gson reads and writes under the lowercase names in the annotations.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum JournalType {
    @SerializedName("log")
    LOGGER,
    @SerializedName("management_system_log")
    MANAGEMENT_SYSTEM_LOG,
    @SerializedName("operation")
    OPERATION
}
