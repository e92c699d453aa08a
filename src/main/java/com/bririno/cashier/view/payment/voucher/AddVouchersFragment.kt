package com.bririno.cashier.view.payment.voucher

import android.content.pm.PackageManager
import android.media.ToneGenerator
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jalleria.TrigerKey

import com.bririno.cashier.presenter.payment.paymentroutine.PaymentInfoPresenter
import com.bririno.cashier.presenter.payment.voucher.VouchersPresenter
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentInfoFragment
import com.bririno.cashier.view.shift.service.BCScannerClientService
import com.bririno.cashier.view.shift.utils.DecoratedViewHandler
import com.bririno.cashier.view.shift.utils.TriggerUtil
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.faac.jms.R
import com.talvolia.scanner.led.LEDControl
import com.talvolia.scanner.util.BCDataFormat
import com.talvolia.scanner.util.BeepUtil

/**
 * Voucher panel of the payment info step: shows how many vouchers are applied, opens their list,
 * and reads a voucher code (camera where the shift screen uses it, else the serial scan engine,
 * whose results arrive through manageScan) to apply it after confirmation.
 */
class AddVouchersFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved on first use. It throws ClassCastException unless this fragment is nested in a
     * PaymentInfoFragment.
     */
    private val paymentInfoFragment: PaymentInfoFragment by lazy {
        parentFragment as PaymentInfoFragment
    }

    private val paymentPresenter: PaymentInfoPresenter by lazy {
        paymentInfoFragment.paymentInfoPresenter
    }

    private var barcodeHandler: DecoratedViewHandler? = null
    private var triggerUtil: TriggerUtil? = null
    private var scanning = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.payment_vouchers, container, false)
        rootView.findViewById<TextViewCustom>(R.id.vouchers)!!.setOnClickListener(this)
        with(rootView.findViewById<TextViewCustom>(R.id.add_voucher_button)!!) {
            text = getLocalizedString(R.string.payment_add_voucher)
            setOnClickListener(this@AddVouchersFragment)
        }
        with(rootView.findViewById<TextViewCustom>(R.id.vouchers_back_btn)!!) {
            text = getLocalizedString(R.string.generic_back)
            setOnClickListener(this@AddVouchersFragment)
        }
        return rootView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.vouchers -> openVouchers()
            R.id.add_voucher_button -> if (useCamera()) openCameraScan() else switchTrigger()
            R.id.vouchers_back_btn -> closeCameraScan()
        }
    }

    /**
     * The same choice as the shift screen: the camera when the device has one and is not a
     * desktop or scanner model.
     */
    private fun useCamera(): Boolean =
        context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true
                && !Utils.avoidToUseCamera()

    private fun openCameraScan() {
        if (barcodeHandler == null) {
            barcodeHandler = DecoratedViewHandler(activity!!, view!!.findViewById(R.id.zxing_voucher_scanner)) {
                openAddVoucherDialog(it)
            }
            barcodeHandler?.start()
        }
        showInView(view!!, R.id.scan_voucher_layout)
        barcodeHandler?.onResume()
    }

    private fun closeCameraScan() {
        barcodeHandler?.onPause()
        view?.let { hideInView(it, R.id.scan_voucher_layout) }
    }

    /**
     * Each tap starts or stops the hardware trigger, only while the scanner service is open.
     */
    private fun switchTrigger() {
        if (BCScannerClientService.isOpenService()) {
            if (scanning) {
                triggerUtil?.stopTrigger()
            } else {
                triggerUtil?.startTrigger()
            }
        }
        scanning = !scanning
    }

    /**
     * Raw bytes from the serial scan engine, decoded as UTF-8. The trigger is stopped so one press
     * yields one voucher. Ignored while the panel is hidden (vouchers not supported or lost ticket).
     */
    fun manageScan(result: ByteArray) {
        if (isHidden) {
            return
        }
        LEDControl.getInstance(activity).scanCompleteLedOn()
        BeepUtil.getInstance(activity).beep(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE)
        BeepUtil.getInstance(activity).vibrator(100, 100)
        val code = BCDataFormat.bytesToString(result, "UTF-8")
        scanning = false
        TrigerKey.getInstance()?.stopTrigerKey()
        triggerUtil?.stopTrigger()
        openAddVoucherDialog(code)
    }

    private fun openAddVoucherDialog(code: String) {
        val dialog = GenericDialogOkCancel(activity,
            String.format(getLocalizedString(R.string.payment_voucher_successfully_scanned), code))
        dialog.setOkButton(View.OnClickListener {
            dialog.dismiss()
            closeCameraScan()
            showLoaderView()
            paymentPresenter.addVoucher(code, (paymentInfoFragment.parentFragment as PaymentFragment).getAuthenticationRequest())
        })
        dialog.setOkBtnText(getLocalizedString(R.string.generic_add))
        dialog.show()
    }

    private fun openVouchers() {
        if (paymentPresenter.getVouchersCount() > 0) {
            val vouchersFragment = VouchersFragment()
            vouchersFragment.setPresenter(VouchersPresenter(vouchersFragment, paymentPresenter.getVouchers()))
            cashierActivity.pushFragment(vouchersFragment)
        }
    }

    /**
     * Shows the applied count with a trailing colored "show" label that opens the list, or the
     * no-vouchers text. Also ends the loader of a voucher request.
     */
    fun setVouchersInfo(vouchersCount: Int) {
        hideLoaderView()
        val vouchers = view!!.findViewById<TextViewCustom>(R.id.vouchers)!!
        if (vouchersCount > 0) {
            val textShow = getLocalizedString(R.string.payment_show)
            val text = String.format(getLocalizedString(R.string.payment_voucher_applied), vouchersCount) + " " + textShow
            vouchers.text = SpannableString(text).apply {
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.blue_background)),
                    text.length - textShow.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            vouchers.text = getLocalizedString(R.string.payment_no_vouchers_added)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new TriggerUtil on every resume, because onPause drops it.
        triggerUtil = TriggerUtil(activity)
        if (view?.findViewById<View>(R.id.scan_voucher_layout)?.visibility == View.VISIBLE) {
            barcodeHandler?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        scanning = false
        triggerUtil?.stopTrigger()
        triggerUtil = null
        barcodeHandler?.onPause()
    }
}
