/*
 * Specializes ResponseItems with ActualImageResponse as its element type and adds no members.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

open class ActualImagesResponse: ResponseItems<ActualImageResponse>()
