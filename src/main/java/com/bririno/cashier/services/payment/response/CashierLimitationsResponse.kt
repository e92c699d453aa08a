/*
 * Single-item response whose payload is a limitations details object.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItem

open class CashierLimitationsResponse:ResponseItem<CashierLimitationsDetails>()
