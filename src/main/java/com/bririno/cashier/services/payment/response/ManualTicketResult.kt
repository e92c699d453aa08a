/*
 * Wraps a ManualTicketDTO, which Gson fills from the JSON field getManualDateTicketResult rather
 * than from the property name.
 */
package com.bririno.cashier.services.payment.response

import com.google.gson.annotations.SerializedName

data class ManualTicketResult(
    @SerializedName("getManualDateTicketResult")
    var ticketResult: ManualTicketDTO
)
