package com.bririno.janus.services

import android.content.Context
import java.security.cert.Certificate

/**
 * The configuration properties for a JMS
 */
interface JMSConfiguration {
    /**
     * Retrieves the certificates
     * @return a list of network certificates
     */
    val certificates: List<String>

    /**
     * Retrieves the certificate
     * @return a Certificate, or null when none is saved for the host
     */
    val certificate: Certificate?


    /**
     * Retrieves the host
     * @return a host
     */
    val host: String

    /**
     * Retrieves true or false to do SSL Request
     * @return a boolean
     */
    fun useSSL(): Boolean

    /**
     * Retrieves the token
     * @return a token
     */
    val token: String

    /**
     * Retrieves the server url
     * @return the server url
     */
    val serverUrl: String

    /**
     * Reads all self signed certificates
     * @param context the context
     */
    fun readSelfSignedCertificates(context: Context)

}
