/*
 * Loads and saves the chosen printer port name in the default shared preferences, and holds
 * constants for the search prefix, the date format and the bitmap layout.
 */
package com.jalvovan

import android.content.Context
import android.preference.PreferenceManager

class PrinterSetting(context: Context) {

    companion object {
        const val PREF_KEY_PORT_NAME = "pref_key_port_name"
        const val TYPE_BLUETOOTH = "BT:"
        const val DATA_FORMAT = "hh:mm dd-MM-yyyy"
        const val DATA_MATRIX_SIZE = 100
        const val PAPER_SIZE = 576
        const val HALF_SIZE_PAPER = PAPER_SIZE / 2f
    }

    private var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Read once at construction and not changed by save, so a new PrinterSetting is needed to see
     * a newly saved name.
     */
    val portName: String = sharedPreferences.getString(PREF_KEY_PORT_NAME, "")!!

    fun save(portName: String) {
        sharedPreferences.edit().putString(PREF_KEY_PORT_NAME, portName).apply()
    }
}
