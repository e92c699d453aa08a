/*
 * Force presence modes for a device. Unlike the other enums in this package, the SerializedName
 * strings are uppercase and match the constant names, for example PASSAGE_ENTRY.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum DeviceForcePresenceStatus {

    @SerializedName("NONE")
    NONE,

    @SerializedName("EXIT")
    EXIT,

    @SerializedName("ENTRY")
    ENTRY,

    @SerializedName("PASSAGE_ENTRY")
    PASSAGE_ENTRY,

    @SerializedName("PASSAGE_EXIT")
    PASSAGE_EXIT,

    @SerializedName("GENERIC_PASSAGE")
    GENERIC_PASSAGE,

    @SerializedName("ALL")
    ALL
}
