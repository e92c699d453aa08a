/*
 * Wraps VirtualCardAnonymousResponse in ResponseItem as the anonymous virtual-card call's result
 * type.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.services.ResponseItem

class VirtualCardAnonymousResponseItem : ResponseItem<VirtualCardAnonymousResponse>()
