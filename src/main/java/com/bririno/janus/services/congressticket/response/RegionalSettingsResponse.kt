/*
 * Binds ResponseItems to RegionalSetting as the result of getRegionalSettings.
 */
package com.bririno.janus.services.congressticket.response

import com.bririno.janus.services.ResponseItems

class RegionalSettingsResponse: ResponseItems<RegionalSetting>()
