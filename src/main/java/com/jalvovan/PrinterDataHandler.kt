/*
 * Builds Star printer command bytes for three kinds of receipt and sends them on background
 * AsyncTasks, and also searches for Bluetooth printers. Each public print method resets the shared
 * builder through initBuilder, appends text rows and centred bitmaps through the private helpers,
 * then finishes with getBuilderCommands and hands the bytes to a new SendCommands task. Because
 * every print reuses the one builder field, prints are meant to run one after another. Results
 * come back on the main thread through commandListener and searchListener, and are dropped when
 * the matching listener is null.
 */
package com.jalvovan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.text.format.DateFormat
import com.jalvovan.PrinterSetting.Companion.DATA_FORMAT
import com.jalvovan.PrinterSetting.Companion.DATA_MATRIX_SIZE
import com.jalvovan.PrinterSetting.Companion.HALF_SIZE_PAPER
import com.jalvovan.PrinterSetting.Companion.PAPER_SIZE
import com.jalvovan.PrinterSetting.Companion.TYPE_BLUETOOTH
import com.jalvovan.model.ShiftPrinterData
import com.jalvovan.model.TicketTemplatePlaceholder
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import java.nio.charset.Charset
import java.util.Calendar

class PrinterDataHandler(private val context: Context) {

    var commandListener: SendPrinterInterface? = null
    /**
     * Called only when a search returns at least one printer.
     */
    var searchListener: SearchPrinterInterface? = null
    /**
     * Each print call gets a fresh builder from initBuilder first and runs getBuilderCommands
     * last.
     */
    private var builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.EscPosMobile)
    private val CENTER = ICommandBuilder.AlignmentPosition.Center
    /**
     * Set by printShiftData before any amount row is built; createShiftAmountDataRow reads it, so
     * reaching that helper first would throw for an uninitialized property.
     */
    private lateinit var currency: String

    /**
     * Replaces the previous builder so no commands from an earlier print carry over, then opens a
     * document with the UTF-8 code page, the Italian international set, zero character spacing and
     * one line feed.
     */
    private fun initBuilder() {
        // Initialize the builder
        builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.EscPosMobile)
        builder.beginDocument()
        builder.appendCodePage(ICommandBuilder.CodePageType.UTF8)
        builder.appendInternational(ICommandBuilder.InternationalType.Italy)
        builder.appendCharacterSpace(0)
        builder.appendLineFeed(1)
    }

    /**
     * Closes the document with a feed and a full cut and returns the collected bytes.
     */
    private fun getBuilderCommands(): ByteArray {
        // Finalize commands and ask for command list
        builder.appendLineFeed(1)
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.FullCutWithFeed)
        builder.endDocument()
        return builder.commands
    }

    /**
     * Sends the text as raw UTF-8 bytes with no alignment or other formatting commands.
     */
    fun printPaymentData(pasteText: String) {
        initBuilder()
        builder.append(pasteText.toByteArray(Charset.forName("UTF-8")))
        SendCommands().execute(getBuilderCommands())
    }

    /**
     * Centre alignment is set once and holds for every line below; any template entry, bitmap or
     * ticket number that is null is skipped, so the ticket gets shorter instead of failing.
     */
    fun printLostTicket(shiftData: ShiftPrinterData) {
        initBuilder()
        builder.appendAlignment(CENTER)
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.HEADER_1))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.HEADER_2))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.HEADER_3))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.HEADER_4))
        createDataMatrixBitmap(shiftData.ticketDataMatrixBitmap)
        createTextLine(shiftData.ticketNumber)
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.ADVISE_1))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.ADVISE_2))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.ADVISE_3))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.ADVISE_4))
        createTextLine(shiftData.ticketTemplateMap?.get(TicketTemplatePlaceholder.ADVISE_5))
        createLogoBitmap(shiftData.logoBitmap)
        SendCommands().execute(getBuilderCommands())
    }

    fun printShiftData(shiftData: ShiftPrinterData) {
        initBuilder()
        // The hh pattern gives a 12-hour clock, so 14:05 prints as 02:05.
        val formattedDate = DateFormat.format(DATA_FORMAT, Calendar.getInstance().time).toString()
        createShiftDataRow("Current Time", formattedDate)
        builder.appendLineFeed(2)
        createShiftDataRow("Shift ID", shiftData.shiftId)
        createShiftDataRow("Device ID", shiftData.deviceId)
        createShiftDataRow("Operator ID", shiftData.username)
        builder.appendLineFeed(2)
        createShiftDataRow("Start date time", shiftData.open)
        createShiftDataRow("End date time", shiftData.close)
        builder.appendLineFeed(2)
        createShiftDataRow("Status", shiftData.status)
        currency = shiftData.currency
        // Each amount row prints as two rows: the title with its count, then the currency with its
        // money value.
        createShiftAmountDataRow("Nr of Transient ticket paid", shiftData.transientPaid,
            shiftData.transientCollected)
        createShiftAmountDataRow("Nr of Voucher used", shiftData.voucherUsed, shiftData.totalDiscounted)
        createShiftAmountDataRow("Nr of Cash Payments", shiftData.nrCashPayment, shiftData.cashCollected)
        createShiftAmountDataRow("Nr of EFT Payments", shiftData.nrCCPayment, shiftData.ccCollected)
        builder.appendLineFeed(2)
        createShiftDataRow("Total " + shiftData.currency, shiftData.totalCollected)
        SendCommands().execute(getBuilderCommands())
    }

    /**
     * A null message appends nothing, not even the line feed.
     */
    private fun createTextLine(message: String?) {
        message?.let {
            builder.append(it.toByteArray(Charset.forName("UTF-8")))
            builder.appendLineFeed(1)
        }
    }

    private fun createDataMatrixBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            builder.appendLineFeed(1)
            // Scales to a DATA_MATRIX_SIZE square without filtering, whatever the input size.
            val scaledBitmap = Bitmap.createScaledBitmap(it, DATA_MATRIX_SIZE, DATA_MATRIX_SIZE, false)
            centeringBitmap(scaledBitmap)
        }
    }

    private fun createLogoBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            builder.appendLineFeed(1)
            centeringBitmap(it)
        }
    }

    /**
     * Draws the bitmap on a PAPER_SIZE-wide canvas with its centre at HALF_SIZE_PAPER; for the
     * 100-pixel data matrix the left edge lands at 288 - 50 = 238, while a 600-pixel-wide image
     * gets offset -12 and is clipped on both sides.
     */
    private fun centeringBitmap(bitmap: Bitmap) {
        val paymentBitmap = Bitmap.createBitmap(PAPER_SIZE, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(paymentBitmap)
        canvas.drawBitmap(bitmap, HALF_SIZE_PAPER - bitmap.width/2, 0f, null)
        builder.appendBitmap(paymentBitmap, false)
        builder.appendLineFeed(1)
    }

    private fun createShiftAmountDataRow(title: String, message: String?, amount: String?) {
        createShiftDataRow(title, message)
        createShiftDataRow(currency, amount)
    }

    private fun createShiftDataRow(title: String, message: String?) {
        // Title goes left-aligned and value right-aligned; a null value prints as "---".
        builder.appendAlignment(title.toByteArray(), ICommandBuilder.AlignmentPosition.Left)
        builder.appendAlignment((message?: "---").toByteArray(), ICommandBuilder.AlignmentPosition.Right)
    }

    fun searchPrinter() {
        SearchPrinter().execute()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class SearchPrinter : AsyncTask<Void, Void, List<PortInfo>>() {
        override fun doInBackground(vararg params: Void?): List<PortInfo>? {
            return try {
                // A StarIOPortException gives an empty list, which onPostExecute treats like
                // finding nothing.
                StarIOPort.searchPrinter(TYPE_BLUETOOTH, context)
            } catch (e: StarIOPortException) {
                ArrayList()
            }

        }

        override fun onPostExecute(result: List<PortInfo>) {
            super.onPostExecute(result)
            if(result.isNotEmpty())
                searchListener?.onPrintersAppears(result)
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class SendCommands : AsyncTask<ByteArray, Void, String>() {

        private val portSettings: String = "mini"
        /**
         * Used both when opening the port and as the end-of-checked-block timeout.
         */
        private val timeout = 5000
        private val successful = "Successful!"
        private val offline = "Printer is offline."
        private val tryAgain = "Please try again."

        override fun doInBackground(vararg params: ByteArray): String {
            var port: StarIOPort? = null
            try {
                // Reads the port name from preferences on every send, so a newly saved printer is
                // used by the next print.
                port = StarIOPort.getPort(PrinterSetting(context).portName, portSettings, timeout, context)
                port.beginCheckedBlock()
                port.writePort(params[0], 0, params[0].size)
                port.setEndCheckedBlockTimeoutMillis(timeout)
                // Because writing happens inside a checked block, reaching this return means
                // endCheckedBlock did not throw.
                port.endCheckedBlock()
                return successful
            } catch (e: StarIOPortException) {
                // Two known exception messages map to short user-facing texts; any other message
                // is passed through as it is, or as "null" if there is none.
                return when (e.message) {
                    "read failed, socket might closed or timeout, read ret: -1" ->
                        offline
                    "Firmware check failed" ->
                        tryAgain
                    else ->
                        e.message.toString()
                }
            } finally {
                if (port != null) {
                    try {
                        // A failure here is ignored, so it cannot replace the result already
                        // returned.
                        StarIOPort.releasePort(port)
                    } catch (e: StarIOPortException) {
                    }
                }
            }

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            commandListener?.onCommandSent(result)
        }
    }
}
