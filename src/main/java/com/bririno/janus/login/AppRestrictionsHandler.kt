package com.bririno.janus.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionEntry
import android.content.RestrictionsManager
import android.os.Bundle
import android.text.TextUtils
import com.bririno.janus.LocalizationManager
import com.bririno.janus.Utils
import com.faac.jms.R

object AppRestrictionsHandler {
    /**
     * Loads the configuration from the [RestrictionsManager] and updates the
     * shared preferences of the app if the configuration is different. Then
     * opens the login activity for the new configuration.
     *
     * @param activity
     */
    fun loadConfiguration(activity: Activity) {
        // The service can be null; then every lookup below yields null or false and no preference
        // changes.
        val restrictionsManager = activity.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager?
        val applicationRestrictions = restrictionsManager?.applicationRestrictions
        // Manifest entries decide which keys are read; getString and getBoolean return nothing for
        // keys missing here.
        val manifestRestrictions = restrictionsManager?.getManifestRestrictions(activity.packageName)?.toList()
        var refresh = false
        val sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

        //Load host and port
        var serverUrl = getString("host", manifestRestrictions, applicationRestrictions)
        // A missing or empty host leaves the stored URL, port and firstLaunch flag untouched.
        if (!TextUtils.isEmpty(serverUrl)) {
            serverUrl = if (getBoolean("useSecureConnection", manifestRestrictions, applicationRestrictions)) {
                if (!serverUrl!!.startsWith("https://")) {
                    "https://$serverUrl"
                } else {
                    serverUrl
                }
            } else {
                if (!serverUrl!!.startsWith("http://")) {
                    "http://$serverUrl"
                } else {
                    serverUrl
                }
            }
            val serverPort = getString("port", manifestRestrictions, applicationRestrictions)
            val previousServerUrl = sharedPreferences.getString("com.bririno.janus.serverUrl", "")
            val previousServerPort = sharedPreferences.getString("com.bririno.janus.serverPort", "")
            //If we have different values of server url and port, we must update the corresponding values
            if (serverUrl != previousServerUrl || (serverPort ?: "") != previousServerPort) {
                val editor = sharedPreferences.edit()
                        .putString("com.bririno.janus.serverUrl", serverUrl)
                        .putString("com.bririno.janus.serverPort", serverPort)
                        .putBoolean("com.bririno.janus.firstLaunch", false)
                editor.apply()
                refresh = true
            }
        }
        //Load user
        val userName = applicationRestrictions?.getString("userName", null)
        // The user name comes only from the applied bundle. An empty or absent value never clears
        // the stored one.
        if (!TextUtils.isEmpty(userName) && userName != sharedPreferences.getString("com.bririno.janus.username", null)) {
            sharedPreferences.edit().putString("com.bririno.janus.username", userName).apply()
            refresh = true
        }

        // A single refresh covers both server and user changes, so the login activity opens at
        // most once per load.
        if (refresh) {
            //Refresh LoginActivity
            Utils.openLoginActivity(activity, activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE),
                    LocalizationManager.getLocalizedValue(activity, R.string.mdm_serverConfigurationChanged))
        }
    }

    /**
     * Registers for configuration changes with the [RestrictionsManager] by registering a
     * receiver for the [Intent#ACTION_APPLICATION_RESTRICTIONS_CHANGED] intent broadcast.
     * The receiver reloads the configuration when the restrictions change.
     *
     * @param activity
     * @return To unregister the receiver, [Context.unregisterReceiver] should be called
     * on the returned [BroadcastReceiver]
     */
    fun registerForConfigurationChanges(activity: Activity): BroadcastReceiver {
        val restrictionsFilter = IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)
        val restrictionsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast without a context is ignored. The reload uses the captured activity,
                // not this context.
                context ?: return
                AppRestrictionsHandler.loadConfiguration(activity)
            }
        }
        // The caller owns the receiver and must unregister it before the activity is destroyed, or
        // it stays bound to that activity.
        activity.registerReceiver(restrictionsReceiver, restrictionsFilter)
        return restrictionsReceiver
    }

    /**
     * Retrieves the [RestrictionEntry] value for the specified key from the manifest
     * restrictions and gets the selected string for the restriction. If that string
     * is empty, the string value for the key is retrieved from the specified
     * [Bundle] containing the applied restrictions.
     *
     * @param key
     * @param manifestRestrictions
     * @param applicationRestrictions
     * @return The restriction string, or null if no restriction found or it is empty.
     */
    private fun getString(key: String, manifestRestrictions: List<RestrictionEntry>?,
                          applicationRestrictions: Bundle?): String? {
        // A key absent from the manifest gives null and the bundle is never consulted. Only an
        // empty manifest value falls back to the bundle.
        var value: String? = manifestRestrictions?.firstOrNull { it.key == key }?.selectedString
        // An empty manifest value falls back to the applied restrictions.
        if (value != null && value.isEmpty()) {
            value = applicationRestrictions?.getString(key, null)
        }
        // Empty strings become null, so callers see one "not set" value.
        if (value != null && value.isEmpty()) {
            value = null
        }
        return value
    }

    /**
     * Looks up the [RestrictionEntry] for the specified key in the manifest
     * restrictions. If found, the boolean value for the key is retrieved from
     * the specified [Bundle] containing the applied restrictions.
     *
     * @param key
     * @param manifestRestrictions
     * @param applicationRestrictions
     * @return The restriction state, or false if no restriction found.
     */
    private fun getBoolean(key: String,
                           manifestRestrictions: List<RestrictionEntry>?,
                           applicationRestrictions: Bundle?): Boolean {
        // Only the presence of the manifest entry matters. Its own state is not used as the
        // result.
        val selectedState = manifestRestrictions?.firstOrNull { it.key == key }?.selectedState
        val value = selectedState?.let {
            // A key that is present in the manifest but absent from the bundle reads as false.
            applicationRestrictions?.getBoolean(key, false)
        }

        return value ?: false
    }

}
