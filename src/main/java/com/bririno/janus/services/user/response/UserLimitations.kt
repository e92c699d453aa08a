/*
 * Wraps a UserLimitsDTO; UserLimitationsResponse uses this as its item type.
 */
package com.bririno.janus.services.user.response

class UserLimitations(var userLimitations: UserLimitsDTO)
