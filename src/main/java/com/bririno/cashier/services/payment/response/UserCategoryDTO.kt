/*
 * Holds one user category from a response; it is Serializable, and only sourceCode and warnings
 * may be null.
 */
package com.bririno.cashier.services.payment.response

import java.io.Serializable

data class UserCategoryDTO(
    val id: Long,
    val isDefaultForBooking: Boolean,
    val isMultiTieredPricingEnabled: Boolean,
    val isSynchronized: Boolean,
    val name: String,
    val readonly: Boolean,
    val sharable: Boolean,
    val sourceCode: String?,
    val warnings: String?
) : Serializable
