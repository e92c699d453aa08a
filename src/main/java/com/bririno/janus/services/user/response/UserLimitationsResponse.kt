/*
 * Response type for getLimitations: ResponseItem parameterized with UserLimitations.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.services.ResponseItem

class UserLimitationsResponse : ResponseItem<UserLimitations>()
