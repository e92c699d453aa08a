package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum CustomOperationType {

    @SerializedName("redv_player_app_start")
    REDV_PLAYER_APP_START,

    @SerializedName("redv_player_app_exit")
    REDV_PLAYER_APP_EXIT,

    @SerializedName("redv_start_media")
    REDV_START_MEDIA,

    @SerializedName("redv_stop_media")
    REDV_STOP_MEDIA,

    @SerializedName("redv_program_start")
    REDV_PROGRAM_START,

    @SerializedName("redv_program_stop")
    REDV_PROGRAM_STOP;

    /**
     * Cached because values() copies the array on every call. Indices follow declaration order;
     * add constants only at the end so existing ordinals keep their meaning.
     */
    private static final CustomOperationType[] allValues = CustomOperationType.values();

    /**
     * Returns an enum corresponding to the ordinal at index value. Returns first item if the ordinal is not valid.
     *
     * @param index ordinal of the desired enum to return
     * @return enum corresponding to the ordinal
     */
    public static CustomOperationType fromOrdinal(int index) {
        if (index < 0 || index >= CustomOperationType.allValues.length)
            index = 0;

        return CustomOperationType.allValues[index];
    }
}
