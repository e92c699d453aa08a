/*
 * Fetches all video streams and attaches each one to the parking tree nodes its associations point
 * to, then notifies the Listener so the caller can refresh. doInBackground returns either the raw
 * response or the ERROR sentinel. onPostExecute always hides the loading view, and it shows a
 * connection error dialog when the status is not ok or the request failed. The activity must be a
 * MenuActivity, because the tree nodes come from it.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamAssociations;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetAllVideos extends AsyncTask<String, Integer, String>
{
    private final Activity activity;
    private final Listener listener;

    /**
     * Sentinel that doInBackground returns on an exception; it is compared ignoring case.
     */
    private static final String ERROR = "connection_error";

    public AsyncGetAllVideos(Activity activity, Listener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            // onProgressUpdate is empty, so nothing is shown here; the loading view is only hidden
            // in onPostExecute.
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, params);
        }

        catch(Exception e)
        {
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {

    }

    @Override
    protected void onPostExecute(String result)
    {
        // Hides the loading view first, whatever the outcome.
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));

        Properties properties = Data.loadProperties(activity);

        // Stays true unless the status is ok and every stream has been attached, so any other
        // outcome shows the dialog.
        boolean error = true;

        try
        {
            Timber.i("http callback response: %s", result);

            // A null or empty result shows no dialog and does not notify the listener.
            if(result != null && !result.isEmpty())
            {
                if(!result.equalsIgnoreCase(ERROR))
                {
                    final Gson gson = new Gson();
                    final ResponseStatus rs = gson.fromJson(result, ResponseStatus.class);

                    if(rs.getStatus().name().equalsIgnoreCase("ok"))
                    {
                        JSONObject rootObj = new JSONObject(result);
                        final List<VideoStream> videoStreamList = new ArrayList<>();
                        final JSONArray items = rootObj.getJSONArray("items");

                        for(int i = 0; i < items.length(); i++)
                        {
                            // Each item wraps its stream in a "videostream" object.
                            VideoStream videoStream = gson.fromJson(items.getJSONObject(i).getJSONObject("videostream").toString(), VideoStream.class);
                            videoStreamList.add(videoStream);
                        }

                        // Attach every stream to the tree nodes it is associated with
                        for(int i = 0; i < videoStreamList.size(); i++)
                        {
                            for(VideoStreamAssociations videoStreamAssociations : videoStreamList.get(i).associations)
                            {
                                // Looks up the node by virtual parking id and device id among all
                                // the activity's nodes; an association with no matching node is
                                // skipped. For example, a stream with two associations where only
                                // one matches is added to one node.
                                ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(((MenuActivity) activity).getAllNodes(), videoStreamAssociations.virtualParkingId, videoStreamAssociations.deviceId, null);

                                if(parkingTreeNode != null)
                                {
                                    parkingTreeNode.addVideo(videoStreamList.get(i));
                                }
                            }
                        }

                        error = false;

                        // The listener is optional and runs only after all nodes are updated.
                        if(listener != null)
                        {
                            listener.onLoadVideos();
                        }
                    }
                }

                if(error)
                {
                    ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), activity);
                }
            }
        }

        catch(Exception e)
        {
            Timber.e(e, "Error managing get videos response");
        }
    }

    /**
     * Callback run after all streams are attached to their tree nodes.
     */
    public interface Listener
    {
        void onLoadVideos();
    }
}
