/*
 * Event kinds of a journal entry. Each @SerializedName equals its constant name, so Gson maps JSON
 * strings such as "payment" to the same-named constant. Journal.getDetails switches on these
 * constants and builds keys from name().toLowerCase(), which leaves these lowercase names
 * unchanged, as in "journal.set_device_status".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum JournalEventType {
    @SerializedName("force_action_completion") force_action_completion,
    @SerializedName("perform_action") perform_action,
    @SerializedName("device_created") device_created,
    @SerializedName("device_deactivated") device_deactivated,
    @SerializedName("device_updated") device_updated,
    @SerializedName("message_force_clear") message_force_clear,
    @SerializedName("message_take_in_care") message_take_in_care,
    @SerializedName("update_performed_action_status") update_performed_action_status,
    @SerializedName("set_device_status") set_device_status,
    @SerializedName("message_force_clear_all") message_force_clear_all,
    @SerializedName("set_virtual_parking_status") set_virtual_parking_status,
    @SerializedName("entrance") entrance,
    @SerializedName("exit") exit,
    @SerializedName("payment") payment,
    @SerializedName("cashier") cashier,
    @SerializedName("custom") custom,
    @SerializedName("validation") validation

}
