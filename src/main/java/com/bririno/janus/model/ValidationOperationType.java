/*
 * Lists validation operation types under their snake_case wire names; SURCHARGE_APPLIED is read
 * and written as "surcharge_application".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ValidationOperationType {
    @SerializedName("discount_validation")
    DISCOUNT_VALIDATION,
    @SerializedName("discount_applied")
    DISCOUNT_APPLIED,
    @SerializedName("voucher_used")
    VOUCHER_USED,
    @SerializedName("surcharge_application")
    SURCHARGE_APPLIED,
    @SerializedName("external_ticket")
    EXTERNAL_TICKET,
    @SerializedName("cashier_discount_applied")
    CASHIER_DISCOUNT_APPLIED,
    @SerializedName("merchant_payment")
    MERCHANT_PAYMENT,
    @SerializedName("voucher_printed")
    VOUCHER_PRINTED,
    @SerializedName("web_validation_applied")
    WEB_VALIDATION_APPLIED,
    @SerializedName("external_ticket_applied")
    EXTERNAL_TICKET_APPLIED,
    @SerializedName("discount_deducted")
    DISCOUNT_DEDUCTED,
    @SerializedName("voucher_validation")
    VOUCHER_VALIDATION;

    /**
     * values() returns a new array on each call, and this cache keeps fromOrdinal from allocating.
     */
    private static final ValidationOperationType[] allValues = values();
    /**
     * Any index outside 0 to 11 falls back to DISCOUNT_VALIDATION; positions follow declaration
     * order, so moving a constant changes which one each number picks.
     */
    public static ValidationOperationType fromOrdinal(int n) {
        if (n < 0 || n >= allValues.length)
            n = 0;
        return allValues[n];
    }
}
