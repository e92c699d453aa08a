package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum DeviceStatus {

    @SerializedName("in_service")
    IN_SERVICE,

    @SerializedName("out_of_service")
    OUT_OF_SERVICE,

    @SerializedName("closed")
    CLOSED,

    @SerializedName("offline")
    OFFLINE;

    /**
     * Cached to avoid copying values() per call. An out-of-range index yields IN_SERVICE, so
     * reordering changes both the mapping and the fallback.
     */
    private static final DeviceStatus[] allValues = DeviceStatus.values();

    /**
     * Returns an enum corresponding to the ordinal at index value. Returns first item if the ordinal is not valid.
     *
     * @param index ordinal of the desired enum to return
     * @return enum corresponding to the ordinal
     */
    public static DeviceStatus fromOrdinal(int index) {
        if (index < 0 || index >= DeviceStatus.allValues.length)
            index = 0;

        return DeviceStatus.allValues[index];
    }
}
