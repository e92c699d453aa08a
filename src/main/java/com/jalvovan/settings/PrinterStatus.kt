/*
 * Printer states, from a successful result to several failure cases.
 */
package com.jalvovan.settings

enum class PrinterStatus {
    SUCCESSFUL,
    NO_PRINTER_SAVED,
    OFFLINE,
    TRY_AGAIN,
    NO_PRINTER_CONNECTED
}
