/*
 * Sends print output to one of two printer back ends, chosen once at construction. isStarPrinter
 * is true when StarSetting has a non-blank portName; otherwise isSunmiPrinter is true when
 * Build.MODEL matches IS_V1 or IS_T1, and the Star check wins in each when-based dispatch. print,
 * printCenter and printRows break content into commit and nextLine steps on the chosen handler and
 * finish with endPrinting. printRows turns GenericLine rows into padded text, decoded Base64
 * images or generated code bitmaps. setup() initializes the chosen handler, destroy() stops
 * sunmiDataHandler, and showOnSecondScreen must run before findSecondScreenView.
 */
package com.jalvovan.handler

import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.jalvovan.CheckPrinterInterface
import com.jalvovan.R
import com.jalvovan.SendPrinterInterface
import com.jalvovan.model.GenericLabel
import com.jalvovan.model.GenericLine
import com.jalvovan.model.LineType
import com.jalvovan.settings.PrinterStatus
import com.jalvovan.star.handler.StarHandler
import com.jalvovan.star.settings.STAR_CHAR_LENGTH
import com.jalvovan.star.settings.STAR_WIDTH
import com.jalvovan.star.settings.StarSetting
import com.jalvovan.sunmi.handler.SunmiHandler
import java.util.Observable
import kotlin.math.roundToInt

