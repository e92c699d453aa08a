/*
 * Drives the Sunmi built-in printer through the woyou AIDL service. initPrinter starts and binds
 * the service. Once connected, the service is initialised and the listener is told it is ready.
 * The commit overloads, nextLine and endPrinting then queue text, bitmaps and raw style bytes, and
 * all of them share one callback that forwards raised errors to the listener. stop unbinds.
 */
package com.jalvovan.sunmi.handler

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.IBinder
import android.view.Display
import com.jalvovan.CheckPrinterInterface
import com.jalvovan.SendPrinterInterface
import com.jalvovan.model.GenericLabel
import com.jalvovan.settings.PrinterStatus
import com.jalvovan.sunmi.ScreenManager
import com.jalvovan.sunmi.settings.SUNMI_CHAR_LENGTH_58
import com.jalvovan.sunmi.settings.SUNMI_CHAR_LENGTH_80
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService
import kotlin.math.roundToInt

class SunmiHandler(private val context : Context, private val listener : SendPrinterInterface) {
    /**
     * Null until onServiceConnected runs, and the public print calls skip their work while it is
     * null.
     */
    private var woyouService: IWoyouService? = null

    private val connService: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            woyouService = IWoyouService.Stub.asInterface(service)
            // The printer is initialised before the listener hears of the connection, so the
            // listener can start printing straight away.
            woyouService?.printerInit(printerCallback)
            listener.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Run results and returned strings are ignored; only the messages of raised exceptions reach
     * the listener.
     */
    private var printerCallback: ICallback = object : ICallback.Stub() {
        override fun onRunResult(success: Boolean) {
        }

        override fun onReturnString(value: String) {}
        override fun onRaiseException(code: Int, msg: String) {
            listener.onCommandSent(msg)
        }
    }

    fun initPrinter() {
        val intent = Intent()
        intent.setPackage("woyou.aidlservice.jiuiv5")
        intent.action = "woyou.aidlservice.jiuiv5.IWoyouService"
        context.startService(intent)
        context.bindService(intent, connService, Context.BIND_AUTO_CREATE)
        // ScreenManager gets the context here, which getSecondScreen depends on.
        ScreenManager.instance().init(context)
    }

    fun commit(label : GenericLabel) {
        woyouService?.apply {
            setFontSize(label.fontSize, printerCallback)
            setBold(this, label.isBold)
            setUnderline(this, label.isUnderline)
            // Alignment here is fixed at 0, while the other overloads default to 1.
            setAlignment(0, printerCallback)
            printText(label.text, printerCallback)
        }
    }

    fun commit(text: String, fontSize: Float = 32f, alignment: Int = 1) {
        woyouService?.apply {
            setFontSize(fontSize, printerCallback)
            setAlignment(alignment, printerCallback)
            printText(text, printerCallback)
        }
    }

    fun commit(bitmap: Bitmap, alignment: Int = 1) {
        woyouService?.apply {
            setAlignment(alignment, printerCallback)
            printBitmap(bitmap, printerCallback)
        }
    }

    fun getPrinterLength(fontSize: Float): Int {
        // Takes the model text after its first dash, so "T1mini-80" gives "80" and
        // SUNMI_CHAR_LENGTH_80. A model with no dash is matched whole, and a missing or unknown
        // model falls back to the 58 value.
        val indexOf = woyouService?.printerModal?.substringAfter("-")?.trim()
        val result = when (indexOf) {
            "58" -> SUNMI_CHAR_LENGTH_58
            "K1" -> SUNMI_CHAR_LENGTH_58
            "80" -> SUNMI_CHAR_LENGTH_80
            "T2" -> SUNMI_CHAR_LENGTH_58
            "GPIOINT" -> SUNMI_CHAR_LENGTH_80
            "mini-80" -> SUNMI_CHAR_LENGTH_58
            else -> SUNMI_CHAR_LENGTH_58
        }
        // Divides the character count by the font size and rounds. A fontSize of 0 gives infinity,
        // which roundToInt turns into Int.MAX_VALUE when the count is positive.
        return (result / fontSize).roundToInt()
    }

    private fun setBold(woyouService: IWoyouService, isBold: Boolean) {
        // ESC E n: ONE turns bold on, ZERO turns it off.
        sendRAW(woyouService, ESC, 0x45.toByte(), if (isBold) ONE else ZERO)
    }

    private fun setUnderline(woyouService: IWoyouService, isUnderline: Boolean) {
        // ESC - n: ONE turns underline on, ZERO turns it off.
        sendRAW(woyouService, ESC, 0x2D.toByte(), if (isUnderline) ONE else ZERO)
    }

    private fun sendRAW(woyouService: IWoyouService, vararg   code: Byte) {
        woyouService.sendRAWData(code, printerCallback)
    }

    fun nextLine() {
        woyouService?.lineWrap(1, printerCallback)
    }

    fun printOnLCD(firstLine : String, secondLine : String?) {
        // With a second line, both lines go to the double-line call; otherwise only the first line
        // is sent.
        secondLine?.let {
            woyouService?.sendLCDDoubleString(firstLine, it, null)
        } ?: woyouService?.sendLCDString(firstLine, null)
    }

    fun getSecondScreen(): Display? {
        return ScreenManager.instance().getPresentationDisplays()
    }

    fun endPrinting() {
        woyouService?.let {
            // Feeds three lines, then cuts paper on models containing T1mini-80 or T2 and commits
            // the buffer on the others. A null model does neither.
            it.lineWrap(3, printerCallback)
            it.printerModal?.let { modal ->
                when {
                    modal.contains("T1mini-80") || modal.contains("T2") -> it.cutPaper(printerCallback)
                    else-> it.commitPrinterBuffer()
                }
            }
        }
        // This runs outside the null check, so SUCCESSFUL is reported even when no service is
        // bound.
        listener.onCommandSent(PrinterStatus.SUCCESSFUL.name)
    }

    fun checkPrinterStatus(listener: CheckPrinterInterface) {
        SunmiCheckPrinterHandler(woyouService, listener).checkPrinterStatus()
    }

    fun stop(){
        // Unbinding a connection that was never bound throws IllegalArgumentException, so stop
        // must follow initPrinter.
        context.unbindService(connService)
    }

    companion object {
        private const val ESC : Byte = 0x1B
        private const val ONE : Byte = 0x01
        private const val ZERO : Byte = 0x00
    }
}
