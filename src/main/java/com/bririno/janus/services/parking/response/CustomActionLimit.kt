/*
 * Nullable per-feature switches plus a list of strings. Each defaults to null, so callers should
 * not read a missing flag as false.
 */
package com.bririno.janus.services.parking.response

class CustomActionLimit {

    var hasCustomAmount: Boolean? = null

    var hasDeletePresence: Boolean? = null

    var hasActualImageManagement: Boolean? = null

    var hasOnlyLiveCorrection: Boolean? = null

    var useUserCategory : Boolean? = null

    var hasFacilityCode : Boolean? = null

    var recipetCopyNodesEnable : List<String>? = null
}
