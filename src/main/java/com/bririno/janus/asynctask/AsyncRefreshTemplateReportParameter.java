/*
 * Sends the current report parameter values to the server by PUT and refreshes the report form
 * with the parameter states it returns. The JSON given to the constructor becomes the UTF-8
 * request body through a Listener passed to AsyncTaskUtils.connectionPUT; exceptions give the
 * "error" marker. On status ok, onPostExecute maps each items[i].templateparameterstate to a
 * TemplateParameterState. The list goes to the GenerateReport fragment if that is the current
 * fragment. Both UI callbacks cast the context to MenuActivity, so it must be one.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.bririno.janus.Data;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.TemplateParameterState;
import com.bririno.janus.reporting.GenerateReport;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncRefreshTemplateReportParameter extends AsyncTask<String, Integer, String> {

    /**
     * Key under which each element of the reply's items array wraps one parameter state.
     */
    private static final String TEMPLATE_PARAMETER_STATE = "templateparameterstate";
    private final Context context;
    private final JSONObject json;


    public AsyncRefreshTemplateReportParameter(Context context, JSONObject json) {

        this.context = context;
        this.json = json;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();

            AsyncTaskUtils.Listener listener = new AsyncTaskUtils.Listener() {
                @Override
                public void addAdditionalBehaviour(URLConnection connection) throws IOException {

                    String json = AsyncRefreshTemplateReportParameter.this.json.toString();
                    // The length is taken from the encoded bytes, not the string, so non-ASCII
                    // text is counted right: "é" is one char but two UTF-8 bytes.
                    byte[] body = json.getBytes("UTF-8");

                    connection.addRequestProperty("Content-Type", "application/json");

                    // The header must match the body written below and has to be set before the
                    // output stream is opened.
                    connection.setRequestProperty("Content-Length", "" + body.length);
                    Timber.i("json: %s", json);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
                    wr.write(body);
                    wr.flush();
                    wr.close();

                    Timber.i("Start rerfresh params connection");
                }
            };

            return AsyncTaskUtils.connectionPUT(context, listener, params);

        }catch(Exception e) {
            Timber.e(e, "error connecting to janus server");

            // onPostExecute compares this marker ignoring case, so a server body of exactly
            // "error" is handled the same way.
            return "error";
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(((MenuActivity) context).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result){

        AsyncTaskUtils.hideLoading (((MenuActivity) context).findViewById(R.id.loading));

        // A null or empty result ends here without a dialog, after the loading view is already
        // hidden.
        if(result==null||result.isEmpty())
            return;

        Properties prop = Data.loadProperties(context);
        if (result.equalsIgnoreCase("error")) {
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), context);
        }else {
            try {
                Timber.i("result: %s", result);
                // The reply is read twice: org.json walks the items array, and Gson reads the
                // status.
                JSONObject json = new JSONObject(result);

                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                Timber.i("result: %s", result);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {

                    JSONArray jsonArray = json.getJSONArray("items");

                    Timber.i("json response: %s", json.toString());

                    List<TemplateParameterState> templateParameterStateList = new ArrayList<>();

                    // An empty items array still yields a list, and that empty list is passed on
                    // to refreshViews.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject(TEMPLATE_PARAMETER_STATE);
                        String JSONString = jsonObject.toString();
                        TemplateParameterState templateParameterState = gson.fromJson(JSONString, TemplateParameterState.class);
                        templateParameterStateList.add(templateParameterState);
                    }

                    Fragment fragment = Utils.getCurrentFragment((MenuActivity) context);
                    // If the user has moved to another screen, the refreshed states are dropped.
                    if (fragment instanceof GenerateReport)
                        ((GenerateReport) fragment).refreshViews(templateParameterStateList);
                }
            }catch (JSONException e) {
                Timber.i(e, "Error managing server response");
            }
        }

    }

}
