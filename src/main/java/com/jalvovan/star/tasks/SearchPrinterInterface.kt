/*
 * Callback through which SearchTask hands over a non-empty list of found printer ports.
 */
package com.jalvovan.star.tasks

import com.starmicronics.stario.PortInfo

interface SearchPrinterInterface {
    fun onPrintersAppears(result: List<PortInfo>)
}
