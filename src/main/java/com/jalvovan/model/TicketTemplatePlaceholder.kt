/*
 * Nine constant keys, HEADER_1 to HEADER_4 and ADVISE_1 to ADVISE_5, carrying no data.
 */
package com.jalvovan.model

enum class TicketTemplatePlaceholder {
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
