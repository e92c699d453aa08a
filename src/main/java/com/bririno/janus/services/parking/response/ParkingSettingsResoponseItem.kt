/*
 * Wraps one ParkingSettingResponse in a read-only property named property.
 */
package com.bririno.janus.services.parking.response

class ParkingSettingsResoponseItem(val property: ParkingSettingResponse)
