/*
 * Response type whose payload is VirtualParkingsUISettingsItem entries, typed through
 * ResponseItems.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

class VirtualParkingsUISettingsResponse : ResponseItems<VirtualParkingsUISettingsItem>()
