/*
 * Item wrapper for RegionalSettingsResponse, holding a single nested Culture.
 */
package com.bririno.janus.services.congressticket.response

class RegionalSetting {
    var culture: Culture? = null
}
