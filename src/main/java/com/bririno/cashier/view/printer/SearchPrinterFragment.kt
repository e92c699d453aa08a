/*
 * Wires the printer search screen's buttons. The add-printer button asks the presenter to open
 * Bluetooth settings. The try button asks for confirmation, then sends a localized test ticket
 * through the presenter.
 */
package com.bririno.cashier.view.printer

import android.os.Bundle
import android.view.View
import com.bririno.janus.LocalizationManager
import com.faac.jms.R

/**
 * Fragment view for item list
 */
class SearchPrinterFragment : PrinterBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentLabel(R.string.printer)
        showBackBtn()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the presenter exists by now because onActivityCreated comes before
        // onResume.
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        openBluetoothSettings?.setOnClickListener {
            presenter.openBluetoothSettings()
        }
        tryPrinterDialog.setOkButton {
            // The loader stays up until the presenter calls onCommandSent, which hides it.
            showLoaderView()
            val testTicket = LocalizationManager.getLocalizedValue(activity, R.string.test_printer)
            presenter.sendCommand(testTicket)
            tryPrinterDialog.dismiss()
        }

        tryPrinter?.setOnClickListener {
            tryPrinterDialog.show()
        }
    }
}
