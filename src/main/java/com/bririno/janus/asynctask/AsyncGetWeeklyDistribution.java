/*
 * Posts the ids of the virtual parkings under a parking tree node, then shows the lost-ticket
 * dialog with the weekly distributions returned or hands the response to a listener. The request
 * body is written in a hook that AsyncTaskUtils.standardConnection calls with the open connection.
 * A failure while writing the body turns the whole result into the "error" sentinel. Without a
 * listener the task builds ExtendedLostTicketDialog itself. With one, the listener gets the parsed
 * JSON on success and a message on a non-ok status.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.WeeklyDistribution;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetWeeklyDistribution extends AsyncTask<String, Integer, String> {
    private final MenuActivity context;
    private final ParkingTreeNode node;
    /**
     * Null when built with the two-argument constructor, which selects the dialog path in
     * onPostExecute.
     */
    private ParkingAction.Listener listener;

    public AsyncGetWeeklyDistribution(MenuActivity context, ParkingTreeNode node) {
        this.context = context;
        this.node = node;
    }

    public AsyncGetWeeklyDistribution(MenuActivity context, ParkingTreeNode node, ParkingAction.Listener listener) {
        this.context = context;
        this.node = node;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... uri) {
        try {
            publishProgress();
            // One-element array so the anonymous listener can set a flag that the enclosing method
            // reads after the connection returns.
            final boolean[] bodyFailed = {false};
            AsyncTaskUtils.Listener param = new AsyncTaskUtils.Listener() {
                @Override
                public void addAdditionalBehaviour(URLConnection urlConnection) {
                    try {
                        List<ParkingTreeNode> vpList = new ArrayList<>();
                        // For a device node the ids come from its parent's virtual parkings; any
                        // other node collects its own.
                        if (node.getDevice() != null) {
                            vpList = node.getFather().getVpChildren(vpList, node.getFather());
                        } else {
                            vpList = node.getVpChildren(vpList, node);
                        }
                        Long[] myArrayLong = new Long[vpList.size()];
                        for (int i = 0; i < vpList.size(); i++) {
                            myArrayLong[i] = vpList.get(i).getId();
                        }
                        urlConnection.addRequestProperty("Content-Type", "application/json");
                        // The body is Arrays.toString of the ids, which is also a JSON array: ids
                        // 12 and 5 give "[12, 5]", seven characters, and that length is sent as
                        // Content-Length.
                        urlConnection.setRequestProperty("Content-Length", "" + Arrays.toString(myArrayLong).length());
                        urlConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        Timber.e(Arrays.toString(myArrayLong));
                        // writeBytes sends one byte per character, so for this ASCII text the byte
                        // count matches the declared length.
                        wr.writeBytes(Arrays.toString(myArrayLong));
                        wr.flush();
                        wr.close();
                    } catch (Exception e) {
                        Timber.e(e, "exception creating json");
                        bodyFailed[0] = true;
                    }
                }
            };
            String response = AsyncTaskUtils.standardConnection(context, false, "POST", param, uri);
            // A failure writing the body takes precedence over whatever the server answered.
            return bodyFailed[0] ? "error" : response;

        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(context.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);
        AsyncTaskUtils.hideLoading(context.findViewById(R.id.loading));
        // A null or empty result gets the same generic error dialog as the "error" sentinel.
        if (TextUtils.isEmpty(result)) {
            ManageDialog.openGenericErrorDialog(context);
            return;
        }

        if (result.equalsIgnoreCase("error")) {
            ManageDialog.openGenericErrorDialog(context);
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    // Without a listener, each item's weeklydistribution object is deserialized in
                    // server order and shown in the lost-ticket dialog for this node.
                    if (listener == null) {
                        JSONArray items = jObject.getJSONArray("items");
                        List<WeeklyDistribution> weeklyDistributions = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            WeeklyDistribution weeklyDistribution = gson.fromJson(items.getJSONObject(i).getJSONObject("weeklydistribution").toString(), WeeklyDistribution.class);
                            weeklyDistributions.add(weeklyDistribution);
                        }
                        new ExtendedLostTicketDialog(context, node, weeklyDistributions).show();
                    } else {
                        // The listener receives the whole response object, not a deserialized
                        // list.
                        listener.onActionSuccess(jObject);
                    }
                } else {
                    // A non-ok status shows no dialog; only a listener, if present, is told.
                    if (listener != null)
                        listener.onActionError("Error getting weekly distribution");
                    Timber.e("Error getting weekly distribution");
                }
            } catch (JSONException e) {
                // Malformed JSON shows the generic dialog whether or not a listener is set, and
                // the listener is not called.
                ManageDialog.openGenericErrorDialog(context);
                Timber.e(e, "Error managing server response");
            }
        }
    }
}
