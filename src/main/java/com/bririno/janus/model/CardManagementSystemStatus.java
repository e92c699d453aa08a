package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a seasonal card on one management system.
 */
public enum CardManagementSystemStatus {

    @SerializedName("active")
    ACTIVE,

    @SerializedName("inactive")
    INACTIVE,

    @SerializedName("pending")
    PENDING,

    @SerializedName("blocked")
    BLOCKED
}
