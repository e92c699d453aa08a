/*
 * Holds one ticket template image as a nullable Base64 string.
 */
package com.bririno.cashier.services.shift.response

data class TicketTemplateImageDTO(
    var base64String: String?
)
