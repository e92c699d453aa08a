/*
 * Callback that receives the printers found by a Bluetooth search.
 */
package com.jalvovan

import com.starmicronics.stario.PortInfo

interface SearchPrinterInterface {
    fun onPrintersAppears(result: List<PortInfo>)
}
