/*
 * Specializes ResponseItem with VirtualParkingsItem as its payload and adds no members.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItem

class VirtualParkingsResponse : ResponseItem<VirtualParkingsItem>()
