/*
 * Creates or updates a handheld cashier device through the configuration service and reports the
 * outcome to the view. The presenter is built either with a known configuration, which makes
 * updateDevice an update, or with only a device id. In the second case start resolves the id by
 * fetching every configuration and picking the one that matches. After that lookup, the device
 * field is what switches updateDevice from create to update, so calling updateDevice before the
 * lookup answers sends a create.
 */
package com.bririno.cashier.presenter.configuration;

import com.bririno.cashier.services.configuration.request.CashierDevice;
import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO;
import com.bririno.cashier.services.configuration.response.CashierConfigurationItemsResponse;
import com.bririno.cashier.services.configuration.response.CashierConfigurationResponse;
import com.bririno.cashier.services.configuration.response.HandheldCashierDeviceDTO;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateDevicePresenter implements UpdateDeviceContract.Presenter {

    private UpdateDeviceContract.View view;
    /**
     * Null until it is supplied or found by start; whether it is set decides between update and
     * create.
     */
    private CashierConfigurationDTO device;
    /**
     * Set only by the id constructor and read only by start to find the matching configuration.
     */
    private Long deviceId;

    public UpdateDevicePresenter(UpdateDeviceContract.View view, CashierConfigurationDTO device) {
        this.view = view;
        this.device = device;
    }

    public UpdateDevicePresenter(UpdateDeviceContract.View view, long deviceId) {
        this.view = view;
        this.deviceId = deviceId;
    }

    @Override
    public void updateDevice(@NotNull String mobileIdentifier, @NotNull String description, @Nullable Long parkingid) {

        // The id is null when no device is known, which matches the createDevice branch below. An
        // existing device keeps its own identifier; a new one gets the one given.
        final CashierDevice device = new CashierDevice(
                description,
                this.device != null ? this.device.getMobileIdentifier() : mobileIdentifier,
                parkingid,
                this.device != null ? this.device.getDeviceId() : null);

        // One callback serves both the create and the update request.
        final JMSCallback<CashierConfigurationResponse> callback = new JMSCallback<CashierConfigurationResponse>() {
            @Override
            public void onResponse(CashierConfigurationResponse response) {

                // The field is read when the response arrives, not when the request was sent; for
                // a new device the id assigned in the response is handed to the view to store.
                if (UpdateDevicePresenter.this.device == null) {
                    //if it's a new handheld then save the deviceId locally
                    view.saveDeviceId(response.item.getHandheldCashierDevice().getDeviceId());
                }

                view.onSuccess();
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                view.onError();
            }
        };

        if (this.device != null) {
            new ServicesFactory().getCashierConfigurationService().updateDevice(device, callback);
        } else {
            new ServicesFactory().getCashierConfigurationService().createDevice(device, callback);
        }
    }

    @Override
    public void start() {
        if (device != null) {
            view.loadExistingDevice(device);
        } else if (deviceId != null) {
            // Scans every configuration for deviceId. If several match, each is passed to the view
            // and the last one is kept. If none matches, the view is not called at all.
            new ServicesFactory().getCashierConfigurationService().getAll(new JMSCallback<CashierConfigurationItemsResponse>() {
                @Override
                public void onResponse(CashierConfigurationItemsResponse response) {

                    for (HandheldCashierDeviceDTO dto : response.items) {
                        if (deviceId.equals(dto.getHandheldCashierDevice().getDeviceId())) {
                            device = dto.getHandheldCashierDevice();
                            view.loadExistingDevice(device);
                        }
                    }
                }

                @Override
                public void onErrorResponse(ErrorDetails errorDetails) {
                    view.onError();
                }
            }) ;
        } else {
            // Reached only when neither a device nor an id was given, so the view receives null.
            view.loadExistingDevice(device);
        }
    }
}
