/*
 * States a card can pass through. Gson reads and writes each constant as the lowercase string in
 * its SerializedName annotation.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum CardStatus {
    /**
     * Also the value Card.getStatus returns when no status has been set.
     */
    @SerializedName("undefined")
    UNDEFINED,

    @SerializedName("entered")
    ENTERED,

    @SerializedName("exited")
    EXITED,

    @SerializedName("issued")
    ISSUED,

    @SerializedName("forcedly_entered")
    FORCEDLY_ENTERED,

    @SerializedName("validated")
    VALIDATED,

    @SerializedName("not_entered")
    NOT_ENTERED,

    @SerializedName("not_exited")
    NOT_EXITED,

    @SerializedName("detected_by_system")
    DETECTED_BY_SYSTEM,

    /**
     * The serialized name is spelled payed, so incoming JSON must use exactly that string to map
     * to PAYED.
     */
    @SerializedName("payed")
    PAYED,

    @SerializedName("entry_forced")
    ENTRY_FORCED,

    @SerializedName("exit_forced")
    EXIT_FORCED,

    @SerializedName("passed")
    PASSED,

    @SerializedName("not_passed")
    NOT_PASSED,

    @SerializedName("web_validation_granted")
    WEB_VALIDATION_GRANTED,

    @SerializedName("web_validation_used")
    WEB_VALIDATION_USED,

    @SerializedName("discount_used")
    DISCOUNT_USED,

    @SerializedName("cashier_discount_used")
    CASHIER_DISCOUNT_USED,

    @SerializedName("voucher_used")
    VOUCHER_USED,

    @SerializedName("surcharge_used")
    SURCHARGE_USED,

    @SerializedName("passage_forced")
    PASSAGE_FORCED
}
