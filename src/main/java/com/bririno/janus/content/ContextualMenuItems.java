/*
 * Builds the contextual menu entries for a parking tree node. delegate picks the work by menu
 * type. For a real node, getActions starts an alarm-details request through ParkingAction and
 * passes this object along. For a null node, it adds a single placeholder "actions" entry with no
 * children straight into items, which getItems returns.
 */
package com.bririno.janus.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContextualMenuItems {

    private List<ContextualMenuItem<?>> items = new ArrayList<>();

    private final Context context;

    public ContextualMenuItems(Context context) {
        this.context = context;
    }

    public ContextualMenuItems(List<ContextualMenuItem<?>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /*
    delegate() Path create the Action Items
     */

    public void delegate(MenuItemType type, ParkingTreeNode node) {

        // Only ACTIONS is handled; any other type leaves items unchanged.
        switch (type) {

            case ACTIONS:
                getActions(node);
                break;

        }
    }


    private void getActions(ParkingTreeNode node) {

        if (node != null) {

            // The server address is the stored URL and port joined by a colon, e.g. "host" and
            // "8080" give "host:8080".
            SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            final String serverAddress = preferences.getString("com.bririno.janus.serverUrl", "") + ":" + preferences.getString("com.bririno.janus.serverPort", "");
            final String token = preferences.getString("com.bririno.janus.user", "");


            ParkingAction parkingAction = new ParkingAction();

            String deviceId = null;
            // By default the request refers to the node's own id and sends no device id.
            String referencedId = "" + node.id;

            Timber.i(" device: %s", node.getDevice());

            // A node with a device sends the device id and refers to its virtual parking id
            // instead.
            if (node.getDevice() != null) {
                deviceId = "" + node.getDevice().id;
                referencedId = "" + node.getDevice().virtualParkingId;
            }


            Timber.i(" parkingId: %s", referencedId);

            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            parkingAction.getAlarmDetails(token, serverAddress, (Activity) context, referencedId, deviceId, null, null, this, node.managementSystemId);

        } else {

            // Properties are loaded before the localized lookups, which are keyed by the full
            // resource name.
            Data.loadProperties(context);
            // The placeholder has an empty action list and the localized "no actions" text as its
            // message.
            ContextualMenuItem<?> item = new ContextualMenuItem<>(LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.action_actions)), new ArrayList<>(), R.drawable.logo_menu_actions, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_no_actions)));

            items.add(item);
        }


    }

    public List<ContextualMenuItem<?>> getItems() {
        return items;
    }
}
