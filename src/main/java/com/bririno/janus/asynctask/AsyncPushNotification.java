/*
 * Asks the server for push-notification configuration and registers for push with the project
 * number it returns. doInBackground runs AsyncTaskUtils.standardConnection and maps any exception
 * to the ERROR marker. onPostExecute parses the reply and, on status ok, reads item.projectnumber
 * into a ProjectNumber and passes its value to PushNotification.registerInBackground. Every
 * failure only produces a log entry.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.model.ProjectNumber;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.pushnotification.PushNotification;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncPushNotification extends AsyncTask<String, Integer, String>
{
	private static final String ERROR = "connection_error";
    private final PushNotification pushNotification;
	private final Context context;



    public AsyncPushNotification(PushNotification pushNotification, Context context) {
        this.pushNotification = pushNotification;

		this.context = context;
    }

	@Override
	protected String doInBackground(String... params) {
        try {
			return AsyncTaskUtils.standardConnection(context, params);

		} catch (Exception e) {
            Timber.e(e, "Error push notifications");
			return ERROR;
		}
	}


	
	@Override
    protected void onPostExecute(String result){


        if (result != null && !result.isEmpty()) {
            try {
                // The marker text is not JSON, so a failed connection ends in the JSONException
                // branch without registering.
                JSONObject json = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                Timber.i("get key response: %s", responseStatus.getStatus().name());

                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {

                    JSONObject jsonObject = json.getJSONObject("item");
                    ProjectNumber projectNumber;
                    // getString returns the projectnumber field as text, which Gson then maps onto
                    // ProjectNumber.
                    projectNumber = gson.fromJson(jsonObject.getString("projectnumber"), ProjectNumber.class);

                    pushNotification.registerInBackground(projectNumber.value);


                }

            } catch (JSONException e) {
                Timber.e(e, "Error parsing json in push notification");
            }
        }
        Timber.i("result: %s", result);
	}

}
