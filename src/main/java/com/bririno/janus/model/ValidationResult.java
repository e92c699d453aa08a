/*
 * Lists the outcomes a validation can report, each read and written by Gson under its snake_case
 * name. Besides errors, the constants cover card, ticket, barrier, checkout and login events.
 * fromOrdinal turns a numeric code into a constant by its position, so the order of the 70
 * constants is part of that mapping, and adding one in the middle shifts every later code.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ValidationResult {
    /**
     * Position 0, so it is also what fromOrdinal returns for a code out of range.
     */
    @SerializedName("valid")
    VALID,

    @SerializedName("generic_error")
    GENERIC_ERROR,

    @SerializedName("unreadable")
    UNREADABLE,

    @SerializedName("checksum_failed")
    CHECKSUM_FAILED,

    @SerializedName("unknown_card")
    UNKNOWN_CARD,

    @SerializedName("no_money")
    NO_MONEY,

    @SerializedName("not_enough_money")
    NOT_ENOUGH_MONEY,

    @SerializedName("antipassback_violation")
    ANTIPASSBACK_VIOLATION,

    @SerializedName("allowed_period_violation")
    ALLOWED_PERIOD_VIOLATION,

    @SerializedName("station_is_out_of_service")
    STATION_IS_OUT_OF_SERVICE,

    @SerializedName("ticket_not_taken")
    TICKET_NOT_TAKEN,

    @SerializedName("payment_cancelled")
    PAYMENT_CANCELLED,

    @SerializedName("card_jam")
    CARD_JAM,

    @SerializedName("seasonal_card_not_yet_valid")
    SEASONAL_CARD_NOT_YET_VALID,

    @SerializedName("tickets_not_permitted")
    TICKETS_NOT_PERMITTED,

    @SerializedName("cards_not_permitted")
    CARDS_NOT_PERMITTED,

    @SerializedName("area_is_full")
    AREA_IS_FULL,

    @SerializedName("pool_group_is_full")
    POOL_GROUP_IS_FULL,

    @SerializedName("tariff_calculation_error")
    TARIFF_CALCULATION_ERROR,

    @SerializedName("card_expired")
    CARD_EXPIRED,

    @SerializedName("ticket_not_payed")
    TICKET_NOT_PAYED,

    @SerializedName("too_early_booked_entrance")
    TOO_EARLY_BOOKED_ENTRANCE,

    @SerializedName("lpr_error")
    LPR_ERROR,

    @SerializedName("credit_card_rejected")
    CREDIT_CARD_REJECTED,

    @SerializedName("not_transit")
    NOT_TRANSIT,

    @SerializedName("blacklisted_ticket")
    BLACKLISTED_TICKET,

    @SerializedName("ticket_already_used")
    TICKET_ALREADY_USED,

    @SerializedName("difference_to_pay")
    DIFFERENCE_TO_PAY,

    @SerializedName("wrong_site_code")
    WRONG_SITE_CODE,

    /**
     * Matches the string "null"; a JSON null literal gives a Java null field instead of this
     * constant.
     */
    @SerializedName("null")
    NULL,

    @SerializedName("ticket_paid_but_not_exited_in_time")
    TICKET_PAID_BUT_NOT_EXITED_IN_TIME,

    @SerializedName("ticket_issued")
    TICKET_ISSUED,

    @SerializedName("ticket_exited_in_free_time")
    TICKET_EXITED_IN_FREE_TIME,

    @SerializedName("day_limit_reached")
    DAY_LIMIT_REACHED,

    @SerializedName("access_denied")
    ACCESS_DENIED,


    @SerializedName("access_band_violation")
    ACCESS_BAND_VIOLATION,

    @SerializedName("card_disabled")
    CARD_DISABLED,

    @SerializedName("fixed_path_not_respected")
    FIXED_PATH_NOT_RESPECTED,

    @SerializedName("wrong_plate")
    WRONG_PLATE,

    @SerializedName("other_site_presence")
    OTHER_SITE_PRESENCE,

    @SerializedName("subscription_to_renew")
    SUBSCRIPTION_TO_RENEW,

    @SerializedName("unauthorized_transit")
    UNAUTHORIZED_TRANSIT,

    @SerializedName("moving_back")
    MOVING_BACK,

    @SerializedName("entry_exhausted")
    ENTRY_EXHAUSTED,

    @SerializedName("overage_due")
    OVERAGE_DUE,

    @SerializedName("external_ticket_valid")
    EXTERNAL_TICKET_VALID,

    @SerializedName("card_exited_in_free_time")
    CARD_EXITED_IN_FREE_TIME,

    @SerializedName("card_outside_the_parking")
    CARD_OUTSIDE_THE_PARKING,

    @SerializedName("card_to_be_paid")
    CARD_TO_BE_PAID,

    @SerializedName("card_with_difference_to_be_payed")
    CARD_WITH_DIFFERENCE_TO_BE_PAYED,

    @SerializedName("external_ticket_expired")
    EXTERNAL_TICKET_EXPIRED,

    /**
     * Gson matches the annotation string exactly, so the wire spelling, not the constant name,
     * decides what is read.
     */
    @SerializedName("external_ticketmax_number_of_use_reached")
    EXTERNAL_TICKETMAX_NUMBER_OF_USE_REACHED,

    @SerializedName("alarm_ticket")
    ALARM_TICKET,

    @SerializedName("max_number_of_usage_reached")
    MAX_NUMBER_OF_USAGE_REACHED,

    @SerializedName("invalid_code")
    INVALID_CODE,

    @SerializedName("invalid_used")
    INVALID_USED,

    @SerializedName("barrier_permanent_open")
    BARRIER_PERMANENT_OPEN,

    @SerializedName("barrier_open")
    BARRIER_OPEN,

    @SerializedName("barrier_close")
    BARRIER_CLOSE,

    @SerializedName("manual_check_out_with_change_on_payment_amount")
    MANUAL_CHECK_OUT_WITH_CHANGE_ON_PAYMENT_AMOUNT,

    @SerializedName("manual_check_out")
    MANUAL_CHECK_OUT,

    @SerializedName("login_success")
    LOGIN_SUCCESS,

    @SerializedName("login_failed")
    LOGIN_FAILED,

    @SerializedName("damaged_ticket")
    DAMAGED_TICKET,

    @SerializedName("stolen_back_offed")
    STOLEN_BACK_OFFED,

    @SerializedName("unreadable_ticket")
    UNREADABLE_TICKET,

    @SerializedName("valid_with_overage")
    VALID_WITH_OVERAGE,

    @SerializedName("valid_with_overdraft")
    VALID_WITH_OVERDRAFT,

    @SerializedName("ticket_invalidated")
    TICKET_INVALIDATED,

    @SerializedName("balance_finished")
    BALANCE_FINISHED;

    /**
     * values() returns a new array on each call, and this cache keeps fromOrdinal from allocating.
     */
    private static final ValidationResult[] allValues = values();
    /**
     * Returns the constant at position n, and VALID for n below 0 or above 69. Example:
     * fromOrdinal(29) is NULL and fromOrdinal(70) is VALID.
     */
    public static ValidationResult fromOrdinal(int n) {
        if (n < 0 || n >= allValues.length)
            n = 0;
        return allValues[n];
    }

}
