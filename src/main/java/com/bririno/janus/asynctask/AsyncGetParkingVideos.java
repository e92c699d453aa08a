/*
 * Fetches the parking's video streams and either passes the raw response to a ParkingAction
 * listener or attaches the streams to tree nodes itself. Which path runs depends on the
 * constructor: one sets the listener, one sets a ParkingUtils that receives the list, and one sets
 * a node whose details view is refreshed; the other two fields stay null. Without a listener, each
 * stream is added to the node found for each of its associations in MenuActivity's full node list,
 * so that path needs the activity to be a MenuActivity. Failures go to the listener with an empty
 * message, or otherwise to a localized connection error dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.bririno.janus.Data;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamAssociations;
import com.bririno.janus.monitoring.NewParking;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.ParkingUtils;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetParkingVideos extends AsyncTask<String, Integer, String> {

    private final Activity activity;
    /**
     * Returned when the connection throws; unlike the other tasks' "error", this value is
     * "connection_error", and onPostExecute compares the result against it.
     */
    private final static String ERROR = "connection_error";
    private ParkingAction.Listener listener;
    private ParkingUtils parkingUtils;
    private ParkingTreeNode node;

    public AsyncGetParkingVideos(Activity activity, ParkingAction.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public AsyncGetParkingVideos(Activity activity, ParkingUtils parkingUtils) {
        this.activity = activity;
        this.parkingUtils = parkingUtils;
    }

    public AsyncGetParkingVideos(Activity activity, ParkingTreeNode node, int requestCode) {
        this.activity = activity;
        this.node = node;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, urls);
        } catch (Exception e) {
            Timber.e(e);
            return ERROR;
        }
    }

    /**
     * Left empty, so no loader is shown while the request runs, although onPostExecute still hides
     * R.id.loading.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
        // A null or empty body ends the task with no callback and no dialog.
        if (result != null && !result.isEmpty()) {
            Properties props = Data.loadProperties(activity);
            boolean showError = true;

            try {
                Timber.i("http callback response: %s", result);
                if (!result.equalsIgnoreCase(ERROR)) {
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // When there is a listener, the body is passed on whole and no streams are
                        // parsed here.
                        if (listener != null)
                            listener.onActionSuccess(new JSONObject(result));
                        else {
                            JSONObject msg = new JSONObject(result);
                            List<VideoStream> streams = new ArrayList<>();
                            JSONArray items = msg.getJSONArray("items");

                            for (int i = 0; i < items.length(); i++) {
                                // Each element wraps one stream under "videostream".
                                streams.add(gson.fromJson(items.getJSONObject(i).getJSONObject("videostream").toString(), VideoStream.class));
                            }

                            for (int i = 0; i < streams.size(); i++) {
                                for (VideoStreamAssociations vs : streams.get(i).associations) {
                                    // Looks up the node by parking id and device id. A stream with
                                    // several associations is added to each node found, and
                                    // associations that match no node are skipped.
                                    ParkingTreeNode nodeWithVideo = ParkingTreeNode.findNodeById(((MenuActivity) activity).getAllNodes(), vs.virtualParkingId, vs.deviceId, null);
                                    if (nodeWithVideo != null) {
                                        nodeWithVideo.addVideo(streams.get(i));
                                    }
                                }
                            }

                            // The node step and the parkingUtils step are independent; with the
                            // constructors shown, at most one of them runs.
                            if (node != null) {
                                node.setVideos(streams);
                                updateFragmentVideos();
                            }
                            if (parkingUtils != null) {
                                parkingUtils.setVideos(streams);
                            }

                        }
                        showError = false;
                    }
                }

                // Reached for the connection failure value or a non-ok status.
                if (showError) {
                    if (listener != null)
                        listener.onActionError("");
                    else
                        ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), activity);
                }

            } catch (Exception e) {
                // A parse failure, a missing "items" array or an activity that is not a
                // MenuActivity ends here.
                Timber.e(e, "Error managing get videos response");
                if (listener != null)
                    listener.onActionError("");
                else
                    ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), activity);
            }
        }
    }

    // Update videos relative to node in local fragment
    private void updateFragmentVideos() {
        // A fragment that already shows node details is refreshed in place. Otherwise the node's
        // details are opened, using the parking tile and icon when a NewParking fragment is
        // showing and the occupancy ones in any other case.
        Fragment f = Utils.getCurrentFragment((MenuActivity) activity);
        if (f instanceof ParkingNodeDetails) {
            ((ParkingNodeDetails) f).updateVideos(node);
        } else {
            // The tile defaults to OCCUPANCY; only a NewParking fragment switches the tile and the
            // icon to the parking ones.
            OnClickTile.TileFunction tile = OnClickTile.TileFunction.OCCUPANCY;
            int colour;
            if (f instanceof NewParking) {
                tile = OnClickTile.TileFunction.PARKING;
                colour = R.drawable.icon_parking_over;
            } else {
                colour = R.drawable.icon_occupancy_over;
            }
            new OccupancyUtils().openNodeDetails(node, activity, 0, tile, colour,
                    false, false);
        }
    }

}
