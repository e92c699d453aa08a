/*
 * Loads a parking tree node's management-system properties and stores them on the node and on the
 * matching node in MenuActivity's full tree. It then rebuilds the contextual menu and reports to a
 * ParkingAction listener. The request runs in doInBackground; the loader view is shown from
 * onProgressUpdate and hidden first in onPostExecute. Properties are stored only for an ok status,
 * but the menu step and the listener call follow every result.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ManagementSystemProperty;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetManagementSystemSettings extends AsyncTask<String, Integer, String> {

    private final Activity activity;
    /**
     * Node the properties belong to; its depth in the tree decides which ids locate it in the full
     * node list.
     */
    private final ParkingTreeNode node;
    private final ParkingAction.Listener listener;
    /**
     * Contextual menu entries to rebuild; when this is null, the menu step is skipped.
     */
    private final List<ContextualMenuItem<?>> items;

    public AsyncGetManagementSystemSettings(Activity activity, ParkingTreeNode node, List<ContextualMenuItem<?>> items, ParkingAction.Listener listener) {
        this.activity = activity;
        this.node = node;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, params);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
        try {
            // A null, empty or "error" body skips the storing and goes straight to the menu and
            // listener steps.
            if (result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {
                JSONObject msg = new JSONObject(result);
                Gson gson = new Gson();

                Timber.i("http callback response: %s", result);

                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    JSONArray items = msg.getJSONArray("items");
                    List<ManagementSystemProperty> proplist = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++)
                        proplist.add(gson.fromJson(items.getJSONObject(i).getJSONObject("managementsystemproperty").toString(), ManagementSystemProperty.class));

                    if (node != null) {
                        node.setMsProperties(proplist);
                        // Ids that locate the same node in the full tree. A sub-device node uses
                        // its grandparent, its parent and itself; a device node uses its parent
                        // and itself; any other node uses only its own id, and the rest stay null.
                        Long root_id, tree_id, staggered_nav_id;
                        if (node.getSubDevice() != null) {
                            root_id = node.getFather().getFather().getId();
                            tree_id = node.getFather().getId();
                            staggered_nav_id = node.getId();
                        } else if (node.getDevice() != null) {
                            root_id = node.getFather().getId();
                            tree_id = node.getId();
                            staggered_nav_id = null;
                        } else {
                            root_id = node.getId();
                            tree_id = null;
                            staggered_nav_id = null;
                        }
                        // Only a MenuActivity holds the full node list; with any other activity,
                        // the properties are kept on the node alone.
                        if (activity instanceof MenuActivity)
                            ParkingTreeNode.setMsProperty(((MenuActivity) activity).getAllNodes(), root_id, tree_id, staggered_nav_id, proplist);
                    }
                }
            }

            if (items != null) {
                // Needs a node whenever items is set; a null node throws here and is reported
                // through onActionError. For a device node with id 42 and virtualParkingId 7, the
                // last two arguments are "42" and "7"; for a node without a device they are null
                // and "42".
                MonitoringUtils.setContextualMenu(items, activity, Objects.requireNonNull(node).getDevice() != null ? "" + node.id : null, node.getDevice() != null ? "" + node.getDevice().virtualParkingId : "" + node.id);
            }

            if (listener != null)
                listener.onActionSuccess(new JSONObject(result));

        } catch (Exception e) {
            Timber.e(e, "Error managing ticket issue response");
            // The text passed on is the exception's own message.
            if (listener != null)
                listener.onActionError(e.getMessage());
        }
    }
}
