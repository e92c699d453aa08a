/*
 * Lists the management-system log actions, each read by Gson from the snake-case name in its
 * annotation. JournalLogDetail.getHashMapValues has a case for each constant, and JournalMSLog
 * shows the constant name with underscores turned into spaces.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum LogActionType {
    @SerializedName("update_performed_action_status")
    UPDATE_PERFORMED_ACTION_STATUS,
    @SerializedName("push_whitelist_record")
    PUSH_WHITELIST_RECORD,
    @SerializedName("delete_whitelist_record")
    DELETE_WHITELIST_RECORD,
    @SerializedName("push_card_pool_status")
    PUSH_CARD_POOL_STATUS,
    @SerializedName("set_seasonal_card_management_system_status")
    SET_SEASONAL_CARD_MANAGEMENT_SYSTEM_STATUS,
    @SerializedName("delete_counter")
    DELETE_COUNTER,
    @SerializedName("set_device_status")
    SET_DEVICE_STATUS,
    @SerializedName("push_plate_operation")
    PUSH_PLATE_OPERATION,
    @SerializedName("set_virtual_parking_status")
    SET_VIRTUAL_PARKING_STATUS
}
