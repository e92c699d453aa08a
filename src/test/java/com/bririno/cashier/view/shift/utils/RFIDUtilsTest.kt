/*
 * Checks the decodeKey extension on KeyEvent, which turns a key-down event into its text and calls
 * the given lambda when Enter ends a read. Mapping a sequence of key codes and joining the results
 * rebuilds the text of the badge.
 */
package com.bririno.cashier.view.shift.utils

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The keyboard-wedge scanner types a badge as key events: text keys add, Enter ends the read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RFIDUtilsTest {
    /**
     * A key-down event with no meta state, so a letter key gives its lowercase character.
     */
    private fun key(code: Int) = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0)

    @Test
    fun textKeysAddTheirCharacterAndEnterEndsTheRead() {
        var ended = 0
        // 1 gives "1", A gives "a", Shift gives "", and Enter gives "" and calls the lambda, so
        // the read is "1a" and ended is 1.
        val read = listOf(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ENTER)
            .joinToString("") { key(it).decodeKey { ended++ } }
        assertEquals("1a", read)
        assertEquals(1, ended)
    }
}
