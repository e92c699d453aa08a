/*
 * Named slots in a ticket template: four headers, five advise lines.
 */
package com.bririno.cashier.services.shift.response

enum class TicketTemplatePlaceholderDTO {
    HEADER_1,
    HEADER_2,
    HEADER_3,
    HEADER_4,
    ADVISE_1,
    ADVISE_2,
    ADVISE_3,
    ADVISE_4,
    ADVISE_5
}
