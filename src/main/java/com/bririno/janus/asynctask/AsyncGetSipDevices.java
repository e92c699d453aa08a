/*
 * Fetches the list of SIP devices and opens IntercomsFragment with them. doInBackground returns
 * the body or an "error" sentinel. onPostExecute parses each entry of "items" into a SipDevice,
 * puts the list in the fragment's arguments and swaps the fragment into the content area. A non-ok
 * status or the sentinel shows the connection error dialog, while a null or empty result shows
 * nothing.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.monitoring.IntercomsFragment;
import com.bririno.janus.monitoring.intercoms.SipDevice;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetSipDevices extends AsyncTask<String, Integer, String> {

    private static final boolean DEBUG = false;
    private static final String SIPDEVICE = "sipdevice";

    private final Context context;

    public AsyncGetSipDevices(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            publishProgress();
            result = AsyncTaskUtils.standardConnection(context, strings);
        } catch (Exception e) {
            result = "error";
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The context is cast to Activity here and to MenuActivity later, so it must be a
        // MenuActivity.
        AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));

        if (result != null && !result.isEmpty()) {
            Properties properties = Data.loadProperties(context);

            // error starts true and only an ok status clears it, so both the sentinel and any
            // non-ok status reach the dialog below.
            boolean error = true;

            Timber.i("result: %s", result);

            try {
                if (!result.equalsIgnoreCase("error")) {

                    JSONObject obj = new JSONObject(result);
                    Gson gson = new Gson();

                    ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

                    if (response.getStatus().name().equalsIgnoreCase("ok")) {
                        // error is cleared before the items are parsed, so a parse failure after
                        // this point is only logged and shows no dialog.
                        error = false;

                        JSONArray items = obj.getJSONArray("items");
                        List<SipDevice> sipDevices = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            Timber.i("-- %s", items.getJSONObject(i).toString());
                            // Each entry wraps its device under "sipdevice", and only that inner
                            // object is deserialized.
                            sipDevices.add(gson.fromJson(items.getJSONObject(i).getJSONObject(SIPDEVICE).toString(), SipDevice.class));
                        }

                        MenuActivity activity = (MenuActivity) context;

                        Fragment fragment = new IntercomsFragment();
                        Bundle args = new Bundle();
                        // The ArrayList satisfies the Serializable cast, so the whole list goes
                        // into the arguments bundle as one value under "sipdevices".
                        args.putSerializable("sipdevices", (Serializable) sipDevices);
                        fragment.setArguments(args);

                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content, fragment);
                        // The back stack entry lets Back return to the screen that started the
                        // request.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }

                if (error) {
                    ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
                }
            } catch (Exception e) {
                Timber.e(e, "Error managing action parameters response");
            }
        }
    }
}
