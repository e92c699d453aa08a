/*
 * Wraps one VirtualParkingsFilter under the read-only property userVirtualParkingFilter.
 */
package com.bririno.janus.services.parking.response

class VirtualParkingsFilterItem(val userVirtualParkingFilter: VirtualParkingsFilter)
