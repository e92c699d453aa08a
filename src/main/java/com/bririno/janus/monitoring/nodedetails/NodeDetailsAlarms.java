/*
 * Shows the alarms list for a node using the message list machinery inherited from
 * NodeDetailsMessages, through fields such as view, pullListView, adapter, messages, updated and
 * node. onCreateView inflates the layout, sets up pull-to-refresh and the title, then calls
 * setListView. setListView runs on the UI thread, fills or refreshes an ALARM-type
 * MessagesAdapter, asks for older messages, toggles the empty label and refreshes the alarm
 * counters. Older messages are fetched through OccupancyUtils.getAlarmsMessages.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MessagesAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

public class NodeDetailsAlarms extends NodeDetailsMessages {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // view is assigned first because setAlarmsBackground, setListView and
        // setNoMessagesAvailable all look up children inside it.
        view = inflater.inflate(R.layout.node_details_messages, container, false); // LAYOUT FILE

        setAlarmsBackground();

        pullListView = view.findViewById(R.id.node_details_messages_listview);
        Utils.hidePullToRefreshLabel(pullListView);
        Utils.setLoaderPullTorefresh(pullListView, Objects.requireNonNull(getActivity()));

        setTitle(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.alarm_alarms)));

        setListView();
        // The click listener is attached only while the inherited updated flag is false.
        if (!updated) {
            setOnItemClickListener();
        }
        return view;
    }

    @Override
    void setListView() {

        Timber.i("set listview");
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Pulling from the end of the list is the gesture that triggers loading older
                // alarms.
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                ListView listview = pullListView.getRefreshableView();

                Timber.i("set adapter");
                // The adapter is created once; later calls give it a new list and notify, so the
                // ListView keeps the same adapter.
                if (adapter == null) {
                    // The adapter receives a copy of messages, so later changes to the shared list
                    // reach it only on the next setListView.
                    adapter = new MessagesAdapter(getActivity(), new LinkedList<>(messages), MessagesAdapter.MessagesType.ALARM, false);
                    listview.setAdapter(adapter);
                } else {
                    adapter.setMessages(new LinkedList<>(messages));
                    adapter.notifyDataSetChanged();
                }
                loadOldMessages();

                View noItemsAvailable = view.findViewById(R.id.no_items_available);
                // An empty list shows the no-items label, with its text chosen by
                // setNoMessagesAvailable.
                if (messages.isEmpty()) {
                    setNoMessagesAvailable();
                    noItemsAvailable.setVisibility(View.VISIBLE);
                } else {
                    noItemsAvailable.setVisibility(View.GONE);
                }

                setPriorty();
            }
        });
    }

    @Override
    protected void getOldMessages(JSONObject ob, boolean reload) throws UnsupportedEncodingException {
        OccupancyUtils.getAlarmsMessages(ob, reload, getActivity());
    }

    @Override
    void setNoMessagesAvailable() {
        TextView noItemsAvailable = view.findViewById(R.id.no_items_available);
        // When the websocket is connected an empty list means there are no alarms; otherwise the
        // label says the data is not yet synced.
        if (MenuActivity.isWebsocketConnected) {
            noItemsAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()),"generic.no_items"));
        } else
                noItemsAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()),"error.not_yet_synced"));
    }

    @Override
    void setPriorty() {
        // Fills the alarm counter area of the layout for the current node.
        OccupancyUtils.setAlarmCounters(view, getActivity(), node);
    }

    @Override
    void setAlarmsBackground() {
        view.findViewById(R.id.alarms_icons_counters);
    }
}
