/*
 * Runs the payment screen. Child fragments are swapped into a child frame as the presenter reports
 * the ticket's state, and this fragment also handles going back and cancelling, and drives a
 * printer handler for receipts, LCD or second-screen text and status checks. The presenter is
 * built lazily from this fragment's arguments and calls back through PaymentListener. Each view
 * switch goes through updateContainer, which merges the bundle into the arguments, sets the ticket
 * title and pushes the child. The printer handler is set up in onActivityCreated and destroyed in
 * onDestroy, just after one last welcome message is sent.
 */
package com.bririno.cashier.view.payment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.bririno.cashier.presenter.payment.PaymentListener
import com.bririno.cashier.presenter.payment.PaymentPresenter
import com.bririno.cashier.services.payment.response.TicketDTO
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentInfoFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentMessageFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentPaidFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentSelectorFragment
import com.bririno.cashier.view.printer.getPrinterMessage
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.dialog.DialogConfirmation
import com.bririno.janus.dialog.GenericDialog
import com.faac.jms.R
import com.jalvovan.CheckPrinterInterface
import com.jalvovan.SendPrinterInterface
import com.jalvovan.handler.PrinterDataHandler
import com.jalvovan.model.GenericLine
import com.jalvovan.settings.PrinterStatus

class PaymentFragment : BaseFragment(), PaymentListener, View.OnClickListener, SendPrinterInterface {

    private val paymentPresenter: PaymentPresenter by lazy {
        PaymentPresenter(arguments, this)
    }

    /**
     * Lazy caches even a null result, so if context is missing on first access the handler stays
     * null for the fragment's life and every printer call below is skipped.
     */
    private val printerDataHandler: PrinterDataHandler? by lazy {
        context?.let { PrinterDataHandler(it, this) }
    }

    /**
     * The child fragments are built once and the same instances are pushed again each time their
     * view is shown.
     */
    private val paidMessageFragment : PaymentMessageFragment by lazy { PaymentMessageFragment() }

    private val paymentInfoFragment : PaymentInfoFragment by lazy { PaymentInfoFragment() }

    private val paymentPaidFragment : PaymentPaidFragment by lazy { PaymentPaidFragment() }

