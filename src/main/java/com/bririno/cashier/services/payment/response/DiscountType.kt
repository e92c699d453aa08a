/*
 * Lists the discount kinds, each bound to its lowercase JSON string for Gson.
 */
package com.bririno.cashier.services.payment.response

import com.google.gson.annotations.SerializedName

enum class DiscountType {
    /**
     * Gson reads and writes the string "value" for this constant, not its name.
     */
    @SerializedName("value") VALUE,
    @SerializedName("minute") MINUTE,
    @SerializedName("percentage") PERCENTAGE,
    @SerializedName("tariff_number") TARIFF_NUMBER,
    @SerializedName("amount_manual_input") AMOUNT_MANUAL_INPUT,
    @SerializedName("conditional") CONDITIONAL,
    @SerializedName("discount_chain") DISCOUNT_CHAIN,
    @SerializedName("rate_replace") RATE_REPLACE,
    @SerializedName("days") DAYS
}
