/*
 * Drives a shift screen: it reads a ShiftDetailsDTO from the bundle, builds a map from string
 * resource ids to display values for the view, and runs shift and payment service calls. Each call
 * creates a fresh ServicesFactory and answers only through its callbacks, so the view hears back
 * after the method has returned. A success hands the view a fragment to show, or null when nothing
 * follows. Most failures go through openError, which turns an error code into a message resource.
 * The result string and the prepaid time are plain fields that the view sets and reads back.
 */
package com.bririno.cashier.presenter.shift

import android.os.Bundle

import com.bririno.cashier.services.payment.response.LastReceiptResponse
import com.bririno.cashier.services.payment.response.LostTicketResponse
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse
import com.bririno.cashier.services.shift.response.CashierShiftClosedDetails
import com.bririno.cashier.services.shift.response.CashierShiftDetails
import com.bririno.cashier.services.shift.response.CashierShiftResponse
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.cashier.services.shift.response.ShiftStatus
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.cashier.view.printer.SearchPrinterFragment
import com.bririno.cashier.view.shift.ShiftDetailsFragment
import com.bririno.janus.model.ErrorCode
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.ServicesFactory
import com.faac.jms.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import timber.log.Timber

class ShiftPresenter(
    private val view: ShiftContract.View,
    bundle: Bundle,
    private val currency: String?
) : ShiftContract.Presenter {

    /**
     * The entry is looked up under the simple class name, the same key putSerializableByClass
     * writes. It is null when the bundle has no such entry, and then start, printLastReceipt and
     * getLostTicket do nothing.
     */
    private val shiftDetailsDTO =
        bundle.getSerializable(ShiftDetailsDTO::class.java.simpleName) as ShiftDetailsDTO?

    private var result: String? = null
    /**
     * Stays 0 until setPrePaidTime is called.
     */
    private var prePaidTime = 0L

    override fun start() {
        // When there is no DTO the view receives nothing at all, not even an empty map.
        if (shiftDetailsDTO != null) {
            val info = HashMap<Int, String>()
            info[R.string.shiftDetails_deviceId] = shiftDetailsDTO.deviceId.toString()
            info[R.string.shiftDetails_shiftId] = shiftDetailsDTO.shiftId.toString()
            // A null or empty history skips the loop, so the map holds only the device id and the
            // shift id.
            if (shiftDetailsDTO.history?.entries?.iterator()?.hasNext() == true) {
                shiftDetailsDTO.history?.apply {
                    // Each entry overwrites the status key, so the status shown comes from the
                    // last entry iterated. The start time comes from the open entry.
                    for ((key, value) in this) {
                        // Each timestamp is read as epoch milliseconds through Date(Long) and
                        // formatted with the view's pattern and the default locale. This runs for
                        // every entry, although only the open entry's text is kept.
                        val dateTime =
                            SimpleDateFormat(view.getDateFormat(), Locale.getDefault())
                                .format(Date(value))
                        // A status other than these three leaves any earlier status in place.
                        when (key) {
                            ShiftStatus.OPEN -> {
                                // The stored value is the resource id written as decimal text, not
                                // the resolved string.
                                info[R.string.shift_status] =
                                    R.string.shift_status_opened_key.toString()
                            }
                            ShiftStatus.CLOSED -> {
                                info[R.string.shift_status] =
                                    R.string.shift_status_closed_key.toString()
                            }
                            ShiftStatus.FORCED_CLOSED -> {
                                info[R.string.shift_status] =
                                    R.string.shift_status_force_closed_key.toString()
                            }
                            else -> {
                            }
                        }
                        // History is a map, so it holds at most one OPEN key, and the start time
                        // is set at most once.
                        if (key == ShiftStatus.OPEN) {
                            info[R.string.shiftDetails_startDateTime] = dateTime
                        }
                    }
                }
            }
            // Sent even when the history added nothing to the map.
            view.populateInfo(info)
        }
    }

    /**
     * Sends the DTO's shiftId and deviceId. On success the receipt content goes to printCenter.
     * Every error shows the no-receipt message, whatever its code, and does not go through
     * openError.
     */
    override fun printLastReceipt() {
        shiftDetailsDTO?.apply {
            ServicesFactory().cashierPaymentService
                .printLastReceipt(shiftId, deviceId, object :
                    JMSCallback<LastReceiptResponse>() {
                    override fun onResponse(response: LastReceiptResponse) {
                        view.printCenter(response.item.cashierLastReceiptDataContent.lastReceiptDataContent)
                    }

                    override fun onErrorResponse(error: ErrorDetails) {
                        view.showNoReceiptAvailable()
                    }
                })
        }
    }

    /**
     * On success the lost-ticket result is stored in a new PaymentFragment's arguments under its
     * class simple name. A null result writes nothing, so the fragment then gets an empty bundle.
     */
    override fun getLostTicket() {
        shiftDetailsDTO?.apply {
            ServicesFactory().cashierPaymentService
                .getLostTicket(shiftId, deviceId, object :
                    JMSCallback<LostTicketResponse>() {
                    override fun onResponse(response: LostTicketResponse) {
                        val paymentFragment = PaymentFragment()
                        val bundle = Bundle()
                        bundle.putSerializableByClass(response.item.lostTicketResult)
                        paymentFragment.arguments = bundle
                        view.onSuccess(paymentFragment)
                    }

                    override fun onErrorResponse(error: ErrorDetails?) {
                        Timber.i("onErrorResponse: ")
                        // A null error falls through to the generic connection message in
                        // openError.
                        openError(error)
                    }
                })
        }
    }

    /**
     * Makes no service call; the view gets a new SearchPrinterFragment straight away.
     */
    override fun getSearchPrinter() {
        view.onSuccess(
            SearchPrinterFragment()
        )
    }

    /**
     * Suspends the shift. On success onSuccess gets null, so no fragment is shown.
     */
    override fun pause(request: AuthenticationShiftRequest) {
        ServicesFactory().cashierShiftService
            .suspend(request, object : JMSCallback<CashierShiftResponse>() {
                override fun onResponse(response: CashierShiftResponse) {
                    view.onSuccess(null)
                }

                override fun onErrorResponse(error: ErrorDetails) {
                    openError(error)
                }
            })
    }

    override fun getShift(request: AuthenticationShiftRequest) {
        ServicesFactory().cashierShiftService
            .getShift(request, object : JMSCallback<CashierShiftResponse>() {
                override fun onResponse(response: CashierShiftResponse) {
                    view.onSuccess(
                        ShiftDetailsFragment().apply {
                            arguments = Bundle().apply {
                                // If the response item is not a CashierShiftDetails, this cast
                                // throws inside the callback.
                                putSerializableByClass((response.item as CashierShiftDetails).cashierShiftDetails)
                                putInt("titleId", R.string.shift_back)
                                putString("currency", currency)
                            }
                        }
                    )
                }

                override fun onErrorResponse(error: ErrorDetails) {
                    openError(error)
                }
            })
    }

    /**
     * When cashier is true the shift is closed normally, and when it is false it is force-closed.
     * Both success paths build the same detail fragment. The only difference from getShift is the
     * title, shift_back_dashboard instead of shift_back.
     */
    override fun logout(request: AuthenticationShiftRequest, cashier: Boolean) {
        if (cashier) {
            ServicesFactory().cashierShiftService
                .close(request, object :
                    JMSCallback<CashierShiftCloseDetailsResponse>() {
                    override fun onResponse(response: CashierShiftCloseDetailsResponse) {
                        view.onSuccess(
                            ShiftDetailsFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializableByClass(
                                        (response.item as CashierShiftClosedDetails).cashierShiftDetails
                                    )
                                    putInt("titleId", R.string.shift_back_dashboard)
                                    putString("currency", currency)
                                }
                            }
                        )
                    }

                    override fun onErrorResponse(error: ErrorDetails) {
                        openError(error)
                    }
                })
        } else {
            ServicesFactory().cashierShiftService
                .forceClose(request, object :
                    JMSCallback<CashierShiftCloseDetailsResponse>() {
                    override fun onResponse(response: CashierShiftCloseDetailsResponse) {
                        view.onSuccess(
                            ShiftDetailsFragment().apply {
                                arguments = Bundle().apply {
                                    putSerializableByClass(
                                        (response.item as CashierShiftClosedDetails).cashierShiftDetails
                                    )
                                    putInt("titleId", R.string.shift_back_dashboard)
                                    putString("currency", currency)
                                }
                            }
                        )
                    }

                    override fun onErrorResponse(error: ErrorDetails) {
                        openError(error)
                    }
                })
        }

    }

    /**
     * A wrong password and an unknown user map to the same validation message. A null error, or
     * any code not listed here, maps to the generic connection message.
     */
    private fun openError(error: ErrorDetails?) {
        view.onError(
            when (error?.code) {
                ErrorCode.ERROR_SHIFT_WRONG_PASSWORD,
                ErrorCode.ERROR_SHIFT_USER_NOT_FOUND -> {
                    R.string.shift_validation_error
                }
                ErrorCode.ERROR_SHIFT_USER_NOT_CASHIER -> {
                    R.string.shift_user_not_cashier
                }
                ErrorCode.ERROR_INVALID_DATA -> {
                    R.string.shift_invalid_data
                }
                ErrorCode.ERROR_SHIFT_NOT_FOUND -> {
                    R.string.shift_not_found
                }
                ErrorCode.ERROR_SHIFT_MISMATCH -> {
                    R.string.shift_mismatch
                }
                ErrorCode.ERROR_CASHIER_PAYMENT_NOT_LAST_OPERATION -> {
                    R.string.error_not_last_operation
                }
                else -> {
                    R.string.generic_message_error_connection
                }
            }
        )
    }

    override fun setResult(result: String?) {
        // Only held here; no code in this class reads it.
        this.result = result
    }

    override fun getResult(): String? {
        return result
    }

    override fun setPrePaidTime(prePaidTime: Long) {
        this.prePaidTime = prePaidTime
    }

    override fun getPrePaidTime(): Long {
        return prePaidTime
    }

}
