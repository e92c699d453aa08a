/*
 * Immutable pair of a non-null setting code and its non-null string value.
 */
package com.bririno.janus.services.parking.response

class VirtualParkingsUISetting(val code: String, val value: String)
