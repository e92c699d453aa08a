/*
 * Drives the printer search screen. start() clears the list adapter and runs a fresh SearchTask,
 * whose results come back through onPrintersAppears into the adapter before the view is notified.
 * A chosen port is stored through StarSetting, and isSameAsSaved compares against the port name
 * held by the current setting object. Printing goes through PrinterDataHandler, which reports back
 * via onCommandSent, and that message is forwarded unchanged to the view.
 */
package com.bririno.cashier.view.printer.presenter

import android.content.Context
import android.content.Intent

import com.bririno.cashier.view.printer.adapter.PrinterListAdapter
import com.jalvovan.SendPrinterInterface
import com.jalvovan.handler.PrinterDataHandler
import com.jalvovan.star.settings.StarSetting
import com.jalvovan.star.tasks.SearchPrinterInterface
import com.jalvovan.star.tasks.SearchTask
import com.starmicronics.stario.PortInfo

class SearchPrinterPresenter(
    private val context: Context,
    private val view: PrinterContract.View,
    override val items: List<PortInfo>
) : PrinterContract.Presenter, SendPrinterInterface, SearchPrinterInterface {

    private var searchPrinterTask: SearchTask? = null
    private var printerSetting: StarSetting = StarSetting(context)
    private var printerDataHandler: PrinterDataHandler = PrinterDataHandler(context, this)
    /**
     * Created on first access and given this presenter as its second argument.
     */
    internal val adapter by lazy { PrinterListAdapter(context, this) }

    init {
        printerDataHandler.setup()
    }

    override fun start() {
        adapter.clear()
        // Cancels a search still in flight before replacing it; the reference is null only before
        // the first call.
        searchPrinterTask?.cancel(true)
        searchPrinterTask = SearchTask(context, this)
        searchPrinterTask?.execute()
    }

    override fun isSameAsSaved(portName: String) = printerSetting.portName == portName

    override fun openBluetoothSettings() {
        with(Intent()) {
            action = android.provider.Settings.ACTION_BLUETOOTH_SETTINGS
            context.startActivity(this)
        }
    }

    override fun savePrinterSettings(selectedItem: PortInfo) {
        printerSetting.save(selectedItem.portName)
        // Rebuilding the setting object lets isSameAsSaved compare against the port that was just
        // saved.
        printerSetting = StarSetting(context)
        // The handler reads the saved port when it is built, so a test print goes to this printer.
        printerDataHandler = PrinterDataHandler(context, this).apply { setup() }
    }

    override fun sendCommand(text: String) {
        printerDataHandler.printCenter(text)
    }

    override fun onServiceConnected() {

    }

    /**
     * Appends rather than replaces, so only start() empties the list.
     */
    override fun onPrintersAppears(result: List<PortInfo>) {
        adapter.addAll(result)
        view.onPrinterReceived()
    }

    /***********************
     * PrinterDataHandler
     * **********************/
    override fun onCommandSent(message: String) {
        view.onCommandSent(message)
    }
}
