/*
 * Fetches the geographic data of virtual parkings, decodes each items[i].virtualparkinggeo into a
 * VirtualParkingGeo and, on an ok status, replaces the main content with a GeoFragment on the back
 * stack. The loading view is shown while the request runs and hidden first in onPostExecute.
 * Connection failures, non-ok statuses and JSON errors show a dialog with the error_connection
 * property, defaulting to "Connection Error".
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VirtualParkingGeo;
import com.bririno.janus.monitoring.GeoFragment;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetGeo extends AsyncTask<String, Integer, String> {
  
  private static final String GEO = "virtualparkinggeo";
  
  private final Context context;
  
  /**
   * The context is cast to both Activity and MenuActivity, so it must be a MenuActivity.
   */
  public AsyncGetGeo(Context context, List<Tile> tl) {
    this.context = context;
  }
  
  @Override
  protected String doInBackground(String... arg0) {
    try {
      this.publishProgress();
      return AsyncTaskUtils.standardConnection(context, arg0);
    } catch (Exception e) {
      return "error";
    }
    
  }
  
  @Override
  protected void onProgressUpdate(Integer... progress) {
    AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
  }
  
  @Override
  protected void onPostExecute(String result) {
    AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
    // A null or empty result ends processing with no dialog.
    if(result != null && !result.isEmpty()) {
      
      Properties properties = Data.loadProperties(context);
      
      if (result.equalsIgnoreCase("error")) {
        ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
      }
      else
      {
        try {
          JSONObject jsonResult = new JSONObject(result);
          
          Gson gson = new Gson();
          ResponseStatus response = gson.fromJson(result, ResponseStatus.class);
          
          Timber.i("result: %s", result);
          
          if (response.getStatus().name().equalsIgnoreCase("ok")) {
            
            List<VirtualParkingGeo> list = new ArrayList<VirtualParkingGeo>();
            JSONArray items = jsonResult.getJSONArray("items");
            String json = "";
            
            // An item without the virtualparkinggeo object throws JSONException, which skips the
            // fragment and shows the error dialog.
            for (int i = 0; i < items.length(); i++) {
              JSONObject item = items.getJSONObject(i);
              json = item.getJSONObject(GEO).toString();
              VirtualParkingGeo aVirtualParking = gson.fromJson(json, VirtualParkingGeo.class);
              list.add(aVirtualParking);
            }

            // The fragment replaces R.id.content and is added to the back stack, so Back returns
            // to the previous screen.
            FragmentTransaction transaction = ((MenuActivity)context).getSupportFragmentManager().beginTransaction();
            GeoFragment geo = new GeoFragment();
            transaction.replace(R.id.content, geo);
            transaction.addToBackStack(null);
            transaction.commit();
          }
          else
          {
            ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
          }
        } catch(JSONException e) {
          // Parse errors are logged and reported with a dialog.
          Timber.i("Error managing server response");
          ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
        }
      }
    }
  }

}
