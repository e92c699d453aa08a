/*
 * Lists a node's messages in a pull-to-refresh list, shows counts of low, normal and high priority
 * messages, and requests alarm details when a message is tapped. Messages arrive through
 * updateMessages, which replaces the whole list, or addMessage, which inserts one message in
 * descending id order. setListView then pushes a copy into MessagesAdapter and refreshes the
 * counters and the empty-state text. A pull from either end builds a JSON request holding the
 * device or virtual parking id and, from the bottom, the oldest message's time and id.
 * getOldMessages passes this request to OccupancyUtils.getAllMessages. Most members are
 * package-private and non-final, so code in this package can override them; setNode must precede
 * any pull.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.MessagesAdapter;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.AlarmDetail;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

public class NodeDetailsMessages extends Fragment {
    /**
     * Created on the first setListView call and reused after that.
     */
    MessagesAdapter adapter;
    ParkingTreeNode node;
    View view;
    PullToRefreshListView pullListView;
    boolean updated = false;
    ArrayList<Message> messages = new ArrayList<>();
    protected ArrayList<String> strings = new ArrayList<>();
    public boolean refresh = false;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.node_details_messages, container, false);
        pullListView = view.findViewById(R.id.node_details_messages_listview);
        Utils.hidePullToRefreshLabel(pullListView);
        Utils.setLoaderPullTorefresh(pullListView, Objects.requireNonNull(getActivity()));
        setTitle(LocalizationManager.getLocalizedValue(getActivity(), "generic.messages"));
        setListView();
        setAlarmsBackground();
        setOnItemClickListener();
        return view;
    }

    void setTitle(String title) {
        TextView titleView = ((TextView) view.findViewById(R.id.header_title));
        titleView.setText(title);

    }

    void setAlarmsBackground() {
        view.findViewById(R.id.alarms_icons_counters).setVisibility(View.GONE);
    }

    void setListView() {

        // BOTH allows pulls from the top and the bottom; onRefresh checks the current mode to tell
        // them apart.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listview = pullListView.getRefreshableView();
        // updateMessages calls this directly without posting to the UI thread, so it must itself
        // be called on the UI thread.
        if (adapter == null) {
            adapter =
                    new MessagesAdapter(getActivity(), new LinkedList<>(messages), MessagesAdapter.MessagesType.NORMAL_MESSAGE, false);
            listview.setAdapter(adapter);
        } else {
            adapter.setMessages(new LinkedList<>(messages));
            adapter.notifyDataSetChanged();
        }

        loadOldMessages();
        View noMessagesAvailable = view.findViewById(R.id.no_items_available);
        if (messages.isEmpty()) {
            setNoMessagesAvailable();
            noMessagesAvailable.setVisibility(View.VISIBLE);
        } else {
            noMessagesAvailable.setVisibility(View.GONE);
        }

        setPriorty();
    }

    /**
     * Counts are taken over every message held, whether the list is empty or not. Zero counts
     * display as "0".
     */
    void setPriorty() {
        int lowPriority = 0, highPriority = 0, normalPriority = 0;
        lowPriority = OccupancyUtils.countLowPriorityMessages(messages);
        highPriority = OccupancyUtils.countHighPriorityMessages(messages);
        normalPriority = OccupancyUtils.countNormalPriorityMessages(messages);
        ((TextView) view.findViewById(R.id.low_priority)).setText("" + lowPriority);
        ((TextView) view.findViewById(R.id.normal_priority)).setText("" + normalPriority);
        ((TextView) view.findViewById(R.id.high_priority)).setText("" + highPriority);
    }

    void setNoMessagesAvailable() {
        TextView noMessagesAvailable = view.findViewById(R.id.no_items_available);
        if (MenuActivity.isWebsocketConnected) {
            noMessagesAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
        } else {
            noMessagesAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
        }
    }

    /**
     * If the view has not been created yet, the passed list is not kept; only updated is set.
     * Otherwise the caller's list itself becomes the field, without a copy.
     */
    public void updateMessages(ArrayList<Message> messages) {
        updated = true;
        Timber.i("update messages");
        if (view != null) {
            if (messages != null) this.messages = messages;
            if (pullListView != null) {
                pullListView.onRefreshComplete();
            }
            View loading = view.findViewById(R.id.loading);
            AsyncTaskUtils.hideLoading(loading);
            setListView();
        }
    }

    /**
     * Keeps ids in descending order, assuming the list already is, and does not refresh the
     * screen. With [9, 5, 2]: adding 7 inserts it after 9, giving [9, 7, 5, 2]; adding 9 replaces
     * index 0; adding 1 appends it; adding 12 puts it at the front.
     */
    public void addMessage(Message message) {
        if (messages.isEmpty()) {
            messages.add(message);
        } else {
            boolean added = false;
            for (int i = 0; i < messages.size() && !added; i++) {
                if (message.id == messages.get(i).id) {
                    messages.set(i, message);
                    added = true;
                }
                if (message.id < messages.get(i).id) {
                    int position = i + 1;
                    // Inserts only when the message falls strictly between two neighbours. Setting
                    // i to position skips the element just inserted, and added ends the loop.
                    if (position < messages.size() && message.id > messages.get(position).id) {
                        messages.add(position, message);
                        added = true;
                        i = position;
                    }
                }
            }
            // A message that fits no gap is either newer than the first element, so it goes in
            // front, or it is older than all others, so it is appended.
            if (!added) {
                if (message.id > messages.get(0).id) {
                    messages.add(0, message);
                } else {
                    messages.add(message);
                }
            }

        }
    }


    void loadOldMessages() {

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                final View loading = view.findViewById(R.id.loading);
                AsyncTaskUtils.showLoading(loading);
                // Only a pull from the bottom looks up the oldest message. On a pull from the top,
                // lastMessageTime stays null, and org.json's put with a null value leaves out the
                // "from" key.
                boolean pullFromBottom =
                        refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_END);
                JSONObject data = new JSONObject();
                Long lastMessageTime = null;
                try {
                    if (pullFromBottom) {
                        lastMessageTime = OccupancyUtils.getOlderMessage(messages);
                    }
                    boolean isVirtualParking = false;
                    // A node without a device is treated as a virtual parking. Its own id is sent
                    // under a different key, and the flag is passed on to choose the request. A
                    // null node throws here and is caught below.
                    if (node.getDevice() != null) {
                        data.put("deviceId", node.getDevice().id);
                    } else {
                        isVirtualParking = true;
                        data.put("virtualParkingId", node.id);
                    }
                    data.put("from", lastMessageTime);
                    if (pullFromBottom) {
                        data.put("id", OccupancyUtils.getOlderMessageId(messages));
                    }
                    getOldMessages(data, isVirtualParking);
                    Timber.i("get all old messages");

                } catch (Exception e) {
                    Timber.e(e, " error getting older messages");
                    // Ends the refresh animation on failure. Otherwise the loader shown above
                    // stays until updateMessages hides it.
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Package-private hook that delegates the request to OccupancyUtils.getAllMessages.
     */
    void getOldMessages(JSONObject data, boolean isVirtualParking) throws UnsupportedEncodingException {
        OccupancyUtils.getAllMessages(data, isVirtualParking, getActivity());
    }

    void setOnItemClickListener() {
        ListView listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                ListView list = pullListView.getRefreshableView();
                // The tapped message is read from the adapter by position. Its ids are turned into
                // strings with "" + and passed, with the stored token and server URL, to
                // ParkingAction.getAlarmDetails.
                Message msg = (Message) list.getAdapter().getItem(position);
                Objects.requireNonNull(getActivity()).getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                String token = Utils.getToken(getActivity());
                String server = Utils.getServerUrl(getActivity());
                ParkingAction action = new ParkingAction();
                AlarmDetail alarmDetail = msg.getAlarmDetail(getActivity());
                action.getAlarmDetails(token, server, getActivity(), "" + msg.virtualParkingId, "" + msg.deviceId,
                        alarmDetail, msg, null, msg.managementSystemId);
            }
        });
    }

    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
