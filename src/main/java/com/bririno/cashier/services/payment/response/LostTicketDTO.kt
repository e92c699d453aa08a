/*
 * Serializable record of a lost ticket's amount, card data and transaction id.
 */
package com.bririno.cashier.services.payment.response

import java.io.Serializable

data class LostTicketDTO(
    var lostTicketAmount : Double,
    var cardIdentifier : String,
    val rawData : String?,
    var cardType : String,
    var mediaTypeIdentifier : String,
    var transactionId : Long,
    var userCategoryName : String
    ) : Serializable {
    /**
     * Builds a lost ticket from a manual one: ticketAmount becomes lostTicketAmount, reason is
     * dropped, and a null userCategoryName becomes the text "null" through toString().
     */
    constructor(manualTicketDTO: ManualTicketDTO) : this(
        manualTicketDTO.ticketAmount,
        manualTicketDTO.cardIdentifier,
        manualTicketDTO.rawData,
        manualTicketDTO.cardType,
        manualTicketDTO.mediaTypeIdentifier,
        manualTicketDTO.transactionId,
        manualTicketDTO.userCategoryName.toString()
    )
}
