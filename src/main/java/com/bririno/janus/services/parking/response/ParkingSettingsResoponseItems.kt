/*
 * Specializes ResponseItems with ParkingSettingsResoponseItem elements and adds no members.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

class ParkingSettingsResoponseItems : ResponseItems<ParkingSettingsResoponseItem>()
