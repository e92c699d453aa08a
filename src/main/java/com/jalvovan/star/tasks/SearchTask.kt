/*
 * Searches for Bluetooth Star printers on a background thread and passes any ports it finds to the
 * listener on the main thread. The context is held weakly, so the task does not keep it alive.
 */
package com.jalvovan.star.tasks

import android.content.Context
import android.os.AsyncTask
import com.jalvovan.star.settings.TYPE_BLUETOOTH
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import java.lang.ref.WeakReference

class SearchTask(
    private val context: WeakReference<Context>,
    private val listener: SearchPrinterInterface?
) : AsyncTask<Void?, Void?, List<PortInfo>>() {
    constructor(context: Context, listener: SearchPrinterInterface?) : this(
        WeakReference(context),
        listener
    )

    override fun doInBackground(vararg params: Void?): List<PortInfo>? {
        return try {
            StarIOPort.searchPrinter(TYPE_BLUETOOTH, context.get())
        } catch (e: StarIOPortException) {
            // A search error gives an empty list instead of propagating.
            ArrayList()
        }
    }

    override fun onPostExecute(result: List<PortInfo>) {
        super.onPostExecute(result)
        // An empty result, whether from an error or from finding nothing, reaches no one.
        if (result.isNotEmpty()) {
            listener?.onPrintersAppears(result)
        }
    }
}
