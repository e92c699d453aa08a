/*
 * Callback contract with one method, invoked to react to session expiry.
 */
package com.bririno.janus.services

interface SessionListener {
    fun onSessionExpired()
}
