/*
 * Wraps one shop DTO, the item type of discount lists.
 */
package com.bririno.cashier.services.payment.response

open class CashierShopDetails(val hfcShop:HfcShopDTO)
