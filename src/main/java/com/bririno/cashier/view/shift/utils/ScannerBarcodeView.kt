package com.bririno.cashier.view.shift.utils

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.journeyapps.barcodescanner.BarcodeView

/**
 * Camera preview of the shift scanner (layout shift_barcode_scanner, set on the
 * DecoratedBarcodeView through zxing_scanner_layout): the framing rectangle can take separate
 * horizontal and vertical margin fractions and be shifted by an offset in pixels.
 */
class ScannerBarcodeView(context: Context, attrs: AttributeSet?) : BarcodeView(context, attrs) {

    private var horizontalMargin: Double? = null
    private var verticalMargin: Double? = null
    private var offsetX = 0
    private var offsetY = 0

    fun setMargins(horizontal: Double, vertical: Double) {
        horizontalMargin = horizontal
        verticalMargin = vertical
    }

    fun setFramingOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
    }

    override fun calculateFramingRect(container: Rect, surface: Rect): Rect {
        val horizontal = horizontalMargin
        val vertical = verticalMargin
        val rect = if (horizontal != null && vertical != null) {
            Rect(container).apply {
                intersect(surface)
                inset((width() * horizontal).toInt(), (height() * vertical).toInt())
            }
        } else {
            super.calculateFramingRect(container, surface)
        }
        rect.offset(offsetX, offsetY)
        return rect
    }
}

/**
 * Separate horizontal and vertical margins; only a ScannerBarcodeView takes them.
 */
fun BarcodeView.setMarginFraction(horizontal: Double, vertical: Double) {
    (this as? ScannerBarcodeView)?.setMargins(horizontal, vertical)
}

/**
 * Shifts the framing rectangle; only a ScannerBarcodeView takes it.
 */
fun BarcodeView.setOffset(x: Int, y: Int) {
    (this as? ScannerBarcodeView)?.setFramingOffset(x, y)
}
