/*
 * Reads the saved Star printer port name from default shared preferences once, when the object is
 * built, and can write a new name back.
 */
package com.jalvovan.star.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class StarSetting(context: Context) {
    private var sharedPreferences: SharedPreferences
    val portName: String

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key reads as an empty string, so portName is never null.
        portName = sharedPreferences.getString(PREF_KEY_PORT_NAME, "") ?: ""
    }

    /**
     * The write is asynchronous and leaves this object's portName unchanged; only a new
     * StarSetting sees the new name.
     */
    fun save(portName: String) {
        sharedPreferences.edit().putString(PREF_KEY_PORT_NAME, portName).apply()
    }
}
