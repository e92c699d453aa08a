package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum TrafficLightStatus {
    @SerializedName("SWITCHED_OFF")
    SWITCHED_OFF,
    @SerializedName("GREEN")
    GREEN,
    @SerializedName("RED")
    RED
}
