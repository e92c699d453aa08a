/*
 * Wraps one VirtualParkingsUISetting under the read-only property setting.
 */
package com.bririno.janus.services.parking.response

class VirtualParkingsUISettingsItem(val setting: VirtualParkingsUISetting)
