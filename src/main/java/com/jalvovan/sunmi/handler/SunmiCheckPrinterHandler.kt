/*
 * Reports printer status to a CheckPrinterInterface listener. checkPrinterStatus reports
 * SUCCESSFUL at once, without calling the service. The callback object maps a run result to
 * SUCCESSFUL or NO_PRINTER_CONNECTED.
 */
package com.jalvovan.sunmi.handler

import com.jalvovan.CheckPrinterInterface
import com.jalvovan.settings.PrinterStatus
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

class SunmiCheckPrinterHandler(
    private val woyouService: IWoyouService?,
    private val listener : CheckPrinterInterface
){
    private var printerCallback: ICallback = object : ICallback.Stub() {
        override fun onRunResult(success: Boolean) {
            if (success) {
                listener.onPrinterStatus(PrinterStatus.SUCCESSFUL.name)
            } else {
                listener.onPrinterStatus(PrinterStatus.NO_PRINTER_CONNECTED.name)
            }
        }

        override fun onReturnString(value: String) {}
        override fun onRaiseException(code: Int, msg: String) {
            // The status passed on is the service's message text, not its numeric code.
            listener.onPrinterStatus(msg)
        }
    }

    fun checkPrinterStatus() {
        listener.onPrinterStatus(PrinterStatus.SUCCESSFUL.name)
    }
}
