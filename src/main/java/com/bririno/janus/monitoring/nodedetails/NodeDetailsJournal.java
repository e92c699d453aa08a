/*
 * Shows a node's journal entries in a pull-to-refresh list, newest first, and opens a
 * JournalDialog for a tapped entry. Entries arrive one at a time through addJournal, which
 * replaces an entry with the same id or appends it, or in bulk through updateJournals, which runs
 * on the UI thread and rebuilds the list. Pulling from the end asks OccupancyUtils.requestJournals
 * for entries older than the oldest one held, passing its id and timestamp. setNode must be called
 * before any pull or tap, because both hand the node on.
 */
package com.bririno.janus.monitoring.nodedetails;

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
import com.bririno.janus.adapters.JournalAdapter;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

public class NodeDetailsJournal extends Fragment {

    /**
     * Sorted by timestamp, newest first, after each addJournal and updateJournals. The adapter
     * holds a LinkedList copy, so changes made here appear only after setListView runs again.
     */
    public ArrayList<Journal> journals = new ArrayList<Journal>();
    /**
     * Set to true once updateJournals has delivered data, or through setUpdated.
     */
    private boolean updated = false;
    private JournalAdapter adapter;
    private View view;
    private PullToRefreshListView pullListView;
    private ParkingTreeNode node;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.node_details_messages, container, false);
        setTitle();
        view.findViewById(R.id.alarms_icons_counters).setVisibility(View.GONE);
        if (!updated) {
            view.findViewById(R.id.loading);
        }
        pullListView = view.findViewById(R.id.node_details_messages_listview);
        Utils.hidePullToRefreshLabel(pullListView);
        // Objects.requireNonNull throws if the fragment is not attached to an activity.
        Utils.setLoaderPullTorefresh(pullListView, Objects.requireNonNull(getActivity()));
        setListView();
        return view;
    }

    private void setTitle() {
        TextView title = view.findViewById(R.id.header_title);
        title.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "journal.operations"));
    }

    private void setListView() {
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView listview = pullListView.getRefreshableView();
        // On the first call the list has no adapter, so one is built from a copy of journals.
        // Later calls, coming from updateJournals, post the new copy into the existing adapter on
        // the UI thread.
        if (listview.getAdapter() == null) {
            adapter = new JournalAdapter(new LinkedList<>(journals), getActivity());
            listview.setAdapter(adapter);
        } else {
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setJournals(new LinkedList<>(journals));
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The click listener and, through loadOldMessages, the refresh listener are registered
        // again on every setListView call. Each replaces the previous one.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                ListView listView = pullListView.getRefreshableView();
                Journal journal = (Journal) listView.getAdapter().getItem(position);
                new JournalDialog(getActivity(), journal, node).show();
                Timber.i("onItemClick");
            }


        });

        loadOldMessages();
        View noMessagesAvailable = view.findViewById(R.id.no_items_available);
        if (journals.isEmpty()) {
            setNoJournalsAvailable();
            noMessagesAvailable.setVisibility(View.VISIBLE);
        } else {
            noMessagesAvailable.setVisibility(View.GONE);
        }
    }

    private void setNoJournalsAvailable() {
        TextView noMessagesAvailable = view.findViewById(R.id.no_items_available);
        // With the websocket connected an empty list means there are no entries; otherwise the
        // text says data has not been synced yet.
        if (MenuActivity.isWebsocketConnected) {
            noMessagesAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
        } else {
            noMessagesAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
        }
    }

    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    /**
     * Only changes the list; the screen updates the next time setListView runs. Example: [id 5 at
     * t=200, id 3 at t=100] plus id 3 at t=300 gives [id 3 at t=300, id 5 at t=200] after the
     * re-sort.
     */
    public void addJournal(Journal journal) {
        if (journals.isEmpty()) {
            journals.add(journal);
        } else {
            boolean added = false;
            int position = 0;
            // Ids are compared with Objects.equals. The loop stops at the first match, so only the
            // earliest duplicate is replaced.
            for (int i = 0; i < journals.size() && !added; i++) {
                if (Objects.equals(journal.id, journals.get(i).id)) {
                    added = true;
                    position = i;
                }
            }
            if (added) {
                journals.set(position, journal);
            } else {
                journals.add(journal);
            }
        }
        journals = orderJournals(journals);
    }

    // Sorts in place by timestamp, newest first
    private ArrayList<Journal> orderJournals(ArrayList<Journal> journals) {
        Journal aux;
        // Exchange sort: after pass i, slot i holds the largest remaining timestamp. Cost grows
        // with the square of the list size.
        for (int i = 0; i < journals.size(); i++) {
            for (int j = i + 1; j < journals.size(); j++) {
                if (journals.get(i).timestamp < journals.get(j).timestamp) {
                    aux = journals.get(i);
                    journals.set(i, journals.get(j));
                    journals.set(j, aux);
                }
            }
        }
        return journals;
    }

    /**
     * Can be called from any thread, because the whole body is posted to the UI thread. The
     * caller's list becomes the field and is sorted in place. A null list keeps the current
     * entries but still ends the refresh and hides the loader.
     */
    public void updateJournals(final ArrayList<Journal> journals) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updated = true;
                Timber.i("update journals");
                if (journals != null) {
                    NodeDetailsJournal.this.journals = orderJournals(journals);
                }
                // Both views are null until onCreateView runs. Data that arrives earlier is only
                // stored, and onCreateView shows it.
                if (pullListView != null) {
                    pullListView.onRefreshComplete();
                }
                if (view != null) {
                    View loading = view.findViewById(R.id.loading);
                    AsyncTaskUtils.hideLoading(loading);
                    setListView();
                }
            }
        });
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    private void loadOldMessages() {

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                View loading = view.findViewById(R.id.loading);
                AsyncTaskUtils.showLoading(loading);
                JSONObject data = new JSONObject();
                try {
                    Timber.i("get old journals");
                    // Starts at Long.MAX_VALUE and keeps the entry with the smallest timestamp.
                    // Because of <=, the later entry wins ties: timestamps [300, 200, 200 (id 7)]
                    // give 200 and id 7. With no entries, both values stay Long.MAX_VALUE.
                    Long lastMessageId = Long.MAX_VALUE;
                    Long lastMessageTimestamp = Long.MAX_VALUE;
                    for (Journal journal : journals) {
                        if (journal.timestamp <= lastMessageTimestamp) {
                            lastMessageTimestamp = journal.timestamp;
                            lastMessageId = journal.id;
                        }
                    }
                    OccupancyUtils.requestJournals(node, getActivity(), lastMessageId, lastMessageTimestamp);

                } catch (Exception e) {
                    Timber.e(e," error getting older messages");
                    // Any failure ends the refresh animation so the list does not stay stuck in
                    // the pulling state.
                    pullListView.onRefreshComplete();
                }
            }
        });
    }
}
