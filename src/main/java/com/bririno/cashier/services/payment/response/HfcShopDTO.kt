/*
 * Response data pairing a shop's id and name with its list of discounts.
 */
package com.bririno.cashier.services.payment.response

data class HfcShopDTO(
    var id: Long,
    var name: String,
    var discounts: List<HfcDiscountDTO>
)
