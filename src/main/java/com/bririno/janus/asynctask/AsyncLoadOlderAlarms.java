/*
 * Fetches a page of older alarm messages over HTTP and merges them into the monitoring screen.
 * doInBackground performs the GET request off the UI thread and returns either the raw body or the
 * connection_error sentinel. onProgressUpdate and onPostExecute run on the UI thread, first
 * showing and then hiding the shared loading view. onPostExecute parses the items array into
 * Message objects and labels each with the name of its parking tree node. It then marks matching
 * nodes as alarmed through the activity and appends the relevant messages to the messages adapter,
 * completing the pull-to-refresh list in a finally block once parsing starts.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.adapters.MonitoringListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.Monitoring;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncLoadOlderAlarms extends AsyncTask<String, Integer, String> {
    /**
     * Sentinel returned by doInBackground on any failure; onPostExecute compares it
     * case-insensitively to tell a failed request from a server body.
     */
    private static final String ERROR = "connection_error";
    private final MenuActivity activity;
    private final MessagesListAdapter adapter;
    private final MonitoringListAdapter parkingAdapter;

    /**
     * The activity supplies the node tree and alarm bookkeeping, adapter holds the alarm list
     * already shown, and parkingAdapter holds the monitored nodes whose first item decides which
     * loaded alarms are listed.
     */
    public AsyncLoadOlderAlarms(MenuActivity activity, MessagesListAdapter adapter, MonitoringListAdapter parkingAdapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.parkingAdapter = parkingAdapter;
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            // Called with no values only to trigger onProgressUpdate on the UI thread, which shows
            // the loading view before the network call starts.
            publishProgress();
            String urlString = args[0];
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                urlString = "http://" + urlString;
            }
            final URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url
                    .openConnection();

            Timber.i("url: %s", urlString);
            // args[1] is optional; when passed it is sent as the Janus-Authorization header,
            // otherwise the request goes out without it.
            if (args.length > 1) {
                urlConnection
                        .setRequestProperty("Janus-Authorization", args[1]);
            }
            urlConnection.setRequestProperty("Accept", "application/json");
            // Only the connect phase is limited to 3000 ms; no read timeout is set here.
            urlConnection.setConnectTimeout(3000);
            // getResponseCode sends the request; an error status makes getInputStream below throw,
            // which lands in the catch and yields the sentinel.
            Timber.i("response code: %s", urlConnection.getResponseCode());

            in = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            StringBuilder response =
                    new StringBuilder();
            char[] buffer = new char[1024];
            int numRead;
            // Reads in 1024-char chunks until read returns -1; only numRead chars of each chunk
            // are appended, so leftover buffer contents from a longer earlier read never reach the
            // result.
            while ((numRead = in.read(buffer)) != -1) {
                response.append(buffer, 0, numRead);
            }
            return response.toString();
        } catch (final Exception e) {
            Timber.e(e, "Error retrieving alarm actions");
            return ERROR;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... params) {

        // Shows the shared loading view only if it is currently GONE, and brings it to the front
        // so it draws over the list.
        final View loading = activity.findViewById(R.id.loading);
        if (loading != null && loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
            loading.bringToFront();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        String res = result;
        try {
            // The whole body is URL-decoded before JSON parsing; if the charset is rejected the
            // raw result is kept in res.
            res = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.d("error decoding result loading old params");
        }

        final View loading = activity.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

        if (res == null || res.isEmpty()) {
            return;
        }

        Properties prop = Data.loadProperties(activity);

        try {
            // Starts true so that any response other than a parsed ok status, including the
            // sentinel and an error status, opens the connection error dialog below.
            boolean error = true;
            if (!res.equalsIgnoreCase(ERROR)) {
                Gson gson = new Gson();
                // The body is parsed twice: JSONObject gives access to the items array, Gson maps
                // the top-level status.
                JSONObject response = new JSONObject(res);
                ResponseStatus rs = gson.fromJson(res, ResponseStatus.class);
                Timber.i("response: %s", res);

                if (rs.getStatus().name().equalsIgnoreCase("ok")) {
                    error = false;
                    JSONArray jsonArray = response.getJSONArray("items");
                    Long parkingId = -1L;
                    Long deviceId = -1L;
                    Long subDeviceId = -1L;
                    List<Message> messages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerMessage = jsonArray.getJSONObject(i);
                        JSONObject message = innerMessage.getJSONObject("message");
                        Message messageModel = gson.fromJson(message.toString(), Message.class);
                        // The message text arrives URL-encoded inside the JSON and is decoded
                        // separately from the outer body.
                        messageModel.message = URLDecoder.decode(messageModel.message, "UTF-8");
                        parkingId = messageModel.virtualParkingId;
                        deviceId = messageModel.deviceId;
                        subDeviceId = messageModel.subDeviceId;
                        if (messageModel.virtualParkingId != null) {
                            parkingId = messageModel.virtualParkingId;
                        }
                        if (messageModel.deviceId != null) {
                            deviceId = messageModel.deviceId;
                        }
                        if (messageModel.subDeviceId != null) {
                            subDeviceId = messageModel.subDeviceId;
                        }

                        // The three ids pick the node; happenedAt is then filled with the most
                        // specific name, the sub-device if present, else the device, else the node
                        // itself.
                        ParkingTreeNode node = ParkingTreeNode.findNodeById(activity.getAllNodes(), parkingId, deviceId, subDeviceId);
                        String nodeName = node.name;
                        if (node.getSubDevice() != null) {
                            nodeName = node.getSubDevice().name;
                        } else if (node.getDevice() != null) {
                            nodeName = node.getDevice().name;
                        }
                        messageModel.happenedAt = nodeName;
                        messages.add(messageModel);
                    }

                    Timber.i("older messages: " + messages.size() + " older alarms: " + adapter.getCount());
                    // Alarms are only merged when the monitoring list shows at least one node;
                    // with an empty parkingAdapter the loaded messages are dropped and, since
                    // error is already false, no dialog appears.
                    if (parkingAdapter.getCount() > 0) {
                        List<Message> newAlarms = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            Message message = messages.get(i);
                            Timber.i("parking id:" + parkingId + " device id: " + deviceId + " subdeviceId: " + subDeviceId);
                            // Every root of every virtual parking tree is walked so setNodeAlarms
                            // can reach the matching node wherever it sits in the hierarchy.
                            for (VirtualParkingTree tree : activity.getVpt()) {
                                for (ParkingTreeNode root : tree.getRoots()) {
                                    activity.setNodeAlarms(root, parkingId, deviceId, subDeviceId, message, false, false);
                                }
                            }

                            ParkingTreeNode parkingTreeNode = parkingAdapter.getItem(0);

                            // A message is listed when the monitoring list is at its first level,
                            // or when ParkingTreeNode.equals matches the first monitored node
                            // against the message's parking, device or sub-device id.
                            if (VirtualParkingTree.firstLevel(Monitoring.getList()) || parkingTreeNode.equals(message.virtualParkingId) ||

                                    parkingTreeNode.equals(message.deviceId) ||

                                    parkingTreeNode.equals(message.subDeviceId)) {
                                newAlarms.add(message);
                            }
                            Timber.i("count alarms: %s", activity.countAlarms());
                        }

                        // Older alarms are appended after the ones already in the adapter, so the
                        // existing order is kept and the loaded page goes to the end before
                        // Monitoring.setMessages installs the combined list.
                        List<Message> oldMessages = new ArrayList<>();
                        oldMessages.addAll(adapter.getMessages());

                        oldMessages.addAll(newAlarms);
                        Timber.i("messages: %s", oldMessages.size());
                        // Refreshes the node list after setNodeAlarms has run on its nodes.
                        parkingAdapter.notifyDataSetChanged();;
                        Monitoring.setMessages(adapter, oldMessages);
                    }
                }
            }

            if (error) {
                ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
            }
        } catch (Exception exc) {
            Timber.e(exc, "Error managing load older alarms response");
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
        } finally {
            ((PullToRefreshListView) activity.findViewById(R.id.pullListVeiw))
                    .onRefreshComplete();
        }

    }

}
