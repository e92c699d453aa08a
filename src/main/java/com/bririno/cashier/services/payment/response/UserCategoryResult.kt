/*
 * Wraps a single UserCategoryDTO in the mutable usercategory property.
 */
package com.bririno.cashier.services.payment.response

data class UserCategoryResult(
    var usercategory: UserCategoryDTO
)
