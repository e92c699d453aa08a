/*
 * Single-item response whose payload is the applied voucher's details.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItem

open class CashierVoucherResponse: ResponseItem<CashierVoucherDetails>()
