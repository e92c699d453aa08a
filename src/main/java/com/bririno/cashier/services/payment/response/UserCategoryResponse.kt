/*
 * Binds ResponseItems to UserCategoryResult as its type argument and adds no members of its own.
 */
package com.bririno.cashier.services.payment.response

import com.bririno.janus.services.ResponseItems

class UserCategoryResponse : ResponseItems<UserCategoryResult>()
