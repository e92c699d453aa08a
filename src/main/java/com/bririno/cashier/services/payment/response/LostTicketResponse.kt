/*
 * Typed response wrapper whose payload item is a LostTicketResult.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItem

open class LostTicketResponse: ResponseItem<LostTicketResult>()