class PrinterDataHandler(private val context: Context,
                         private val listener: SendPrinterInterface
): Observable() {

    /**
     * Created on first access, and every access sits in an isStarPrinter branch, so it is never
     * built without a Star port.
     */
    private val starDataHandler: StarHandler by lazy { StarHandler(context, listener) }
    /**
     * Built eagerly; the second-screen methods use it even when a Star port is configured.
     */
    private val sunmiDataHandler:SunmiHandler = SunmiHandler(context, listener)

    /**
     * Evaluated once, so a later StarSetting change does not switch back ends for this instance.
     */
    private val isStarPrinter = StarSetting(context).portName.isNotBlank()
    private val isSunmiPrinter = IS_V1 || IS_T1
    /**
     * Set only by showOnSecondScreen; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presentation: Presentation

    fun setup() {
        if(isStarPrinter) {
            starDataHandler.initPrinter()
        }else if(isSunmiPrinter) {
            sunmiDataHandler.initPrinter()
        }
    }

    fun destroy() {
        // Unbinds only what setup() bound: a configured Star port wins, so the service is not bound.
        if(!isStarPrinter && isSunmiPrinter) sunmiDataHandler.stop()
    }

    /**
     * Column count that formatText pads against; the toast preview, with no printer, gets 60.
     */
    private fun getPrinterRowLength(fontSize: Float) = when {
        isStarPrinter -> STAR_CHAR_LENGTH
        isSunmiPrinter -> sunmiDataHandler.getPrinterLength(fontSize)
        else -> 60
    }

    private fun commit(label: GenericLabel) {
        when  {
            isStarPrinter -> starDataHandler.commit(label.text)
            isSunmiPrinter -> sunmiDataHandler.commit(label)
        }
    }

    /**
     * On IS_V1 models the requested font size is replaced by 24f; the Star path uses only the
     * alignment.
     */
    private fun commit(text: String, fontSize: Float = 32f, alignment: Int = LEFT) {
        when {
            isStarPrinter -> starDataHandler.commit(text, alignment)
            isSunmiPrinter -> sunmiDataHandler.commit(text, if(IS_V1) 24f else fontSize, alignment)
        }
    }

    /**
     * Star images are widened to STAR_WIDTH first; the other path passes the bitmap unchanged.
     */
    private fun commit(bitmap: Bitmap) {
        when {
            isStarPrinter -> starDataHandler.commit(bitmap.centering())
            isSunmiPrinter -> sunmiDataHandler.commit(bitmap)
        }
    }

    private fun nextLine() {
        when {
            isStarPrinter -> starDataHandler.nextLine()
            isSunmiPrinter -> sunmiDataHandler.nextLine()
        }
    }

    /**
     * With neither back end, this NO_PRINTER_CONNECTED report is the only feedback a job produces.
     */
    private fun endPrinting() {
        when {
            isStarPrinter -> starDataHandler.endPrinting()
            isSunmiPrinter -> sunmiDataHandler.endPrinting()
            else -> listener.onCommandSent(PrinterStatus.NO_PRINTER_CONNECTED.name)
        }
    }

    fun printCenter(vararg text: String) {
        print(text, CENTER)
    }

    fun checkStatus(listener: CheckPrinterInterface) {
        when {
            isStarPrinter -> starDataHandler.checkPrinterStatus(listener)
            isSunmiPrinter -> sunmiDataHandler.checkPrinterStatus(listener)
            else -> listener.onPrinterStatus(PrinterStatus.NO_PRINTER_CONNECTED.name)
        }
    }

    fun print(text: String){
        print(arrayOf(text), LEFT)
    }

    /**
     * Each string is committed as its own line followed by nextLine; endPrinting runs once
     * afterwards, even for an empty array.
     */
    private fun print(text: Array<out String>, alignment: Int) {
        text.forEach {
            commit(it, alignment = alignment)
            nextLine()
        }
        endPrinting()
    }

    /**
     * Checks only the model, so it still writes to the LCD when a Star port is configured.
     */
    fun printLCDSunmi(firstLine: String, secondLine: String? = null) {
        if(isSunmiPrinter) sunmiDataHandler.printOnLCD(firstLine, secondLine)
    }

    fun hasSecondScreen() = sunmiDataHandler.getSecondScreen() != null

    /**
     * Does nothing without a second screen; otherwise each call creates a new Presentation and
     * replaces the stored one.
     */
    fun showOnSecondScreen(view: View) {
        if(hasSecondScreen()) {
            presentation = Presentation(context, sunmiDataHandler.getSecondScreen())
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            (view.parent as? ViewGroup)?.removeView(view)
            presentation.setContentView(view)
            presentation.show()
        }
    }

    /**
     * The !! throws if the id is not in the presented layout.
     */
    fun <T : View> findSecondScreenView(id: Int): T {
        return presentation.findViewById<T>(id)!!
    }

    /**
     * With no printer the rows are shown as a toast, then still walked by printLine, whose commits
     * do nothing, before endPrinting reports NO_PRINTER_CONNECTED.
     */
    fun printRows(lines: List<GenericLine>) {
        if (!isSunmiPrinter && !isStarPrinter) {
            printToast(lines)
        }
        lines.forEach(this::printLine)
        endPrinting()
    }

    /**
     * Pads each label using the raw lengths of the labels before it; labels are left unmodified
     * here.
     */
    private fun printToast(lines: List<GenericLine>) {
        with(Toast(context)) {
            duration = Toast.LENGTH_LONG
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            setView((inflater.inflate(R.layout.toast, null) as TextView).apply {
                text = lines.joinToString(separator = "\n") { line ->
                    line.labels
                        .mapIndexed { i, labels ->
                            labels.formatText(
                                line.labels.take(i).sumOf {(it.text?.length) as Int}
                            )
                        }.joinToString("") { it }
                }
            })
            show()
        }
    }

    /**
     * TEXT labels are overwritten with their padded form, so later offsets sum padded lengths. For
     * example, with 32 columns a LEFT "Total" stays 5 long and a following RIGHT "9.99" is padded
     * to 27, filling the row.
     */
    private fun printLine(line: GenericLine) {
        line.labels.forEachIndexed { i, label ->
            when (line.lineType) {
                LineType.IMAGE -> label.text?.toBitmap()?.let{commit(it)}
                LineType.TEXT -> {
                    label.text = label.formatText(line.labels.take(i).sumOf {(it.text?.length) as Int})
                    commit(label)
                }
                else -> label.text?.toCodeBitmap(line.lineType)?.let { commit(it)}
            }
        }
        nextLine()
    }

    /**
     * Trims, then left-pads to a total width. For CENTER, 32 columns and "Hi" give (32+2)/2 = 17,
     * which means 15 spaces, and the preceding length is ignored. RIGHT pads to the columns left
     * after the preceding length, never below 0.
     */
    private fun GenericLabel.formatText(length: Int): String {
        val text = (text as CharSequence).trim().toString()
        val padding = when(alignment) {
            CENTER -> ((getPrinterRowLength(fontSize) + text.length) / 2.0f).roundToInt()
            RIGHT -> (getPrinterRowLength(fontSize) - length).takeIf { it >= 0} ?: 0
            else -> 0
        }
        return text.padStart(padding)
    }

    /**
     * BitmapFactory returns null for undecodable bytes, and printLine then commits nothing.
     */
    private fun String.toBitmap(): Bitmap? {
        val decodedString = Base64.decode(this, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

    /**
     * Null or empty text yields null. DATAMATRIX lines become Data Matrix and other types become
     * QR, encoded at 200 by 200 pixels.
     */
    private fun String?.toCodeBitmap(lineType: LineType): Bitmap? {
        if (this != null && this.isNotEmpty()) {
            val barcodeEncoder = BarcodeEncoder()
            var barcodeFormat: BarcodeFormat? = null
            when (lineType) {
                LineType.DATAMATRIX -> barcodeFormat = BarcodeFormat.DATA_MATRIX
                LineType.IMAGE -> barcodeFormat = BarcodeFormat.QR_CODE
                else -> barcodeFormat = BarcodeFormat.QR_CODE
            }
            return Bitmap.createScaledBitmap(barcodeEncoder.encodeBitmap(this, barcodeFormat, 200, 200), 200, 200, true)
        }
        return null
    }

    /**
     * Draws onto a transparent STAR_WIDTH-wide canvas at offset (STAR_WIDTH - width) / 2, so
     * narrower images are centered and wider ones are cropped equally on both sides.
     */
    private fun Bitmap.centering(): Bitmap {
        val bitmap = Bitmap.createBitmap(STAR_WIDTH, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawBitmap(this, (STAR_WIDTH - width) / 2f, 0f, null)
        return bitmap
    }


    /**
     * Alignment codes passed to the handlers; formatText gives any other value no padding.
     */
    companion object {
        const val LEFT = 0
        const val CENTER = 1
        const val RIGHT = 2

        /**
         * Exact, case-sensitive Build.MODEL matches; IS_V1 also forces the 24f text size in
         * commit.
         */
        val IS_V1 =  "V1s-G" == Build.MODEL || "V2_PRO" == Build.MODEL

        val IS_T1 =  "T1mini-G" == Build.MODEL || "T2mini" == Build.MODEL || "T2" == Build.MODEL

    }
}
