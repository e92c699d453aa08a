/*
 * Body posted to the favourite insert endpoint; the entry list stays null until assigned.
 */
package com.bririno.janus.services.report.request

class FavoriteRequest {

    var complexValue: List<ComplexValueRequest>? = null

}
