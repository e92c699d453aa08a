/*
 * Cashier and shift operations, exchanged as JSON through the SerializedName strings. fromOrdinal
 * turns a numeric code back into a constant. Ordinals follow declaration order, so inserting or
 * reordering constants changes what every number decodes to. The 22 constants occupy ordinals 0 to
 * 21.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum  CashierOperationType {

    @SerializedName("open_door")
    OPEN_DOOR,

    @SerializedName("close_door")
    CLOSE_DOOR,

    @SerializedName("login")
    LOGIN,

    @SerializedName("logout")
    LOGOUT,

    @SerializedName("snapshot_money_situation")
    SNAPSHOT_MONEY_SITUATION,

    @SerializedName("withdrawal_money")
    WITHDRAWAL_MONEY,

    @SerializedName("inserted_money")
    INSERTED_MONEY,

    @SerializedName("begin_shift")
    BEGIN_SHIFT,

    @SerializedName("end_shift")
    END_SHIFT,

    @SerializedName("cash_fund_situation")
    CASH_FUND_SITUATION,

    @SerializedName("cash_fund_withdrawal")
    CASH_FUND_WITHDRAWAL,

    @SerializedName("cash_fund_deposit")
    CASH_FUND_DEPOSIT,

    @SerializedName("snapshot_money_situation_midnight")
    SNAPSHOT_MONEY_SITUATION_MIDNIGHT,

    /**
     * This constant and the next are serialized with the longer on_door_open and on_door_close
     * names, not their constant names.
     */
    @SerializedName("snapshot_money_situation_on_door_open")
    SNAPSHOT_MONEY_SITUATION_ON_OPEN,

    @SerializedName("snapshot_money_situation_on_door_close")
    SNAPSHOT_MONEY_SITUATION_ON_CLOSE,

    @SerializedName("cash_fund_movement")
    CASH_FUND_MOVEMENT,

    @SerializedName("suspension_shift")
    SUSPENSION_SHIFT,

    /**
     * Serialized as restart rather than restart_shift, so the JSON text and the constant name
     * differ here.
     */
    @SerializedName("restart")
    RESTART_SHIFT,

    @SerializedName("zms_current_revenue_statistics")
    ZMS_CURRENT_REVENUE_STATISTICS,

    @SerializedName("zms_current_shift")
    ZMS_CURRENT_SHIFT,

    @SerializedName("force_end_shift")
    FORCE_END_SHIFT,

    @SerializedName("zms_midnight_revenue_statistics")
    ZMS_MIDNIGHT_REVENUE_STATISTICS;

    /**
     * values() returns a new array on every call. Caching it once lets fromOrdinal index directly
     * without allocating.
     */
    private static final CashierOperationType[] allValues = CashierOperationType.values();

    /**
     * Returns an enum corresponding to the ordinal at index value. Returns first item if the ordinal is not valid.
     *
     * @param index ordinal of the desired enum to return
     * @return enum corresponding to the ordinal
     */
    public static CashierOperationType fromOrdinal(int index) {
        // For example, fromOrdinal(21) returns ZMS_MIDNIGHT_REVENUE_STATISTICS. Both
        // fromOrdinal(22) and fromOrdinal(-1) fall back to OPEN_DOOR.
        if (index < 0 || index >= CashierOperationType.allValues.length)
            index = 0;

        return CashierOperationType.allValues[index];
    }
}
