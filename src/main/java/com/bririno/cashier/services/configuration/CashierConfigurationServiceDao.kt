/*
 * Callback-based contract for cashier device configuration. It covers lookup by device id or
 * mobile identifier, listing all devices, and creating, updating and deleting a device. No method
 * returns a value: each result goes to the supplied JMSCallback.
 */
package com.bririno.cashier.services.configuration

import com.bririno.cashier.services.configuration.request.CashierDevice
import com.bririno.cashier.services.configuration.response.CashierConfigurationItemsResponse
import com.bririno.cashier.services.configuration.response.CashierConfigurationResponse
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.Response

interface CashierConfigurationServiceDao {
    fun getConfiguration(deviceId:String, listener: JMSCallback<CashierConfigurationResponse>)
    fun check(mobileIdentifier: String, listener: JMSCallback<CashierConfigurationResponse>)
    fun getAll(listener: JMSCallback<CashierConfigurationItemsResponse>)
    fun createDevice(device: CashierDevice, listener: JMSCallback<CashierConfigurationResponse>)
    fun updateDevice(device: CashierDevice, listener: JMSCallback<CashierConfigurationResponse>)
    /**
     * Deletion reports through the plain Response type. Device lookup and deletion both identify
     * the device by a String.
     */
    fun deleteDevice(deviceId: String, listener: JMSCallback<Response>)
}
