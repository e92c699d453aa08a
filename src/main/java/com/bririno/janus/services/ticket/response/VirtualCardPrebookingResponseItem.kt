/*
 * Wraps VirtualCardPrebookingResponse in ResponseItem as the prebooking virtual-card call's result
 * type.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.services.ResponseItem

class VirtualCardPrebookingResponseItem : ResponseItem<VirtualCardPrebookingResponse>()
