/*
 * Declares the asynchronous shift operations the cashier code calls, each handing its typed
 * response to a JMSCallback instead of returning it.
 */
package com.bririno.cashier.services.shift

import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse
import com.bririno.cashier.services.shift.response.CashierShiftDetailsPaginatedResponse
import com.bririno.cashier.services.shift.response.CashierShiftResponse
import com.bririno.janus.services.JMSCallback

interface CashierShiftServiceDao
{
    fun getAll(cashierCredentials: AuthenticationShiftRequest, page: Int, size: Int, listener: JMSCallback<CashierShiftDetailsPaginatedResponse>)
    // Unlike getAll, this takes the username and pswd as plain strings, not an
    // AuthenticationShiftRequest.
    fun getAllSuper(username: String, pswd: String, page: Int, size: Int, listener: JMSCallback<CashierShiftDetailsPaginatedResponse>)
    fun getShift(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftResponse>)
    fun open(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftResponse>)
    fun resume(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftResponse>)
    fun suspend(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftResponse>)
    fun close(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftCloseDetailsResponse>)
    fun forceClose(cashierCredentials: AuthenticationShiftRequest, listener: JMSCallback<CashierShiftCloseDetailsResponse>)
}
