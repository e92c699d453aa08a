/*
 * Wraps VirtualCardSeasonalResponse in ResponseItem as the seasonal virtual-card call's result
 * type.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.services.ResponseItem

class VirtualCardSeasonalResponseItem : ResponseItem<VirtualCardSeasonalResponse>()
