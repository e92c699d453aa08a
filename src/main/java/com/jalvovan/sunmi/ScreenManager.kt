/*
 * Process-wide holder of the device's display list, used to find a secondary presentation screen.
 * SunmiHandler.initPrinter calls init, and until init runs, getPresentationDisplays returns null.
 */
package com.jalvovan.sunmi

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

class ScreenManager {

    private var displays: Array<Display>? = null

    fun init(context: Context) {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displays = dm.displays
    }

    fun getPresentationDisplays(): Display? {
        // Returns the first display whose flags contain all of presentation, protected-buffer
        // support and secure; a display missing any one is skipped.
        displays?.forEach { display ->
            val isPresentation = display.flags and Display.FLAG_PRESENTATION == Display.FLAG_PRESENTATION
                    && display.flags and Display.FLAG_SUPPORTS_PROTECTED_BUFFERS == Display.FLAG_SUPPORTS_PROTECTED_BUFFERS
                    && display.flags and Display.FLAG_SECURE == Display.FLAG_SECURE
            if (isPresentation) {
                return display
            }
        }
        return null
    }

    companion object {
        private var screenManager: ScreenManager? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun instance(): ScreenManager {
            if (screenManager == null) {
                synchronized(ScreenManager::class.java) {
                    screenManager = ScreenManager()
                }
            }
            return screenManager!!
        }
    }
}
