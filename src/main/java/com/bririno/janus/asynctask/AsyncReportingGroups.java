/*
 * Loads the report groups from the server and opens the reporting screen with them. doInBackground
 * shows the loading view and runs AsyncTaskUtils.standardConnection, mapping exceptions to
 * "error". onPostExecute shows a connection dialog for that marker. Otherwise it converts
 * items[i].jasperresource entries to JasperResource objects and replaces the content area with a
 * Reporting fragment on the back stack. That fragment carries the tiles given to the constructor.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.reporting.Reporting;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncReportingGroups extends AsyncTask<String, Integer, String>
{
	private final MenuActivity activity;
	private static final String JASPER_RESOURCE = "jasperresource";
    private List<Tile> listTile;

    public AsyncReportingGroups(MenuActivity activity, List<Tile> listTile) {

		this.activity = activity;
        this.listTile = listTile;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, params);

		} catch (Exception e) {
			// The exception is not logged; only the marker reaches onPostExecute.
			return "error";
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
	}
	
	@Override
    protected void onPostExecute(String result){

        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
		// Only null stops here. An empty string reaches the JSONObject constructor, which throws,
		// and the reporting screen then opens with an empty list.
		if(result==null)
			return;

		Properties prop = Data.loadProperties(activity);
		if (result.equalsIgnoreCase("error")) {
			ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
		}else {
			List<JasperResource> templatesList = new ArrayList<>();
			try {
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
						templatesList.add(template);

					}
				} else {
					ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
				}
			} catch (JSONException e) {
				Timber.i("Error managing server response");
			}

		    // Reached after a non-ok status or a parse failure as well, so the screen opens with
		    // whatever was collected, possibly nothing.
		    Reporting gr = Reporting.startNewFragment();
            Reporting.setTilesList(listTile);

			gr.setJasperResources(templatesList, activity);

			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, gr);
			// addToBackStack(null) lets Back return to the previous content.
			transaction.addToBackStack(null);
			transaction.commit();

		}
	}

}
