/*
 * Downloads a parking map image: doInBackground passes the URL parameters to the shared connection
 * helper, and onPostExecute parses the JSON response on the UI thread. When the status is ok, it
 * takes item.plateimage, decodes its Base64 content into a Bitmap and hands the Bitmap to the
 * listener. Connection failures, error statuses and parse exceptions all report the localized
 * connection error message, and a null or empty result produces no callback.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.bririno.janus.Data;
import com.bririno.janus.actions.GeoAction;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.PlateImage;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGeoGetMap extends AsyncTask<String, Integer, String>
{
    private final Context context;
    private final GeoAction.Listener listener;

    /**
     * Key of the image object nested inside the response's "item" object.
     */
    private static final String PLATE_IMAGE = "plateimage";

    public AsyncGeoGetMap(Context context, GeoAction.Listener listener)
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
                    // to reach the nested image object.
                    JSONObject rootObj = new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus rs = gson.fromJson(result, ResponseStatus.class);

                    // The status is compared by its enum constant name, ignoring case; any status
                    // other than ok or error gives no callback.
                    if(rs.getStatus().name().equalsIgnoreCase("ok"))
                    {
                        JSONObject jsonObject = rootObj.getJSONObject("item");
                        JSONObject plateImageObj = jsonObject.getJSONObject(PLATE_IMAGE);
                        String plateImageString = plateImageObj.toString();
                        PlateImage plateImage = gson.fromJson(plateImageString, PlateImage.class);
                        // BitmapFactory returns null when the bytes are not a decodable image, and
                        // that null is passed on to the listener.
                        byte[] bytes = Base64.decode(plateImage.content, Base64.DEFAULT);

                        Timber.i("byte length: %s", bytes.length);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        listener.onParkingMapImageSuccess(bitmap);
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
