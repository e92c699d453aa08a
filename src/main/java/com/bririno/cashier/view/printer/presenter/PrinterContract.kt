/*
 * Pairs a printer-screen presenter, which searches for Star ports, saves one and test-prints to
 * it, with a view that is told when printers arrive or a command was sent.
 */
package com.bririno.cashier.view.printer.presenter

import com.starmicronics.stario.PortInfo

interface PrinterContract {

    interface Presenter {

        val items: List<PortInfo>

        fun start()

        fun isSameAsSaved(portName: String): Boolean

        fun openBluetoothSettings()

        fun savePrinterSettings(selectedItem: PortInfo)

        fun sendCommand(text: String)
    }

    interface View {

        fun onCommandSent(message: String)

        fun onPrinterReceived()
    }
}
