/*
 * Gathers what is printed for one shift: payment counts and money totals as preformatted strings,
 * shift identity and times, VAT, a template choice with placeholder values, and optional ticket
 * and logo bitmaps.
 */
package com.jalvovan.model

import android.graphics.Bitmap

data class ShiftPrinterData(
    var ticketNumber: String?,
    var ticketDataMatrixBitmap: Bitmap?,

    var nrCashPayment: String?,
    var nrCCPayment: String?,

    var transientCollected: String?,
    var transientPaid: String?,
    var voucherUsed: String?,
    var lostTicketIssued: String?,
    var entryTicketIssued: String?,

    var totalCollected: String?,
    var cashCollected: String?,
    var ccCollected: String?,
    var totalDiscounted: String?,

    var deviceId: String?,
    var shiftId: String?,
    var status: String?,
    var currentPaymentTimeToExit: String?,
    var open: String?,
    var close: String,
    var username: String,
    var currentVatAmount: Double,

    var localGmt: Int,

    var ticketTemplate: TicketTemplate?,
    var ticketTemplateMap: Map<TicketTemplatePlaceholder, String>?,

    var logoBitmap: Bitmap?,
    var currency:String
)
