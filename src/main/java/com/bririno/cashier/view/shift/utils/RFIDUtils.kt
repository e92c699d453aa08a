/*
 * Turns one key event into the text it adds: the listed control keys give "", Tab or Enter call
 * the listener and give "", and any other key gives its Unicode character.
 */
package com.bririno.cashier.view.shift.utils

import android.view.KeyEvent

fun KeyEvent.decodeKey(listener: () -> Unit): String {
    return when (keyCode) {
        KeyEvent.KEYCODE_BACK,
        KeyEvent.KEYCODE_SHIFT_LEFT,
        KeyEvent.KEYCODE_MINUS,
        KeyEvent.KEYCODE_NUM_LOCK,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN -> ""

        KeyEvent.KEYCODE_TAB,
        KeyEvent.KEYCODE_ENTER -> {
            listener.invoke()
            ""
        }

        else -> unicodeChar.toChar().toString()
    }
}
