/*
 * Shows one level of the parking tree as a flat list of ParkingTreeNode rows, each built from the
 * node and the alarm counter maps of the hosting activity. The back button of row 0 calls goUp,
 * which swaps in the level above and then updates the shared message list, header counters and
 * contextual menu through static helpers.
 */
package com.bririno.janus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.Utils;
import com.bririno.janus.content.ManageCounter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.ParkingUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The parking tree list of the monitoring screen. At the first level it shows the roots; below,
 * row 0 is the selected node (with a back button) followed by its children. Each row shows the
 * alarm count of the node from the activity's counter maps.
 */
public class MonitoringListAdapter extends BaseAdapter {

    /**
     * Must be a MenuActivity: countAlarms and goUp cast it to reach the alarm counter maps and the
     * roots.
     */
    private final Activity activity;
    private List<ParkingTreeNode> nodes;
    /**
     * The message list beside the tree; only goUp writes to it, through Monitoring.setMessages.
     */
    private final MessagesListAdapter messagesAdapter;

    public MonitoringListAdapter(Activity activity, List<ParkingTreeNode> nodes, MessagesListAdapter messagesAdapter) {
        this.activity = activity;
        this.nodes = nodes;
        this.messagesAdapter = messagesAdapter;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public ParkingTreeNode getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no row carries a
        // back button or visibility left over from another position.
        View row = LayoutInflater.from(activity).inflate(R.layout.list_item, parent, false);
        final ParkingTreeNode node = getItem(position);

        TextView name = row.findViewById(R.id.prking_name);
        // A node bound to a device is labelled with the device name instead of its own.
        name.setText(node.getDevice() != null ? node.getDevice().name : node.name);

        View deviceLayout = row.findViewById(R.id.alarms_device_layout);
        View alarmsCounterLayout = row.findViewById(R.id.alarms_counter_layout);
        TextView alarmsCounter = row.findViewById(R.id.alarms_counter);
        if (node.getDevice() != null) {
            deviceLayout.setVisibility(View.VISIBLE);
            int deviceIconRes = Utils.getResourceId(node.getDrawableResource(), "drawable", activity.getPackageName(), activity);
            // A result of -1 falls back to the generic device icon.
            if (deviceIconRes == -1) {
                deviceIconRes = R.drawable.device_generic;
            }
            ImageView deviceIcon = row.findViewById(R.id.monitoring_device_icon);
            deviceIcon.setImageResource(deviceIconRes);
        } else {
            deviceLayout.setVisibility(View.GONE);
        }

        long alarms = countAlarms(node);
        if (alarms > 0) {
            alarmsCounterLayout.setVisibility(View.VISIBLE);
            alarmsCounter.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the text: 150 shows as "+99", 7 as "7".
            alarmsCounter.setText(alarms > 99 ? "+99" : "" + alarms);
        } else {
            alarmsCounterLayout.setVisibility(View.GONE);
            alarmsCounter.setVisibility(View.GONE);
        }

        row.findViewById(R.id.node_details).setVisibility(View.GONE);

        // Below the first level row 0 holds the selected node, so only that row gets the
        // highlighted background and a back button.
        if (!VirtualParkingTree.firstLevel(nodes) && position == 0) {
            row.findViewById(R.id.list_item).setBackgroundResource(R.drawable.selector_monitoring_list_item);
            ImageButton back = row.findViewById(R.id.list_back_button);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goUp(node);
                }
            });
        }
        return row;
    }

    /**
     * Shows the level above the node: its father and the father's children, or all the roots.
     * Messages, header counters and the contextual menu follow the new selection.
     */
    private void goUp(ParkingTreeNode node) {
        // With a father the new level is the father as row 0 plus its children; without one the
        // tree returns to its roots and the messages of all of them.
        ParkingTreeNode father = node.getFather();
        List<ParkingTreeNode> list = new ArrayList<>();
        List<Message> messages;
        if (father != null) {
            list.add(father);
            list.addAll(father.getChildren());
            messages = father.getAllMessages();
            ManageCounter.setCounters(father, LayoutInflater.from(activity), false, activity);
        } else {
            list.addAll(Monitoring.getRoots((MenuActivity) activity));
            messages = getAllMessages(list);
            ManageCounter.setNoCountersRoots(LayoutInflater.from(activity));
        }
        // The rows are replaced and redrawn before the messages, header and menu are updated for
        // the new selection.
        setList(list);
        notifyDataSetChanged();
        Monitoring.setMessages(messagesAdapter, messages);
        // The header lists the father alone, or every root when the tree is back at its first
        // level.
        List<ParkingTreeNode> header = new ArrayList<>();
        if (father != null) {
            header.add(father);
        } else {
            header.addAll(list);
        }
        Monitoring.setHeader(activity, header);
        new ParkingUtils(activity, null, father).setContextualMenuListAction();
    }

    /**
     * Sums the three priority counts of the node's entry, looked up by its key in the device map
     * for device nodes and in the node map otherwise; for example low 2, medium null, high 5 gives
     * 7. A null key or a missing entry counts as 0.
     */
    private long countAlarms(ParkingTreeNode node) {
        String key = node.getAlarmCounterKey();
        if (key == null) return 0;
        MenuActivity menuActivity = (MenuActivity) activity;
        NodeAlarmCounter counter = node.getDevice() == null
                ? menuActivity.getAlarmCountersNodeMap().get(key)
                : menuActivity.getAlarmCountersDeviceMap().get(key);
        if (counter == null) return 0;
        return value(counter.lowPriorityCount) + value(counter.mediumPriorityCount) + value(counter.highPriorityCount);
    }

    /**
     * Treats a missing count as zero, so unboxing never meets null.
     */
    private static long value(Long count) {
        return count != null ? count : 0;
    }

    /**
     * Keeps the list by reference; callers call notifyDataSetChanged to redraw, as goUp does.
     */
    public void setList(List<ParkingTreeNode> nodes) {
        this.nodes = nodes;
    }

    public List<ParkingTreeNode> getNodes() {
        return nodes;
    }

    /**
     * The messages of the given nodes and of everything below them.
     */
    public List<Message> getAllMessages(List<ParkingTreeNode> nodes) {
        List<Message> messages = new ArrayList<>();
        for (ParkingTreeNode node : nodes) {
            messages.addAll(node.getAllMessages());
        }
        return messages;
    }

    /**
     * The selected node, that is row 0 below the first level; null while the roots are shown.
     */
    public ParkingTreeNode getCurrentNode() {
        // An empty list also gives null, before firstLevel is asked.
        if (nodes.isEmpty() || VirtualParkingTree.firstLevel(nodes)) return null;
        return nodes.get(0);
    }

    /**
     * The alarm counter key of row 0 (the selected node, or the first root).
     */
    public String getCurrentKey() {
        // Null only on an empty list.
        if (nodes.isEmpty()) return null;
        return nodes.get(0).getAlarmCounterKey();
    }
}
