/*
 * Fetches the templates of a reporting group and fills the Reporting fragment's list with them.
 * doInBackground shows the loading view and runs AsyncTaskUtils.standardConnection with the
 * fragment's host activity, mapping exceptions to "error". onPostExecute turns
 * items[i].jasperresource entries into JasperResource objects. It passes the list to
 * createTemplatesList and then to search. All activity access goes through
 * reporting.getActivity().
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.bririno.janus.Data;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.reporting.Reporting;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncReportingTemplates extends AsyncTask<String, Integer, String> {

    private Reporting reporting;
    private static final String JASPER_RESOURCE = "jasperresource";

    public AsyncReportingTemplates(RelativeLayout rlLoading, JasperResource jasperResource) {
    }

    public AsyncReportingTemplates(Reporting reporting){
        this.reporting  = reporting;
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            publishProgress();
            return AsyncTaskUtils.standardConnection(reporting.getActivity(), params);

        } catch (Exception e) {
            return "error";
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // requireNonNull makes a detached fragment fail with NullPointerException here rather than
        // passing null on.
        AsyncTaskUtils.showLoading((Objects.requireNonNull(reporting.getActivity())).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result){

        AsyncTaskUtils.hideLoading ((Objects.requireNonNull(reporting.getActivity())).findViewById(R.id.loading));


        // A null or empty result changes nothing on screen.
        if(result!=null&&!result.isEmpty()){
            Properties prop = Data.loadProperties(reporting.getActivity());
            List<JasperResource> templateList = new ArrayList<>();
            // The marker only opens a dialog; templateList stays empty and is still passed to the
            // fragment below.
            if (result.equalsIgnoreCase("error"))
                ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), reporting.getActivity());
            else {
                try {
                    Timber.i("result: %s", result);
                    JSONObject json = new JSONObject(result);

                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);
                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {

                        JSONArray jsonArray = json.getJSONArray("items");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject(JASPER_RESOURCE);
                            String JSONString = jsonObject.toString();
                            JasperResource template = gson.fromJson(JSONString, JasperResource.class);
                            templateList.add(template);
                        }
                    } else ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), reporting.getActivity());

                } catch (JSONException e) {
                    Timber.i(e, "Error managing server response");

                }
            }
            // Runs for every non-empty result. The marker, a non-ok status or a parse failure all
            // give an empty list. search then receives the same list that built the view.
            reporting.createTemplatesList(templateList, true, reporting.getCurrentGroup());
            reporting.search(templateList);
        }
    }
}
