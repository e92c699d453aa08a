/*
 * Shows a list of printers and reacts to printer results. onCreateView inflates the layout and
 * labels the add-printer and try-printer buttons. onActivityCreated then builds the presenter from
 * the host activity and an empty list, and attaches the presenter's adapter to the list. The
 * presenter reports back through the view callbacks, which hide the loader. After a command, a
 * dialog shows the text that getPrinterMessage maps from the returned status name.
 */
package com.bririno.cashier.view.printer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.printer.presenter.PrinterContract
import com.bririno.cashier.view.printer.presenter.SearchPrinterPresenter
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.bririno.janus.dialog.ManageDialog
import com.faac.jms.R
import com.jalvovan.settings.PrinterStatus

open class PrinterBaseFragment : BaseFragment(), PrinterContract.View {

    /**
     * Assigned only in onActivityCreated, so reading it earlier throws an uninitialized-property
     * exception.
     */
    lateinit var presenter: SearchPrinterPresenter
    private lateinit var listView: ListView

    protected var openBluetoothSettings: TextViewCustom? = null
    protected var tryPrinter: TextViewCustom? = null
    /**
     * Built on first access, so the fragment must already be attached to an activity by then.
     */
    protected val tryPrinterDialog by lazy {
        GenericDialogOkCancel(activity, LocalizationManager.getLocalizedValue(activity, R.string.printer_try_print_warning))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_item_list, container, false)
        // The non-null assertion makes a layout without common_list_view fail here at once.
        listView = root.findViewById<ListView>(R.id.common_list_view)!!
        openBluetoothSettings = root.findViewById(R.id.settings)
        openBluetoothSettings?.text = LocalizationManager.getLocalizedValue(activity, R.string.add_printer)
        tryPrinter = root.findViewById(R.id.button_1)
        tryPrinter?.text = LocalizationManager.getLocalizedValue(activity, R.string.try_selected_printer)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws when the fragment has no activity, so the adapter below is never bound to a
        // presenter that was not created.
        presenter = activity?.let { SearchPrinterPresenter(it, this, arrayListOf()) } ?: throw NullPointerException()
        listView.adapter = presenter.adapter
        // A null divider removes the separator lines between rows.
        listView.divider = null
    }

    override fun onPrinterReceived() {
        hideLoaderView()
    }

    override fun onCommandSent(message: String) {
        hideLoaderView()
        // The message is mapped through getPrinterMessage, which needs a context and throws if the
        // fragment is detached.
        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, R.string.printer_title_dialog), message.getPrinterMessage(context ?: throw NullPointerException()), activity)
    }
}

/**
 * Compares the receiver with five PrinterStatus names, and a match returns that status's localized
 * text. Any other string comes back unchanged, for example free-form error text. So "OFFLINE"
 * becomes the printer_error_offline text, while "paper jam" stays "paper jam".
 */
fun String.getPrinterMessage(context: Context): String? {
    var message = this
    if (this == PrinterStatus.SUCCESSFUL.name) {
        message = LocalizationManager.getLocalizedValue(
            context,
            R.string.printer_successful
        )
    } else {
        if (this == PrinterStatus.NO_PRINTER_CONNECTED.name) {
            message = LocalizationManager.getLocalizedValue(
                context,
                R.string.printer_error_notConnected
            )
        } else if (this == PrinterStatus.TRY_AGAIN.name) {
            message = LocalizationManager.getLocalizedValue(
                context,
                R.string.printer_error_tryAgain
            )
        } else if (this == PrinterStatus.OFFLINE.name) {
            message = LocalizationManager.getLocalizedValue(
                context,
                R.string.printer_error_offline
            )
        } else if (this == PrinterStatus.NO_PRINTER_SAVED.name) {
            message = LocalizationManager.getLocalizedValue(
                context,
                R.string.printer_error_notSaved
            )
        }
    }
    return message
}
