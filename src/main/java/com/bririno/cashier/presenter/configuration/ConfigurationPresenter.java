/*
 * Fetches every cashier configuration and gives the view the inner device object of each returned
 * item, in response order. Before the request, start shows the loader and tells the view whether
 * adding a device is offered, based on Utils.isRuggedDevice. The view then gets either loadDevices
 * or onError.
 */
package com.bririno.cashier.presenter.configuration;

import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO;
import com.bririno.cashier.services.configuration.response.CashierConfigurationItemsResponse;
import com.bririno.cashier.services.configuration.response.HandheldCashierDeviceDTO;
import com.bririno.janus.Utils;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationPresenter implements ConfigurationContract.Presenter {

    private final ConfigurationContract.View view;

    public ConfigurationPresenter(ConfigurationContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {

        view.showLoader();
        view.setAddDevice(Utils.isRuggedDevice());

        ServicesFactory servicesFactory = new ServicesFactory();
        servicesFactory.getCashierConfigurationService().getAll(new JMSCallback<CashierConfigurationItemsResponse>() {
            @Override
            public void onResponse(CashierConfigurationItemsResponse response) {
                // Each response item wraps one configuration, so unwrapping keeps the list's
                // length and order.
                List<HandheldCashierDeviceDTO> items = response.items;

                List<CashierConfigurationDTO> devices = new ArrayList<>();

                for (HandheldCashierDeviceDTO device : items) {
                    devices.add(device.getHandheldCashierDevice());
                }

                view.loadDevices(devices);
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                view.onError();
            }
        });
    }
}
