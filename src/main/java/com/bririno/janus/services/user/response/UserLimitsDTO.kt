/*
 * Two feature flags, mobile and handheld cashier, both defaulting to false.
 */
package com.bririno.janus.services.user.response

class UserLimitsDTO {
    var isMobileEnabled: Boolean = false
    var isHandheldCashierEnabled: Boolean = false
}
