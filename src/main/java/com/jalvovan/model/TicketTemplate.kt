/*
 * Names the two selectable ticket layouts, a ticket and a voucher, as enum constants.
 */
package com.jalvovan.model

enum class TicketTemplate{
    TICKET_PQ,
    VOUCHER_PQ
}
