/*
 * Wraps a nullable VirtualParkings under the lowercase property virtualparkings.
 */
package com.bririno.janus.services.parking.response

class VirtualParkingsItem(val virtualparkings: VirtualParkings?)
