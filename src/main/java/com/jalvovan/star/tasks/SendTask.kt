/*
 * Writes one prepared byte command to the saved Star printer port on a background thread and hands
 * the outcome string to the listener on the main thread. The port name comes from StarSetting. The
 * outcome is a PrinterStatus name, or the exception message for port errors it does not recognise.
 */
package com.jalvovan.star.tasks

import android.content.Context
import android.os.AsyncTask
import com.jalvovan.settings.PrinterStatus
import com.jalvovan.star.settings.PORT
import com.jalvovan.star.settings.StarSetting
import com.jalvovan.star.settings.TIMEOUT
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import java.lang.ref.WeakReference

class SendTask(private val context: WeakReference<Context>, private val listener: SendStarPrinterInterface) :
    AsyncTask<ByteArray, Void?, String>() {
    constructor(context: Context, listener: SendStarPrinterInterface) : this(
        WeakReference(context),
        listener
    )

    override fun doInBackground(vararg params: ByteArray):String {
        return try {
            val starPortSetting: StarSetting? = context.get()?.let { StarSetting(it) }
            // A saved name that is empty or only whitespace skips the port and yields
            // NO_PRINTER_SAVED, and StarSetting's empty default lands here.
            if (starPortSetting?.portName?.isBlank() != true) {
                val port = StarIOPort.getPort(
                    starPortSetting?.portName,
                    PORT,
                    TIMEOUT,
                    context.get()
                )
                try {
                    // Only params[0] is written, and the write sits between beginCheckedBlock and
                    // endCheckedBlock with a 5000 ms limit on the end step.
                    port.beginCheckedBlock()
                    port.writePort(params[0], 0, params[0].size)
                    port.setEndCheckedBlockTimeoutMillis(5000)
                    port.endCheckedBlock()
                } finally {
                    // Releasing in finally frees the port even when a write fails, before the
                    // exception reaches the catch below.
                    StarIOPort.releasePort(port)
                }
                PrinterStatus.SUCCESSFUL.name
            } else {
                PrinterStatus.NO_PRINTER_SAVED.name
            }
        } catch (e: StarIOPortException) {
            // Two known messages map to statuses and any other message passes through as it is. A
            // null message becomes the text "null".
            when (e.message) {
                "Firmware check failed" -> {
                    PrinterStatus.TRY_AGAIN.name
                }
                "read failed, socket might closed or timeout, read ret: -1" -> {
                    PrinterStatus.OFFLINE.name
                }
                else -> e.message.toString()
            }
        }
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        listener.onCommandSent(result)
    }
}
