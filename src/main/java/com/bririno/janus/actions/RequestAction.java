/*
 * Formats two endpoint URLs from a host and starts an async task for each. One lists SIP devices
 * using the auth value; the other fetches the server version.
 */
package com.bririno.janus.actions;

import android.content.Context;

import com.bririno.janus.asynctask.AsyncGetServerVersion;
import com.bririno.janus.asynctask.AsyncGetSipDevices;

//### REQUEST
public class RequestAction {
    private static final String GET_SIP_DEVICES = "%s/janus/api/managementsystem/sip/devices";
    private static final String GET_SERVER_VERSION = "%s/janus/api/version";

    /**
     * Retrieving the list of SIP devices
     *
     * @param host
     * @param auth
     */
    public void getSipDevices(String host, String auth, Context context) {
        String url = String.format(GET_SIP_DEVICES, host);
        new AsyncGetSipDevices(context).execute(url, auth);
    }

    /**
     * Retrieving the server version
     *
     * @param host
     */
    public void getServerVersion(String host, Context context) {
        String url = String.format(GET_SERVER_VERSION, host);
        // Only the URL is passed, so the version request is made without an auth value.
        new AsyncGetServerVersion(context).execute(url);
    }
}
