/*
 * Fetches a parking map image and the list of devices mapped onto it for one management system,
 * each through its own task given the endpoint and session id. Both requests report to the same
 * Listener, which has one success callback per request and a shared error callback.
 */
package com.bririno.janus.actions;

import android.content.Context;
import android.graphics.Bitmap;

import com.bririno.janus.asynctask.AsyncGeoGetMap;
import com.bririno.janus.asynctask.AsyncGeoGetMapDevices;
import com.bririno.janus.model.DeviceMapping;

import java.util.List;

public class GeoAction {

    private static final String GET_PARKING_IMAGE = "%s/janus/api/devicemapping/map?managementSystemId=%s";
    private static final String GET_PARKING_DEVICES = "%s/janus/api/devicemapping/devices/all?managementSystemId=%s";

    public void getParkMap(final String ipBaseUrl, final String sessionId, Context context,
                           long managementSystemId, final Listener listener) {
        // managementSystemId is a primitive long, so the URL always carries digits and never
        // "null".
        String endpoint = String.format(GET_PARKING_IMAGE, ipBaseUrl, managementSystemId);
        new AsyncGeoGetMap(context, listener).execute(new String[]{endpoint, sessionId});
    }

    public void getParkDevices(final String ipBaseUrl, final String sessionId, Context context,
                               long managementSystemId, final Listener listener) {
        String endpoint = String.format(GET_PARKING_DEVICES, ipBaseUrl, managementSystemId);
        new AsyncGeoGetMapDevices(context, listener).execute(new String[]{endpoint, sessionId});
    }

    public interface Listener {
        void onParkingMapImageSuccess(Bitmap bitmap);

        void onParkingMapDevicesSuccess(List<DeviceMapping> deviceMappingList);

        void onActionError(String errorMessage);
    }
}