    /**
     * Built once for the second screen; printLCDMessage only changes its text.
     */
    private val textViewCustom: TextViewCustom by lazy {
        TextViewCustom(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.grey_words))
            setCustomFont(context, "fonts/opensans-light.ttf")
            textSize = 100f
            gravity = Gravity.CENTER
        }
    }

    /**
     * Created on the first cancel request and reused after that; it is dropped in onDestroyView
     * because it holds the activity.
     */
    private var dialogConfirmation: DialogConfirmation? = null
    internal var dialogPrinter: GenericDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps this instance, and with it the lazy presenter and printer handler, when the
        // activity is recreated.
        retainInstance = true

        setFragmentLabel(R.string.payment_title)

        requireView().findViewById<TextViewCustom>(R.id.cancel_button)?.text = getLocalizedString(R.string.generic_back)
        showBackBtn()

        setCanGoBack(true)
        setGoBackClickListener(this)

        // The info button belongs to the activity layout, so its listener is detached again in
        // onDestroyView.
        activity?.findViewById<ImageButton>(R.id.info_payment_btn)?.setOnClickListener(this)

    }

    /**
     * Used as the request for cancelPayment; the shift and device ids are read from the activity.
     */
    override fun getAuthenticationRequest(): AuthenticationShiftRequest {
        return AuthenticationShiftRequest().apply {
            shiftId = Utils.getDeviceShiftId(activity)
            deviceId = Utils.getDeviceId(activity)
        }
    }

    override fun goBack() {
        activity?.run {
            // For example, with four activity back stack entries the range 1 until 4 pops three
            // times; with zero or one entry the range is empty and nothing is popped.
            if (findChild<Any>(R.id.child_frame) is PaymentPaidFragment) {
                // Leave the whole payment flow by clearing the activity back stack down to its
                // first entry, the shift screen
                (1 until (supportFragmentManager?.backStackEntryCount ?: 0)).forEach { _ ->
                    supportFragmentManager?.popBackStack()
                }
            } else {
                // More than one child entry means there is an earlier step to return to; otherwise
                // leaving needs the cancel confirmation.
                if (childFragmentManager.backStackEntryCount > 1) {
                    childFragmentManager.popBackStack()
                }  else {
                    showCancelDialog()
                }
            }
        }
    }

    override fun showLoader() {
        showLoaderView()
    }

    override fun hideLoader() {
        hideLoaderView()
    }

    /**
     * Pops this payment fragment itself off the activity stack.
     */
    override fun paymentCanceled() {
        hideLoaderView()
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onResume() {
        super.onResume()
        // The info button is visible only while this fragment is resumed; onPause hides it again.
        showActivityView(R.id.info_payment_btn)
    }

    override fun onPause() {
        super.onPause()
        hideActivityView(R.id.info_payment_btn)
    }

    /**
     * Several back button ids share one path through goBack; unknown ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_card_btn -> showCancelDialog()
            R.id.back_btn,
            R.id.back_button_layout,
            R.id.back_button,
            R.id.cancel_button,
            R.id.back -> goBack()
            R.id.info_payment_btn -> openTicketInfo()
            else -> return
        }

    }

    override fun showInfoView(bundle: Bundle) {
        updateContainer(bundle, paymentInfoFragment)
    }
    override fun showPaidView(bundle: Bundle) {
        updateContainer(bundle, paidMessageFragment)
    }

    override fun showNotPaidView(bundle: Bundle) {
        updateContainer(bundle, paymentPaidFragment)
    }

    /**
     * Merging into the arguments lets later readers of the arguments see the new ticket data. The
     * title comes from a TicketDTO stored under its class's simple name, so a bundle without one
     * sets the title text to null.
     */
    fun updateContainer(bundle: Bundle, fragment: BaseFragment) {
        arguments?.run {
            putAll(bundle)
        }
        requireView().findViewById<TextViewCustom>(R.id.title_details_id)?.run {
            text = (bundle.getSerializable(TicketDTO::class.java.simpleName) as TicketDTO?)?.ticketNumber
        }
        hideLoaderView()
        pushChild(R.id.child_frame, fragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set up here rather than in onCreateView because the handler needs a context.
        printerDataHandler?.setup()
        requireView().findViewById<TextViewCustom>(R.id.title_details_id)?.run {
            text = paymentPresenter.getTicketNumber()
        }
    }

    /**
     * Dialogs hold the activity, so they are dismissed and released together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.findViewById<ImageButton>(R.id.info_payment_btn)?.setOnClickListener(null)
        dialogConfirmation?.dismiss()
        dialogConfirmation = null
        dialogPrinter?.dismiss()
        dialogPrinter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called with no arguments, so the localized welcome text is shown; it runs before destroy
        // while the handler is still set up.
        printLCDMessage()
        printerDataHandler?.destroy()
        if (dialogConfirmation != null && dialogConfirmation!!.isShowing) {
            dialogConfirmation?.dismiss()
        }
        if (dialogPrinter != null && dialogPrinter!!.isShowing) {
            dialogPrinter?.dismiss()
        }
    }

    fun manageScan(any: Any) {
        // The cast throws ClassCastException if the scan data is not a ByteArray.
        paymentInfoFragment.manageScan(any as ByteArray)
    }

    /**
     * Once the printer service connects, only the info child shows its LCD message again.
     */
    override fun onServiceConnected() {
       val baseFragment = findChild(R.id.child_frame) as BaseFragment?
       if (baseFragment is PaymentInfoFragment) {
            baseFragment.showLCDMessage()
       }
    }

    /**
     * A null first line becomes the localized welcome text. With a second screen both lines are
     * joined by a space, so first "Total" and a null second line give "Total " with a trailing
     * space; otherwise the lines go separately to printLCDSunmi.
     */
    fun printLCDMessage(firstLine: String? = null, secondLine: String? = null) {
        printerDataHandler?.run {
            if (hasSecondScreen()) {
                textViewCustom.text = "${firstLine ?: LocalizationManager.getLocalizedValue(this@PaymentFragment.context, R.string.printer_welcome)} ${secondLine ?: ""}"
                showOnSecondScreen(textViewCustom)
            } else {
                printLCDSunmi(firstLine ?: LocalizationManager.getLocalizedValue(this@PaymentFragment.context, R.string.printer_welcome), secondLine)
            }
        }
    }

    fun printReceipt(receipt: String) {
        printerDataHandler?.run {
            printCenter(receipt)
        }
    }

    fun checkPrinterStatus() {
        // Tickets that are not lost skip the status check, and the selector child is told at once
        // that the printer is connected.
        if (!paymentPresenter.isLostTicket) {
            (findChild(R.id.child_frame) as BaseFragment?)?.let {
                if (it is PaymentSelectorFragment) {
                    it.printerConnected()
                }
            }
            return
        }
        // The check result is handled inside runOnUiThread before any view or dialog is touched.
        printerDataHandler?.checkStatus(
            object : CheckPrinterInterface {
                override fun onPrinterStatus(message: String?) {
                    activity?.run {
                        runOnUiThread {
                            hideLoaderView()
                            // Only the exact SUCCESSFUL enum name counts as success; any other
                            // string, or null, opens the printer dialog with the mapped message.
                            if (message == PrinterStatus.SUCCESSFUL.name) {
                                (findChild(R.id.child_frame) as BaseFragment?)?.let {
                                    if (it is PaymentSelectorFragment) {
                                        it.printerConnected()
                                    }
                                }
                            } else {
                                // Rebuilt for each failure so it shows the current message. The
                                // previous one is dismissed first, so repeated failures never stack dialogs.
                                dialogPrinter?.dismiss()
                                dialogPrinter = GenericDialog(
                                    this@PaymentFragment.activity,
                                    message?.getPrinterMessage(context!!),
                                    getLocalizedString(R.string.generic_info)
                                ).apply {
                                    setOkButton(View.OnClickListener { dialogPrinter?.dismiss() })
                                }
                                if (dialogPrinter != null && !dialogPrinter!!.isShowing)
                                    dialogPrinter?.show()

                            }
                        }

                    }
                }
            }
        )

    }

    /**
     * Lost ticket receipts are printed row by row, while printReceipt sends one centred string.
     */
    fun printLostTicket(receipt: List<GenericLine>) {
        printerDataHandler?.run {
            printRows(receipt)
        }
    }

    override fun onCommandSent(message: String) {
        // The result of each printer command is shown in a message dialog after the loader is
        // hidden.
        hideLoaderView()
        showMessage(R.string.printer_title_dialog, message)
    }

    private fun openTicketInfo() {
        if (activity != null) {
            // Details open on the activity's stack with the presenter's current ticket.
            cashierActivity.pushFragment(PaymentDetailsFragment(), paymentPresenter.ticket)
        } else {
            onError(R.string.generic_message_some_err)
        }

    }

    override fun onError(message: Int) {
        // The bundle holds only "message" and no TicketDTO, so updateContainer clears the title to
        // null while the message child shows the error.
        var bundle = Bundle().apply { putString("message", getLocalizedString(message)) }
        updateContainer(bundle, paidMessageFragment)
    }

    private fun showCancelDialog() {
        var fragments = childFragmentManager.fragments
        // When the paid child is on top, the payment is left without asking; otherwise the
        // confirmation is shown.
        if (fragments.last() is PaymentPaidFragment) {
            paymentCanceled()
        } else {
            if (dialogConfirmation == null) {
                dialogConfirmation = DialogConfirmation(
                    activity,
                    getLocalizedString(R.string.payment_back_confirmation),
                    null,
                    getLocalizedString(R.string.generic_info)
                ).apply {
                    // Confirming closes the dialog and starts the cancel request. The same dialog
                    // instance serves later requests and is only shown again when it is not
                    // already visible.
                    setOkListener(View.OnClickListener {
                        dialogConfirmation?.dismiss()
                        cancelPayment()
                    })
                }

            }
            if (dialogConfirmation != null && !dialogConfirmation!!.isShowing)
                dialogConfirmation?.show()
        }

    }

    fun cancelPayment() {
        // The loader stays on until a listener callback such as paymentCanceled or updateContainer
        // hides it.
        showLoaderView()
        paymentPresenter.cancelPayment(
            getAuthenticationRequest(),
            paymentPresenter.getTransactionId())
    }
}
