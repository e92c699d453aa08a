/*
 * Cash device kinds. Each @SerializedName maps a snake_case JSON string to its constant, so
 * "bill_to_bill" becomes BILL_TO_BILL.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum JournalCashierType {

    @SerializedName("hopper") HOPPER,
    @SerializedName("banknote_reader") BANKNOTE_READER,
    @SerializedName("banknote_dispenser") BANKNOTE_DISPENSER,
    @SerializedName("bill_to_bill") BILL_TO_BILL,
    @SerializedName("mixed_cash") MIXED_CASH,
    @SerializedName("reader") READER,
    @SerializedName("dispenser") DISPENSER;

}
