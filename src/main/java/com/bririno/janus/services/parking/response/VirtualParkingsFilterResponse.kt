/*
 * Specializes ResponseItems with VirtualParkingsFilterItem elements and adds no members.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

class VirtualParkingsFilterResponse : ResponseItems<VirtualParkingsFilterItem>()
