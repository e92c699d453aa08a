/*
 * Counter categories. Gson maps each constant from its lowercase SerializedName, for example
 * singlestay_occupancy. In Counter.getLabel, only TOTAL_OCCUPANCY, SINGLESTAY_OCCUPANCY and
 * SUBSCRIPTION_OCCUPANCY get fixed labels; every other category shows the counter's name.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum CounterType {
    @SerializedName("total_occupancy")
    TOTAL_OCCUPANCY,

    @SerializedName("singlestay_occupancy")
    SINGLESTAY_OCCUPANCY,

    @SerializedName("subscription_occupancy")
    SUBSCRIPTION_OCCUPANCY,

    @SerializedName("not_specified")
    NOT_SPECIFIED,

    @SerializedName("reserved_place_occupancy")
    RESERVED_PLACE_OCCUPANCY,

    @SerializedName("unreserved_place_occupancy")
    UNRESERVED_PLACE_OCCUPANCY,

    @SerializedName("occasional")
    OCCASIONAL,

    @SerializedName("external")
    EXTERNAL,

    @SerializedName("per_period_occupancy")
    PER_PERIOD_OCCUPANCY,

    @SerializedName("per_usage_occupancy")
    PER_USAGE_OCCUPANCY,

    @SerializedName("value_card_occupancy")
    VALUE_CARD_OCCUPANCY,

    @SerializedName("service_card_occupancy")
    SERVICE_CARD_OCCUPANCY
}
