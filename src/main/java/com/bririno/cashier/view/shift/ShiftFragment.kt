/*
 * Shift screen of the cashier app: it gathers a ticket code from a camera barcode view, a Sunmi
 * scanner on "L2" devices, a trigger scanner, or keystrokes buffered in badgeId, and passes it to
 * invoke, which pushes a PaymentFragment. The buttons send pause, logout, shift info, lost-ticket
 * and reprint requests to ShiftPresenter. Pause, logout and shift info first go through a login
 * dialog. The presenter answers through the ShiftContract.View callbacks. Setup runs in
 * onActivityCreated, where the prepaid time from the arguments is stored before the scanner and
 * buttons read it. A nonzero prepaid time turns the screen into scan-only mode.
 */
package com.bririno.cashier.view.shift

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jalleria.TrigerKey

import com.bririno.cashier.presenter.shift.ShiftContract
import com.bririno.cashier.presenter.shift.ShiftPresenter
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.LoginDialog
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.cashier.view.printer.getPrinterMessage
import com.bririno.cashier.view.shift.manualticket.ManualTicketFragment
import com.bririno.cashier.view.shift.prepaid.PrePaidTicketFragment
import com.bririno.cashier.view.shift.service.BCScannerClientService
import com.bririno.cashier.view.shift.utils.CountDownTimer
import com.bririno.cashier.view.shift.utils.DecoratedViewHandler
import com.bririno.cashier.view.shift.utils.decodeKey
import com.bririno.cashier.view.shift.utils.SunmiScanner
import com.bririno.cashier.view.shift.utils.setMarginFraction
import com.bririno.cashier.view.shift.utils.setOffset
import com.bririno.cashier.view.shift.utils.TriggerUtil
import com.bririno.janus.ApplicationContext
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.model.ParkingTreeNode
import com.bririno.janus.model.User
import com.faac.jms.R
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.jalvovan.SendPrinterInterface
import com.jalvovan.handler.PrinterDataHandler
import com.jalvovan.settings.PrinterStatus
import com.talvolia.scanner.led.LEDControl
import com.talvolia.scanner.util.BCDataFormat
import com.talvolia.scanner.util.BeepUtil

/**
 * Implementing (String) -> Unit lets the fragment itself be handed to SunmiScanner and
 * DecoratedViewHandler as the callback that receives a decoded code.
 */
