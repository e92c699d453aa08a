/*
 * Result listener; PrinterDataHandler sends status names such as NO_PRINTER_CONNECTED through
 * onCommandSent.
 */
package com.jalvovan

interface SendPrinterInterface {
    fun onCommandSent(message: String)
    fun onServiceConnected()
}
