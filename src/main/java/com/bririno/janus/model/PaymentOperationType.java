package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a payment was made. The journal stores it as an ordinal, so the order must not change.
 */
public enum PaymentOperationType {

    @SerializedName("cash")
    CASH,

    @SerializedName("credit_card")
    CREDIT_CARD,

    @SerializedName("debit_card")
    DEBIT_CARD,

    @SerializedName("prepaid_card")
    PREPAID_CARD,

    @SerializedName("voucher")
    VOUCHER,

    @SerializedName("invoice")
    INVOICE,

    @SerializedName("unknown")
    UNKNOWN;

    private static final PaymentOperationType[] allValues = PaymentOperationType.values();

    /**
     * Out-of-range input falls back to the first value.
     */
    public static PaymentOperationType fromOrdinal(int n) {
        if (n < 0 || n >= allValues.length) {
            n = 0;
        }
        return allValues[n];
    }
}
