/*
 * Payload that Gson fills from the JSON key "getLostTicketResult" into a LostTicketDTO.
 */
package com.bririno.cashier.services.payment.response

import com.google.gson.annotations.SerializedName

data class LostTicketResult(@SerializedName("getLostTicketResult") var lostTicketResult: LostTicketDTO)
