/*
 * A named setting whose Value groups SMTP, printer, view and login options, which Gson reads from
 * snake_case JSON keys.
 */
package com.bririno.janus.services.parking.response

import com.google.gson.annotations.SerializedName

class ParkingSettingResponse {

    var name: String? = null

    var value: Value? = null

    /**
     * Every property is a nullable String, even the port, the retry count and the on/off options,
     * so callers must parse numbers and booleans themselves.
     */
    class Value {
        /**
         * Each SerializedName maps a snake_case JSON key onto a camelCase property. Changing a key
         * string here stops that option from being read.
         */
        @SerializedName("choice_gmt")
        var choiceGmt: String? = null

        @SerializedName("smtp_password")
        var smtpPassword: String? = null

        @SerializedName("smtp_username")
        var smtpUsername: String? = null

        @SerializedName("smtp_port")
        var smtpPort: String? = null

        @SerializedName("smtp_host")
        var smtpHost: String? = null

        @SerializedName("smtp_use_authentication")
        var smtpUseAuthentication: String? = null

        @SerializedName("smtp_starttls_enabled")
        var smtpStarttlsEnabled: String? = null

        @SerializedName("smtp_protocol")
        var smtpProtocol: String? = null

        @SerializedName("max_retries")
        var maxRetries: String? = null

        @SerializedName("tableau_site")
        var tableauSite: String? = null

        @SerializedName("default_printer_uri")
        var defaultPrinterUri: String? = null

        @SerializedName("parking_view_name")
        var parkingViewName: String? = null

        @SerializedName("pwd_secure")
        var pwdSecure: String? = null

        @SerializedName("explicit_logout")
        var explicitLogout: String? = null
    }
}
