/*
 * Contract for editing a single device. updateDevice takes the id and description as strings and
 * an optional node id. The view loads the existing device, stores its id and reports success or
 * error.
 */
package com.bririno.cashier.presenter.configuration

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO

interface UpdateDeviceContract {
    interface View {
        fun loadExistingDevice(device: CashierConfigurationDTO)
        fun onSuccess()
        fun onError()
        fun saveDeviceId(deviceId: Long)
    }

    interface Presenter : BasePresenter {
        fun updateDevice(deviceId: String, deviceDescription: String, selectedNode: Long?)
    }
}
