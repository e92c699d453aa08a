/*
 * Holds one mutable string, named as Base64 text, for a ticket logo.
 */
package com.jalvovan.model

data class LogoTicketTemplate(
    var base64String: String
)
