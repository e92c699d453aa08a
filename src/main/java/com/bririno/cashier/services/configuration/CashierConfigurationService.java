/*
 * Exposes the cashier device configuration calls (list all, fetch by device id, create, update,
 * delete, check by mobile identifier) as requests whose outcome is reported through a JMSCallback.
 * Each of the six methods takes the same path: it gets a CashierConfigurationEndPoints instance
 * from the inherited getService, wraps the matching endpoint call in an anonymous JMSRequest, and
 * calls send() on it. The class declares no fields of its own, so each call is independent of the
 * others.
 */
package com.bririno.cashier.services.configuration;

import com.bririno.cashier.services.configuration.endpoints.CashierConfigurationEndPoints;
import com.bririno.cashier.services.configuration.request.CashierDevice;
import com.bririno.cashier.services.configuration.response.CashierConfigurationItemsResponse;
import com.bririno.cashier.services.configuration.response.CashierConfigurationResponse;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.JMSRequest;
import com.bririno.janus.services.JMSService;
import com.bririno.janus.services.Response;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class CashierConfigurationService
        extends JMSService<CashierConfigurationEndPoints>
        implements CashierConfigurationServiceDao {

    /**
     * Requests every device configuration in one call, with no arguments; the callback receives
     * the result as a CashierConfigurationItemsResponse.
     */
    @Override
    public void getAll(@NotNull JMSCallback<CashierConfigurationItemsResponse> callback) {
        // The endpoint is fetched again on every invocation instead of being cached in a field;
        // the local is final so the anonymous JMSRequest below can capture it.
        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        // execute() only builds the Retrofit Call from captured values; the callback goes to the
        // JMSRequest constructor, and send() starts the request.
        new JMSRequest<CashierConfigurationItemsResponse>(callback) {
            @Override
            public Call<CashierConfigurationItemsResponse> execute() {
                return configurationEndPoints.getAll();
            }
        }.send();
    }

    /**
     * Fetches a single device's configuration, keyed by the deviceId string.
     */
    @Override
    public void getConfiguration(@NotNull final String deviceId, @NotNull JMSCallback<CashierConfigurationResponse> callback) {

        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        new JMSRequest<CashierConfigurationResponse>(callback) {
            @Override
            public Call<CashierConfigurationResponse> execute() {
                return configurationEndPoints.getConfiguration(deviceId);
            }
        }.send();
    }

    /**
     * Creation passes description, mobile identifier and father node id as separate arguments; the
     * device's deviceId is never read here, so it may be null.
     */
    @Override
    public void createDevice(@NotNull final CashierDevice device,
                             @NotNull JMSCallback<CashierConfigurationResponse> callback) {

        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        new JMSRequest<CashierConfigurationResponse>(callback) {
            @Override
            public Call<CashierConfigurationResponse> execute() {
                return configurationEndPoints.createDevice(device.getDescription(), device.getMobileIdentifier(), device.getFatherNodeId());
            }
        }.send();
    }

    /**
     * Passes the same three fields as createDevice, with deviceId first to identify the record; a
     * null deviceId is forwarded as it is.
     */
    @Override
    public void updateDevice(@NotNull final CashierDevice device,
                             @NotNull JMSCallback<CashierConfigurationResponse> callback) {

        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        new JMSRequest<CashierConfigurationResponse>(callback) {
            @Override
            public Call<CashierConfigurationResponse> execute() {
                return configurationEndPoints.updateDevice(device.getDeviceId(),
                        device.getDescription(), device.getMobileIdentifier(), device.getFatherNodeId());
            }
        }.send();
    }

    /**
     * Deletion reports back only the generic Response, with no device data.
     */
    @Override
    public void deleteDevice(@NotNull final String deviceId, @NotNull JMSCallback<Response> callback) {

        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        new JMSRequest<Response>(callback) {
            @Override
            public Call<Response> execute() {
                return configurationEndPoints.deleteDevice(deviceId);
            }
        }.send();
    }

    /**
     * Looks a device up by mobile identifier rather than by device id; the result type matches
     * getConfiguration's.
     */
    @Override
    public void check(@NotNull final String mobileIdentifier,
                      @NotNull JMSCallback<CashierConfigurationResponse> callback) {
        final CashierConfigurationEndPoints configurationEndPoints =
                getService(true, CashierConfigurationEndPoints.class);

        new JMSRequest<CashierConfigurationResponse>(callback) {
            @Override
            public Call<CashierConfigurationResponse> execute() {
                return configurationEndPoints.check(mobileIdentifier);
            }
        }.send();
    }
}
