/*
 * Renders the presenter's list of printer ports, building a new row for each position. Each row
 * shows the port name without its prefix, plus the MAC address. Rows for printers other than the
 * saved one can be clicked. A click records the item and opens one shared confirmation dialog. Its
 * OK button saves the item through the presenter and redraws the list so the check icon moves to
 * the newly saved printer.
 */
package com.bririno.cashier.view.printer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bririno.cashier.view.printer.presenter.PrinterContract
import com.bririno.janus.LocalizationManager
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.faac.jms.R
import com.starmicronics.stario.PortInfo

/**
 * The adapter reads presenter.items both as its backing list and directly in getView.
 */
class PrinterListAdapter(context: Context, private var presenter: PrinterContract.Presenter) :
    ArrayAdapter<PortInfo>(context, 0, presenter.items) {
    /**
     * Set by a row click just before the dialog opens, so the OK handler always finds it set.
     */
    private lateinit var selectedItem: PortInfo
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * One dialog shared by every row; clicks only change selectedItem.
     */
    private val selectPrinterDialog by lazy {
        GenericDialogOkCancel(context, LocalizationManager.getLocalizedValue(context, R.string.printer_warning_select))
    }

    @SuppressLint("ViewHolder") // each row is inflated anew, convertView is not reused
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // 2. Create the list view row
        val rowView = inflater.inflate(R.layout.list_printer_info_row, parent, false)

        //Store the position as view tag
        rowView.tag = position

        // 3. Set the text for textView
        val printerData: PortInfo = presenter.items[position]
        val modelName = rowView.findViewById<TextView>(R.id.model_name)
        val portName = printerData.portName
        // Drops the first three characters, so "BT:TSP100" shows as "TSP100"; a port name shorter
        // than three characters would throw.
        modelName.text = portName.substring("BT:".length)

        val macAddress = rowView.findViewById<TextView>(R.id.mac_address)
        macAddress.text = printerData.macAddress

        // 4. Show the check icon only for the saved printer
        val iconImageView = rowView.findViewById<ImageView>(R.id.checked_icon)
        // Only printers that differ from the saved one get a click handler, so the saved printer
        // cannot be chosen again.
        if (!presenter.isSameAsSaved(portName)) {
            rowView.setOnClickListener { view ->
                selectedItem = getItem(view.tag as Int) as PortInfo
                selectPrinterDialog.show()
            }

            // Each non-saved row sets the OK handler again, but every version reads the same
            // selectedItem, so the last one set behaves the same.
            selectPrinterDialog.setOkButton {
                presenter.savePrinterSettings(selectedItem)
                selectPrinterDialog.dismiss()
                // Redrawing runs isSameAsSaved again for each row, so the check icon follows the
                // newly saved printer.
                notifyDataSetChanged()
            }

            iconImageView.visibility = View.GONE
        } else {
            iconImageView.visibility = View.VISIBLE
        }

        // 6. Return rowView
        return rowView
    }
}
