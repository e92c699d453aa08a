/*
 * Mutable request element naming one entry by uri, name and type, all null until set.
 */
package com.bririno.janus.services.report.request

class ComplexValueRequest {

    var uri: String? = null

    var name: String? = null

    var type: String? = null
}
