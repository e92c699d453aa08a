/*
 * Wraps VirtualCardTransientResponse in ResponseItem as the transient virtual-card call's result
 * type.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.services.ResponseItem

class VirtualCardTransientResponseItem : ResponseItem<VirtualCardTransientResponse>()
