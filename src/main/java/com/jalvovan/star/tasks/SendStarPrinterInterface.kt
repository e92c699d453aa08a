/*
 * Callback receiving the status name or error text from SendTask.
 */
package com.jalvovan.star.tasks

interface SendStarPrinterInterface {
    fun onCommandSent(message: String)
}
