/*
 * Loads the devices placed on a parking map: doInBackground fetches the response through the
 * shared connection helper, and onPostExecute turns each element of "items" into a DeviceMapping
 * with Gson. When the status is ok, the whole list goes to the listener in response order.
 * Connection failures, error statuses and parse exceptions report the localized connection error
 * message instead, and a null or empty result produces no callback.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.actions.GeoAction;
import com.bririno.janus.model.DeviceMapping;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGeoGetMapDevices extends AsyncTask<String, Integer, String>
{
    private final Context context;
    private final GeoAction.Listener listener;

    /**
     * Key of the device mapping object inside each element of the "items" array.
     */
    private static final String DEVICEMAPPING = "deviceMapping";

    public AsyncGeoGetMapDevices(Context context, GeoAction.Listener listener)
    {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            Timber.i("url: %s", params[0]);

            publishProgress();
            return AsyncTaskUtils.standardConnection(context, params);
        }

        catch(Exception e)
        {
            Timber.e(e);
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        Timber.i("result: %s", result);

        if(result != null && !result.isEmpty())
        {
            Timber.i(result);

            context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // The properties provide the localized error text, with "Connection Error" as the
            // fallback when the key is missing.
            Properties properties = Data.loadProperties(context);

            if(result.equalsIgnoreCase("error"))
            {
                listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
            }

            else
            {
                try
                {
                    // The same text is parsed twice: by Gson for the status, and as a JSONObject
                    // to walk the items array.
                    JSONObject rootObj = new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus rs = gson.fromJson(result, ResponseStatus.class);

                    if(rs.getStatus().name().equalsIgnoreCase("ok"))
                    {
                        JSONArray items = rootObj.getJSONArray("items");
                        List<DeviceMapping> deviceMappings = new ArrayList<>();

                        // Keeps the order of the response; for example, three items yield a list
                        // of three mappings, and an empty array yields an empty list.
                        for(int i = 0; i < items.length(); i++)
                        {
                            Timber.i(items.getJSONObject(i).toString());
                            // An element without a deviceMapping object throws, which stops the
                            // whole list and reports the connection error.
                            DeviceMapping deviceMapping = gson.fromJson(items.getJSONObject(i).getJSONObject(DEVICEMAPPING).toString(), DeviceMapping.class);
                            deviceMappings.add(deviceMapping);
                        }

                        // Only the success callback checks for a null listener; the error paths
                        // call the listener directly.
                        if(listener != null)
                        {
                            listener.onParkingMapDevicesSuccess(deviceMappings);
                        }
                    }

                    else if(rs.getStatus().name().equalsIgnoreCase("error"))
                    {
                        JanusError je = gson.fromJson(result, JanusError.class);
                        je.getMessages();
                        listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
                    }
                }

                catch(Exception e)
                {
                    Timber.i(e, "Error managing server response");
                    listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
                }
            }
        }
    }
}
