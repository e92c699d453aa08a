/*
 * Calls the listener once, 500 ms after startCountDown, and ignores further start calls until that
 * countdown has finished.
 */
package com.bririno.cashier.view.shift.utils

class CountDownTimer(private val listener: () -> Unit) : android.os.CountDownTimer(500, 500) {
    var isRunning: Boolean = false

    override fun onFinish() {
        isRunning = false
        listener()
    }

    override fun onTick(millisUntilFinished: Long) {}

    fun startCountDown() {
        if (isRunning)
            return

        start()
        isRunning = true
    }

}
