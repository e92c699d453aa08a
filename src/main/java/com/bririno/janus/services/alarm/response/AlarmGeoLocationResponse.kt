/*
 * Binds the generic ResponseItems wrapper to AlarmGeoLocation so the endpoint's Call has a
 * concrete result type.
 */
package com.bririno.janus.services.alarm.response

import com.bririno.janus.services.ResponseItems

open class AlarmGeoLocationResponse : ResponseItems<AlarmGeoLocation>()
