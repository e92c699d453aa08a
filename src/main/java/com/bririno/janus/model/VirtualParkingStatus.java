/*
 * Enumerates the virtual parking statuses, each mapped by Gson to a lower-case snake_case JSON
 * string, and converts a numeric index back to a status, falling back to the first constant when
 * the index is out of range.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Virtual parking status
 */

public enum VirtualParkingStatus {
    @SerializedName("in_service") IN_SERVICE,
    @SerializedName("out_of_service") OUT_OF_SERVICE,
    @SerializedName("closed") CLOSED,
    @SerializedName("forced_full") FORCED_FULL,
    @SerializedName("full") FULL,
    @SerializedName("maintenance") MAINTENANCE,
    @SerializedName("barrier_permanently_up") BARRIER_PERMANENTLY_UP,
    @SerializedName("over_capacity") OVER_CAPACITY,
    @SerializedName("tickets_blocked") TICKETS_BLOCKED,
    @SerializedName("seasonal_cards_blocked") SEASONAL_CARDS_BLOCKED,
    @SerializedName("door_opened") DOOR_OPENED;

    /**
     * Cached once because values() returns a new copy of the array on every call.
     */
    private static final VirtualParkingStatus[] allValues = values();
    public static VirtualParkingStatus fromOrdinal(int n) {
        // Only indices 0 through 10 map directly; for example fromOrdinal(11) or fromOrdinal(-1)
        // both yield IN_SERVICE.
        if (n < 0 || n >= allValues.length) {
            n = 0;
        }
        return allValues[n];
    }
}
