/*
 * Pairs a device configuration view with a presenter that adds nothing beyond start. The view
 * shows a loader, lists CashierConfigurationDTO devices, enables or disables adding a device, and
 * reports errors.
 */
package com.bririno.cashier.presenter.configuration

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO

interface ConfigurationContract {
    interface View {
        fun showLoader()
        fun loadDevices(devices: List<CashierConfigurationDTO>)
        fun setAddDevice(canAddDevice: Boolean)
        fun onError()
    }

    interface Presenter : BasePresenter
}
