/*
 * Ticket template kinds; Gson maps each to its lowercase serialized name, such as ticket_pq.
 */
package com.bririno.cashier.services.shift.response

import com.google.gson.annotations.SerializedName

enum class TicketTemplateTypeDTO {
    @SerializedName("ticket_pq")
    TICKET_PQ,
    @SerializedName("voucher_pq")
    VOUCHER_PQ,
    @SerializedName("ticket_jbl")
    TICKET_JBL,
}
