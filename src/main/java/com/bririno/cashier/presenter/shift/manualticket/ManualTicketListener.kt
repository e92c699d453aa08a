/*
 * Callbacks through which the manual ticket presenter reports a fetched ticket, loaded user
 * categories, or an error.
 */
package com.bririno.cashier.presenter.shift.manualticket

import android.support.annotation.StringRes

import com.bririno.cashier.services.payment.response.ManualTicketDTO

interface ManualTicketListener {
    fun onTicket(ticket: ManualTicketDTO)
    fun onUserCategories()
    fun onError(@StringRes error:Int?)
}
