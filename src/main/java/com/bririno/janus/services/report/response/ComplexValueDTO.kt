/*
 * Response-side entry with more server fields than ComplexValueRequest; every property is nullable
 * and starts null, so readers must null-check.
 */
package com.bririno.janus.services.report.response

class ComplexValueDTO {
    var exists: Boolean? = null

    var id: Int? = null

    var isReportView: Boolean? = null

    var name: String? = null

    var templateId: Int? = null

    var type: String? = null

    var uri: String? = null

}
