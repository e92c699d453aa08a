/*
 * Serializable record of a manually entered ticket; only reason is mutable, and a LostTicketDTO
 * can be built from it.
 */
package com.bririno.cashier.services.payment.response

import java.io.Serializable

data class ManualTicketDTO(
    val ticketAmount: Double,
    val transactionId: Long,
    val userCategoryName: String?,
    val cardIdentifier: String,
    val rawData: String?,
    val cardType: String,
    val mediaTypeIdentifier: String,
    var reason :String?) : Serializable
