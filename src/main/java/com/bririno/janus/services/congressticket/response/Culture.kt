/*
 * One localization culture from getRegionalSettings. It carries its code, language, text
 * direction, number separators and date and time format patterns, with a separate set of patterns
 * for reports. Every field is nullable and starts null.
 */
package com.bririno.janus.services.congressticket.response

class Culture {
    var id: Int? = null
    var code: String? = null
    var description: String? = null
    var language: String? = null
    var isRtl: Boolean? = null
    var numberDecimalSeparator: String? = null
    var numberGroupSeparator: String? = null
    var shortDateFormat: String? = null
    var shortTimeFormat: String? = null
    var longDateFormat: String? = null
    var longTimeFormat: String? = null
    var reportDecimalFormat: String? = null
    var reportShortDateFormat: String? = null
    var reportShortTimeFormat: String? = null
    var reportLongDateFormat: String? = null
    var reportLongTimeFormat: String? = null
    var isDefaultCulture: Boolean? = null
}
