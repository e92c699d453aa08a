/*
 * Typed response wrapper whose payload item is a ManualTicketResult.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItem

open class ManualTicketResponse : ResponseItem<ManualTicketResult>()
