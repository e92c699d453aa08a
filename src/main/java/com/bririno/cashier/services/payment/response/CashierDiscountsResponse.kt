/*
 * List response whose items each wrap one shop DTO.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItems

open class CashierDiscountsResponse:ResponseItems<CashierShopDetails>()
