/*
 * Holds a nullable list of VirtualParking models supplied at construction.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.model.VirtualParking

class VirtualParkings(val virtualParkings: List<VirtualParking>?)
