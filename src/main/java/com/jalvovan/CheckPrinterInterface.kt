/*
 * Status listener; PrinterDataHandler.checkStatus passes NO_PRINTER_CONNECTED through it when no
 * printer applies.
 */
package com.jalvovan

interface CheckPrinterInterface {
    fun onPrinterStatus(message: String?)
}
