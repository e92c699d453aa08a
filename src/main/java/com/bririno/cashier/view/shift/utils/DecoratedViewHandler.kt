/*
 * Wraps a DecoratedBarcodeView for continuous camera scanning. The init block configures the view
 * from a scan intent limited to four formats and asks for the camera permission if it is denied.
 * start begins decoding, and each new text plays a beep and goes to the listener. The host
 * activity must forward its resume, pause and key events to onResume, onPause, onKeyUp and
 * onKeyDown. With a null view every call does nothing, and the key handlers return false.
 */
package com.bririno.cashier.view.shift.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.view.KeyEvent
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.util.LinkedList

class DecoratedViewHandler(activity: Activity, decodeView: DecoratedBarcodeView?, private val listener: (String) -> Unit) {
    private var view: DecoratedBarcodeView? = null
    private var lastResult: BarcodeResult? = null
    private val beepManager: BeepManager = BeepManager(activity)
    private val ALLOWED_BARCODE_FORMATS = LinkedList<String>()
    /**
     * The permission result comes back to the activity's onRequestPermissionsResult with this
     * code, and nothing in this class handles it.
     */
    private val REQUEST_CODE: Int = 749

    init {
        ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.QR_CODE.name)
        ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.DATA_MATRIX.name)
        ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.CODE_128.name)
        ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.ITF.name)

        view = decodeView

        // The integrator only builds the intent that carries these settings into the embedded
        // view, and no scan activity is launched.
        with(IntentIntegrator(activity)) {
            setOrientationLocked(true)
            setBeepEnabled(false)
            setPrompt("")
            setBarcodeImageEnabled(true)
            setDesiredBarcodeFormats(ALLOWED_BARCODE_FORMATS)
            view?.initializeFromIntent(createScanIntent())
        }

        if (ActivityCompat
                        .checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CODE)
        }
    }

    fun start() {
        view?.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // Only consecutive repeats are dropped, so scanning A, A, B, A delivers A, B, A.
                if (result?.text == null ||
                        lastResult != null && result.text == lastResult?.text) {
                    // Prevent duplicate scans
                    return
                }

                lastResult = result
                beepManager.playBeepSoundAndVibrate()
                listener(result.text)
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })
    }

    fun onResume() {
        // Clearing lastResult lets the last code be delivered again after the screen resumes.
        lastResult = null
        view?.resume()
    }

    fun onPause() {
        view?.pause()
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return view?.onKeyUp(keyCode, event) ?: false
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return view?.onKeyDown(keyCode, event) ?: false
    }
}
