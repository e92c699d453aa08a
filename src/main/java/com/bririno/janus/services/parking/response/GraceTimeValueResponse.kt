/*
 * Specializes ResponseItem with an untyped string-keyed map, so callers must cast each value they
 * read.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItem

class GraceTimeValueResponse : ResponseItem<Map<String, Any?>>()
