/*
 * Specializes ResponseItems with EventParkingLimitationResponse elements and adds no members.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

open class EventsParkingLimitationResponse : ResponseItems<EventParkingLimitationResponse>()