class ShiftFragment
    : BaseFragment(), ShiftContract.View, (String) -> Unit, SendPrinterInterface, View.OnClickListener {

    // Whether the scanner button has started a scan; it is flipped in onClick and reset to false
    // after a result and in onPause.
    private var scanning = false
    private val sunmiScanner = SunmiScanner(this)
    // Set only in setScanner when the camera is usable; while null, key events fall through to the
    // base fragment.
    private var barcodeHandler: DecoratedViewHandler? = null
    // Created in onResume and cleared in onPause, so it is null while the fragment is not resumed.
    private var triggerUtil: TriggerUtil? = null
    private var hasCamera: Boolean = false

    // Characters gathered from key events until the countdown fires.
    private var badgeId: String = ""

    // onKeyDown restarts this countdown on every key; on expiry a nonempty buffer is sent as one
    // scan and cleared, so keys 1, 2, 3 typed quickly become invoke("123").
    private val countDownTimer = CountDownTimer {
        if (!badgeId.isEmpty()) {
            invoke(badgeId)
            badgeId = ""
        }
    }

    // Lazy, so arguments and context are read on first use after attach; the !! throws if the
    // fragment was given no arguments.
    internal val presenter: ShiftPresenter
            by lazy { ShiftPresenter(this, arguments!!, ParkingTreeNode.getCurrencyCode(context)) }

    // Built once and shown again each time onCommandSent reports no connected printer; OK shows
    // the loader and asks the presenter for a printer search.
    private val printerNotSavedDialog: GenericDialogOkCancel by lazy {
        val dialogCancel = GenericDialogOkCancel(activity, LocalizationManager.getLocalizedValue(activity, R.string.configured_printer))
        dialogCancel.setOkButton {
            showLoaderView()
            dialogCancel.dismiss()
            presenter.getSearchPrinter()
        }
        dialogCancel
    }

    // Built again each time the view is, so a printer chosen in the meantime (the printer search
    // this screen opens) is the one used.
    private lateinit var printerDataHandler: PrinterDataHandler

    // The result is stored in the presenter and read back into the PaymentFragment arguments,
    // together with the prepaid time, before both are reset to zero and null.
    override fun invoke(result: String) {
        presenter.setResult(result)
        val fragment = PaymentFragment()
        val args = Bundle()
        args.putString("result", presenter.getResult())
        args.putLong("prePaidTime", presenter.getPrePaidTime())
        fragment.arguments = args
        // Must be checked before setPrePaidTime(0) below, after which the test would always be
        // false; in prepaid mode the activity's removeFragment runs before the payment screen is
        // pushed.
        if (presenter.getPrePaidTime() > 0) {
            cashierActivity?.removeFragment()
        }
        presenter.setPrePaidTime(0)
        presenter.setResult(null)
        cashierActivity?.pushFragment(fragment)
        scanning = false
    }

    // True only when a positive prepaid time is set in the presenter; the scanner layout, button
    // visibility and goBack all branch on it.
    private fun scanForPrePaid(): Boolean {
        return presenter.getPrePaidTime() > 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The camera counts only when the hardware feature exists and Utils.avoidToUseCamera()
        // returns false.
        this.hasCamera = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true
                && !Utils.avoidToUseCamera()
        // Devices that are not tablets are locked to portrait, and so is the case where the
        // context is null.
        if (context == null || context?.resources?.getBoolean(R.bool.isTablet) != true) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return inflater.inflate(R.layout.shift_fragment, container, false)
    }

    // Detaching and reattaching rebuilds the view so the layout for the new orientation is used;
    // onDestroyView runs on the way and destroys the current printer handler.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val ft = cashierActivity.supportFragmentManager.beginTransaction()
        ft.detach(this).attach(this).commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCanGoBack(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also shows the status bar again, which onActivityCreated hid.
        printerDataHandler.destroy()

        val statusBar = activity?.findViewById<RelativeLayout>(R.id.status_bar)
        statusBar?.visibility = View.VISIBLE
    }

    private fun setScanner() {
        // With a camera, the container for the hardware scanner hint is hidden and the camera view
        // is started; without one, the camera view is hidden and barcodeHandler stays null.
        if (hasCamera) {
            requireView().findViewById<LinearLayout>(R.id.scanner_container)!!.visibility = View.GONE
            barcodeHandler = DecoratedViewHandler(activity!!, requireView().findViewById(R.id.zxing_barcode_scanner), this)

            // In landscape the scan frame gets margin fractions 0.2 and 0.15. The negative offset
            // is applied only outside prepaid mode, by the printer button size and double padding,
            // each falling back to 0 if it can't be read.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                        ?.barcodeView?.setMarginFraction(0.2, 0.15)

                if (!scanForPrePaid()) {
                    requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                            ?.barcodeView
                            ?.setOffset(
                                    -(context?.resources?.getDimensionPixelSize(R.dimen.printer_size_button) ?: 0),
                                    -(context?.resources?.getDimensionPixelSize(R.dimen.double_padding) ?: 0))
                }
            }

            barcodeHandler?.start()
        } else {
            requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)!!.visibility = View.GONE
        }

    }


    override fun getDateFormat(): String {
        return ApplicationContext.getDateTimeFormat()
    }

    // In prepaid mode back pops the stack; otherwise back asks for a login to pause the shift
    // instead of leaving.
    override fun goBack() {
        if (scanForPrePaid()) {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            pause()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.info_button -> showLoginDialog(R.string.login_login, { presenter.getShift(it) })
            R.id.pause_button -> pause()
            R.id.logout_button -> doLogout()
            R.id.print_button -> {
                showLoaderView()
                if (activity != null) {
                    presenter.printLastReceipt()
                }
            }
            R.id.lost_ticket_button -> {
                showLoaderView()
                presenter.getLostTicket()
            }
            R.id.prepaid_ticket_button -> {
                openPrePaidFragment()
            }
            R.id.manual_ticket_button -> {
                openManualTicketFragment()
            }
            R.id.scanner_button -> {
                // On "L2" devices the Sunmi scanner is launched with the current state; elsewhere
                // the trigger is started or stopped only while BCScannerClientService is open, yet
                // scanning flips on every press either way.
                if ("L2" == Build.DEVICE) {
                    sunmiScanner.launchScanner(scanning)
                } else {
                    if (BCScannerClientService.isOpenService()) {
                        if (scanning) {
                            triggerUtil?.stopTrigger()
                        } else {
                            triggerUtil?.startTrigger()
                        }
                    }

                }
                scanning = !scanning
            }
        }
    }

    // Writes the prepaid time into this fragment's own arguments and hands the same Bundle object
    // to the new fragment, so both share it.
    private fun openPrePaidFragment() {
        showLoaderView()
        val fragment = PrePaidTicketFragment()
        arguments?.putLong("prePaidTime", presenter.getPrePaidTime())
        fragment.arguments = this.arguments
        cashierActivity.pushFragment(fragment)
    }

    private fun openManualTicketFragment() {
        showLoaderView()
        // The shift details come from the arguments under the ShiftDetailsDTO simple class name,
        // and are null when that key is absent.
        cashierActivity.pushFragment(
                ManualTicketFragment(), arguments?.getSerializable(ShiftDetailsDTO::class.java.simpleName) as ShiftDetailsDTO?)
    }

    // Every label is set from LocalizationManager and not from the layout. The casts to TextView
    // for info, pause and logout leave those labels unset if the views are of another type.
    private fun setupButtons() {
        requireView().findViewById<TextView>(R.id.text_view_suggestions)
                ?.text = LocalizationManager.getLocalizedValue(activity, R.string.shift_usb_suggestions)

        requireView().findViewById<View>(R.id.info_button).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.info_button) as? TextView)
                ?.text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_info_button)

        requireView().findViewById<View>(R.id.pause_button).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.pause_button) as? TextView)
                ?.text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_pause_button)

        requireView().findViewById<View>(R.id.logout_button).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.logout_button) as? TextView)
                ?.text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_logout_button)

        requireView().findViewById<TextView>(R.id.lost_ticket_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.lost_ticket_button)
                .text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_lostTicket_button)

        requireView().findViewById<TextView>(R.id.prepaid_ticket_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.prepaid_ticket_button)
                .text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_prePaid_button)

        requireView().findViewById<TextView>(R.id.manual_ticket_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.manual_ticket_button)
                .text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_manualTicket_button)

        requireView().findViewById<TextView>(R.id.print_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.print_button)
                .text = LocalizationManager.getLocalizedValue(activity, R.string.cashier_printLastReceipt_button)

        requireView().findViewById<Button>(R.id.scanner_button).setOnClickListener(this)

        // Prepaid mode hides every action button and both scroll containers, so only the scanner
        // is left.
        if (scanForPrePaid()) {
            hideInView(requireView(), R.id.print_button)
            hideInView(requireView(), R.id.lost_ticket_button)
            hideInView(requireView(), R.id.prepaid_ticket_button)
            hideInView(requireView(), R.id.manual_ticket_button)
            hideInView(requireView(), R.id.info_button)
            hideInView(requireView(), R.id.pause_button)
            hideInView(requireView(), R.id.logout_button)
            hideInView(requireView(), R.id.scroll_container)
            hideInView(requireView(), R.id.horizontal_scroll_container)
        }
    }

    private fun pause() {
        showLoginDialog(R.string.shift_pause, { presenter.pause(it) })
    }

    // The second argument is true only when the entered username is not empty and equals the
    // logged-in user's username.
    private fun doLogout() {
        showLoginDialog(R.string.cashier_logout, {
            presenter.logout(it, !TextUtils.isEmpty(it.username) && it.username == User.getInstance().username)
        })
    }

    // Does nothing while detached; on OK the device shift id is put into the request before the
    // callback runs, then the dialog closes.
    private fun showLoginDialog(@StringRes title: Int, onOkListener: (AuthenticationShiftRequest) -> Unit) {
        if (activity != null) {
            val dialog = LoginDialog(activity!!, title, true)
            dialog.setOkClickListener {
                dialog.authenticationRequest.shiftId = Utils.getDeviceShiftId(activity)
                onOkListener(dialog.authenticationRequest)
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    // A null fragment finishes the whole activity; any other fragment is pushed on top.
    override fun onSuccess(fragment: Fragment?) {
        hideLoaderView()
        if (fragment == null) {
            activity?.finish()
        } else {
            cashierActivity?.pushFragment(fragment)
        }
    }

    override fun onError(errorCode: Int) {
        hideLoaderView()
        showError(errorCode)
    }

    override fun onError(errorCode: String) {
        hideLoaderView()
        showError(errorCode)
    }

    // The error is turned into text with the current context, which may be null while detached.
    override fun onError(message: ErrorDetails) {
        hideLoaderView()
        showError(message.getMessageFromCode(context))
    }

    override fun showPrinterMessage(message: String) {
        // Null when detached; showMessage is called with it anyway.
        val printerMessage = context?.let { message.getPrinterMessage(it) }
        showMessage(R.string.printer_title_dialog, printerMessage)
    }

    override fun showNoReceiptAvailable() {
        showMessage(R.string.printer_title_dialog, getLocalizedString(R.string.printer_noReceiptAvailable))
    }

    override fun showLoader(show: Boolean) {
        if (show) {
            showLoaderView()
        } else {
            hideLoaderView()
        }
    }

    // Values are keyed by string resource id. The shift_status entry holds another resource id as
    // text, parsed with toInt and looked up again; a missing entry gives 0.
    override fun populateInfo(strings: Map<Int, String>) {
        requireView().findViewById<TextViewCustom>(R.id.user_name).text = User.getInstance().username
        requireView().findViewById<TextViewCustom>(R.id.device_id).text = strings[R.string.shiftDetails_deviceId]
        requireView().findViewById<TextViewCustom>(R.id.shift_id).text = strings[R.string.shiftDetails_shiftId]
        requireView().findViewById<TextViewCustom>(R.id.time_label).text = LocalizationManager
                .getLocalizedValue(activity, strings[R.string.shift_status]?.toInt() ?: 0)
        requireView().findViewById<TextViewCustom>(R.id.time).text = strings[R.string.shiftDetails_startDateTime]
    }

    // The status bar stays hidden while this screen is shown.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val statusBar = activity?.findViewById<RelativeLayout>(R.id.status_bar)
        statusBar?.visibility = View.GONE

        // getLong gives 0 for a missing key, and a 0 value leaves the presenter's prepaid time
        // untouched; this must run before start, setScanner and setupButtons, which read
        // scanForPrePaid.
        if (arguments != null) {
            val prePaidTime = arguments!!.getLong("prePaidTime")
            if (prePaidTime != 0L) {
                presenter.setPrePaidTime(prePaidTime)
            }
        }

        presenter.start()
        setScanner()
        setupButtons()
        // Created last and again after each view rebuild; onDestroyView frees it.
        printerDataHandler = PrinterDataHandler(context!!, this)
        printerDataHandler.setup()
    }

    // Expects a ByteArray, so any other type fails the cast. It gives LED, beep and 100 ms
    // vibration feedback, decodes the bytes as UTF-8 and stops both trigger mechanisms before the
    // code goes to invoke.
    fun manageScan(result: Any) {
        LEDControl.getInstance(activity).scanCompleteLedOn()
        BeepUtil.getInstance(activity).beep(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE)
        BeepUtil.getInstance(activity).vibrator(100, 100)
        val stringResult = BCDataFormat.bytesToString(result as ByteArray, "UTF-8")
        TrigerKey.getInstance().stopTrigerKey()
        triggerUtil?.stopTrigger()
        invoke(stringResult)
    }

    // Binds the Sunmi service and makes a new TriggerUtil on every resume, matching the unbind and
    // release in onPause.
    override fun onResume() {
        super.onResume()
        showActivityView(R.id.info_btn)
        sunmiScanner.bindScannerService(activity!!)
        this.triggerUtil = TriggerUtil(activity)
        barcodeHandler?.onResume()
    }

    // Resetting scanning means the next scanner button press starts a scan and does not try to
    // stop one.
    override fun onPause() {
        super.onPause()
        scanning = false
        triggerUtil?.stopTrigger()
        this.triggerUtil = null
        sunmiScanner.unBindScanner(activity!!)
        barcodeHandler?.onPause()
    }

    // Every key is added to badgeId whether or not the camera handler uses it; the return value
    // comes from barcodeHandler when there is one.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        countDownTimer.startCountDown()
        badgeId += event.decodeKey {}
        return barcodeHandler?.onKeyDown(keyCode, event) ?: super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return barcodeHandler?.onKeyUp(keyCode, event) ?: super.onKeyUp(keyCode, event)
    }


    // When the printer service connects, a localized welcome text is sent to the Sunmi LCD.
    override fun onServiceConnected() {
        val welcomeMsg = LocalizationManager.getLocalizedValue(context, R.string.printer_welcome)
        printerDataHandler.printLCDSunmi(welcomeMsg, null)
    }

    // Every command result hides the loader; only the NO_PRINTER_CONNECTED status name also opens
    // the printer search dialog.
    override fun onCommandSent(message: String) {
        if (message == PrinterStatus.NO_PRINTER_CONNECTED.name) {
            printerNotSavedDialog.show()
        }
        hideLoaderView()
    }

    // Passed straight to the handler built in onActivityCreated.
    override fun printCenter(msg: String) {
        printerDataHandler.printCenter(msg)
    }

}
