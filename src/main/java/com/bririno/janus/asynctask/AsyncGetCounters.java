/*
 * Fetches counters from the server on a background thread, then on the UI thread turns every
 * element of each item's property value array into a Counter, attaches the counters to matching
 * parking tree nodes and opens either the occupancy or the parking fragment. doInBackground
 * publishes progress so the loading view appears during the request, and onPostExecute hides it
 * before anything else. The same matching rule is applied to three node sets: the activity's full
 * node list, then the nodes of the occupancy-view trees and the parking-view trees held by
 * VirtualParkingsLoader. The context is cast to both Activity and MenuActivity, so it must be a
 * MenuActivity.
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
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.NewParking;
import com.bririno.janus.monitoring.Occupancy;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetCounters extends AsyncTask<String, Integer, String>
{
  /**
   * JSON keys for the per-item path property.value, which holds the array of counter objects.
   */
  private static final String PROPERTY = "property";
  private static final String VALUE = "value";
  private static final String COUNTER = "counter";
  
  private final Context context;
  /**
   * Tiles handed to the opened fragment through its static setTilesList.
   */
  private List<Tile> listTile;
  /**
   * Decides in chooseFragment which fragment opens after a successful response.
   */
  private final ChooseFragment fragment;
  
  public enum ChooseFragment{
    OCCUPANCY, PARKING}

  public AsyncGetCounters(Context context, List<Tile> tl, ChooseFragment aFragment){
    this.context = context;
    this.listTile = tl;
    this.fragment = aFragment;
  }

  @Override
  protected String doInBackground(String... arg0) 
  {
    try {
      // With no values, publishProgress only triggers onProgressUpdate on the UI thread to show
      // the loading view; the progress array is ignored.
      this.publishProgress();
      return AsyncTaskUtils.standardConnection(context, arg0);
    } catch (Exception e) {
      // Any failure becomes the sentinel "error", which onPostExecute compares case-insensitively
      // to show the connection dialog.
      return "error";
    }		
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
  {
    AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
  }
  
  /**
   * A counter matches a node in one of two ways: its deviceId is null, the node is a node per
   * isNode() and the node id equals the counter's virtualParkingId; or the node has a device whose
   * id equals the counter's deviceId. The outer loop stops after the first node that took at least
   * one counter and returns it, so one node can take several counters; null means no node matched.
   */
  private ParkingTreeNode manageCounter(List<Counter> list, ArrayList<VirtualParkingTree> listVPT){
    ArrayList<ParkingTreeNode> itemMapList = new ArrayList<ParkingTreeNode>();
    for(VirtualParkingTree vpt: listVPT){
      itemMapList.addAll(vpt.getNodes());
    }
    boolean check = false;
    for (int i = 0; i < itemMapList.size() && check == false ; i++) {
      ParkingTreeNode itemMap = itemMapList.get(i);
      for (int j = 0; j < list.size(); j++) {
        if ((itemMap.id.equals(list.get(j).virtualParkingId) && list.get(j).deviceId == null
            && itemMap.isNode()) || (itemMap.getDevice() != null && itemMap.getDevice().id.equals(list.get(j).deviceId))) {
          itemMap.addCounter(list.get(j));
          check = true;
        }
      }
      if(check){
        return itemMap;
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(String result){
    AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));

    // A null or empty result does nothing further: no dialog and no fragment.
    if(result != null && !result.isEmpty())
    {
      Properties properties = Data.loadProperties(context);

      if(result.equalsIgnoreCase("error"))
      {
        ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
      }
      else
      {
        try {
          // Malformed JSON throws JSONException here. The catch below logs it and shows the
          // connection dialog; no fragment opens.
          JSONObject jsonResult = new JSONObject(result);

          Gson gson = new Gson();
          ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

          Timber.i("result: %s", result);

          // The status enum's name is compared with "ok" ignoring case; any other status shows the
          // connection dialog.
          if(response.getStatus().name().equalsIgnoreCase("ok"))
          {

            List<Counter> list = new ArrayList<Counter>();
            JSONArray items = jsonResult.getJSONArray("items");

            // Each item contributes one Counter per element of its value array, so two items with
            // 3 and 1 values give 4 counters. An item without property or value throws
            // JSONException and nothing is attached.
            for(int i=0; i < items.length(); i++)
            {
              JSONObject item = items.getJSONObject(i);
              for(int j = 0; j < item.getJSONObject(PROPERTY).getJSONArray(VALUE).length(); j++){
                Timber.i(item.getJSONObject(PROPERTY).getJSONArray(VALUE).get(j).toString());
                Counter counter = gson.fromJson(item.getJSONObject(PROPERTY).getJSONArray(VALUE).get(j).toString(), Counter.class);
                list.add(counter);
              }
            }
            ArrayList<ParkingTreeNode> nodeList = ((MenuActivity) context).getAllNodes();
            // The check flag ends the inner loop, so each counter attaches only to the first
            // matching node in the activity's list.
            for(int i=0; i < list.size(); i++){
              boolean check = false;
              for(int j = 0; j < nodeList.size() && check == false; j++){
                ParkingTreeNode itemMap = nodeList.get(j) ;
                if((itemMap.id.equals(list.get(i).virtualParkingId) && list.get(i).deviceId  == null
                    && itemMap.isNode()) || (itemMap.getDevice() != null && itemMap.getDevice().id.equals(list.get(i).deviceId))){
                  itemMap.addCounteFromAsyncGetCounters(list.get(i));
                  check = true;
                }
              }
            }

            ArrayList<ParkingTreeNode> nodeForOccupancView = new ArrayList<ParkingTreeNode>();
            for(VirtualParkingTree vpt: VirtualParkingsLoader.INSTANCE.getVptForOccupancView()){
              nodeForOccupancView.addAll(vpt.getNodes());
            }

            // No early exit here: a counter is attached to every matching node of the
            // occupancy-view trees, including the same id appearing in several trees.
            for(int i=0; i < list.size(); i++){
              for(int j = 0; j < nodeForOccupancView.size(); j++){
                ParkingTreeNode itemMap = nodeForOccupancView.get(j) ;
                if((itemMap.id.equals(list.get(i).virtualParkingId) && list.get(i).deviceId  == null
                    && itemMap.isNode()) || (itemMap.getDevice() != null && itemMap.getDevice().id.equals(list.get(i).deviceId))){
                  itemMap.addCounteFromAsyncGetCounters(list.get(i));
                }
              }
            }
            // Only the local list is emptied; the nodes keep the counters just added.
            nodeForOccupancView.clear();
            ArrayList<ParkingTreeNode> nodeForParkingView = new ArrayList<ParkingTreeNode>();

            for(VirtualParkingTree vpt: VirtualParkingsLoader.INSTANCE.getVptForParkingsView()){
              nodeForParkingView.addAll(vpt.getNodes());
            }

            for(int i=0; i < list.size(); i++){
              for(int j = 0; j < nodeForParkingView.size(); j++){
                ParkingTreeNode itemMap = nodeForParkingView.get(j);
                if((itemMap.id.equals(list.get(i).virtualParkingId) && list.get(i).deviceId  == null
                    && itemMap.isNode()) || (itemMap.getDevice() != null && itemMap.getDevice().id.equals(list.get(i).deviceId))){
                  itemMap.addCounteFromAsyncGetCounters(list.get(i));
                }
              }
            }
            chooseFragment(((MenuActivity) context).getAllNodes());
          }
          else
          {
            ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
          }
        } catch (JSONException e) {
          Timber.i("Error managing server response");
          ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
        }
      }
    }
  }

  /**
   * Only the PARKING branch receives the node list.
   */
  private void chooseFragment(ArrayList<ParkingTreeNode> nodeList){
    switch (fragment) {
    case OCCUPANCY:
      openOccupancy();
      break;
    case PARKING:
      openParking(nodeList);
      break;

    default:
      break;
    }

  }

  private void openOccupancy(){
    Occupancy occ = new Occupancy();
    // The tiles are set statically before the transaction commits, so the fragment reads them from
    // class state rather than from its arguments.
    Occupancy.setTilesList(listTile);
    FragmentTransaction transaction = ((MenuActivity)context).getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, occ);
    // A null back-stack name still records the transaction, so Back restores the previous content.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void openParking(ArrayList<ParkingTreeNode> nodeList){
    NewParking gest = new NewParking();
    NewParking.setTilesList(listTile);
    FragmentTransaction transaction = ((MenuActivity)context).getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, gest);
    transaction.addToBackStack(null);
    transaction.commit();

  }



}
