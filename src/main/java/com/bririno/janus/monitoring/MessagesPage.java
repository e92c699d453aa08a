/*
 * Builds a monitoring view that lists messages for a parking node or device in a pull-to-refresh
 * list under a header with two tabs, all messages and alarms. createView inflates the page into a
 * new RelativeLayout and wires the tab handlers, then getListView creates the adapter and list,
 * fills the priority counters and installs the refresh handler. Tab clicks and pulls build a JSON
 * request body and pass it to ParkingUtils; this class does not read the response itself. Adapter,
 * list view and layout are static, so every new page overwrites them and the static getters return
 * the most recently built page.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.CustomListAdapter;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds the per-page state (context, parking node, active tab) while sharing its views through
 * static fields.
 */
class MessagesPage implements Serializable {
    /**
     * Static, so constructing another page replaces the adapter other code reaches through
     * getMessagesAdapter.
     */
    private static MessagesListAdapter adapter;
    private static ListView messagesListView;
    private final Context context;
    private ParkingTreeNode parking;
    private PullToRefreshListView pullListView;
    private List<Message> messages = new ArrayList<>();
    /**
     * Tracks the active tab; starts true to match the counters being hidden in createView.
     */
    private boolean allSelected = true;
    static RelativeLayout relativeLayout;

    /**
     * Leaves messages as an empty list, so the adapter and counters start at zero until data
     * arrives.
     */
    public MessagesPage(Context context, LayoutInflater inflater, ParkingTreeNode parking) {
        this.context = context;
        this.parking = parking;
        createView(inflater);
    }

    /**
     * Passes the caller's list on to the adapter and header counters.
     */
    public MessagesPage(Context context, LayoutInflater inflater, List<Message> thisMessages) {
        this.context = context;
        this.messages = thisMessages;
        createView(inflater);
    }

    /**
     * Draw up the messages list and its header.
     *
     * @param inflater Layout Inflater
     */
    private void createView(LayoutInflater inflater) {
        RelativeLayout alarmsPage;

        // Set before getListView and setHeader run, because both look up views through this static
        // layout.
        relativeLayout = new RelativeLayout(context);
        // Inflating with a non-null root attaches the layout to that root and returns the root, so
        // alarmsPage is relativeLayout itself.
        alarmsPage = (RelativeLayout) inflater.inflate(R.layout.monitoring_messages_table, relativeLayout);

        LinearLayout inflateHeader = (LinearLayout) inflater.inflate(R.layout.parking_header_text_views, null);
        TextView allMessagesView = inflateHeader
                .findViewById(R.id.table_header_text);

        Data.loadProperties(context);
        allMessagesView.setText(LocalizationManager.getLocalizedValue(context, "generic.messages"));

        final TextView alarmsView = inflateHeader
                .findViewById(R.id.table_header_alarms);
        alarmsView.setVisibility(View.VISIBLE);
        // The lookup key is the full resource name of the alarms string rather than its text.
        alarmsView.setText(
                LocalizationManager.getLocalizedValue(
                        context, context.getResources().getResourceName(R.string.alarm_alarms)));

        // Each tab is given the other tab's view so a click can reset that tab's colour.
        allMessagesView.setOnClickListener(getAllMessages(alarmsView));
        alarmsView.setOnClickListener(getAlarmsMessages(allMessagesView));

        RelativeLayout alarmsLayout = alarmsPage.findViewById(R.id.alarms_table_header);
        alarmsLayout.addView(inflateHeader);

        RelativeLayout alarmsCounters = alarmsPage.findViewById(R.id.alarm_counters);
        // Hidden because the all-messages tab is active at start; the alarms tab shows the
        // counters again.
        alarmsCounters.setVisibility(View.GONE);

        getListView(messages);
    }

    /**
     * Sets up the messages list.
     *
     * @param messages List<Message>
     */
    private PullToRefreshListView getListView(List<Message> messages) {

        // The adapter gets the header view so it can refer back to the counter area.
        adapter = new MessagesListAdapter(messages, context,
                relativeLayout.findViewById(R.id.alarms_table_header));
        pullListView = new PullToRefreshListView(context);

        Utils.hidePullToRefreshLabel(pullListView);
        Utils.setLoaderPullTorefresh(pullListView, context);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the list under the header; relies on the header having been inflated into
        // relativeLayout already.
        listParams.addRule(RelativeLayout.BELOW, R.id.alarms_table_header);
        pullListView.setLayoutParams(listParams);

        // The inner ListView is what holds the adapter; pullListView only wraps it with the pull
        // gesture.
        messagesListView = pullListView.getRefreshableView();
        messagesListView.setAdapter(adapter);
        relativeLayout.addView(pullListView);

        setHeader(messages);

        // Must run after pullListView is assigned, since the refresh handler is installed on that
        // field.
        loadOldMessages();

        return pullListView;
    }

    /**
     * Sets the counters on the header of the message list table.
     *
     * @param messages List<Message>
     */
    private static void setHeader(List<Message> messages) {

        // Reads the static layout, so it updates the counters of the most recently built page.
        final RelativeLayout headerLayout = relativeLayout.findViewById(R.id.alarms_table_header);
        TextView lowPriority = headerLayout.findViewById(R.id.textView_low_priority);

        // Each counter shows the count from the matching CustomListAdapter helper, e.g. two
        // low-priority messages give "2".
        String lowPriorityText = "" + CustomListAdapter.countLowPriorityMessages(messages);
        lowPriority.setText(lowPriorityText);

        TextView mediumPriority = headerLayout.findViewById(R.id.textView_medium_priority);
        String mediumPriorityText = "" + CustomListAdapter.countNormalPriorityMessages(messages);
        mediumPriority.setText(mediumPriorityText);

        TextView highPriority = headerLayout.findViewById(R.id.textView_high_priority);
        String highPriorityText = "" + CustomListAdapter.countHighPriorityMessages(messages);
        highPriority.setText(highPriorityText);
    }

    public static ListView getListView() {
        return messagesListView;
    }

    /**
     * Switches the list to all messages.
     *
     * @param unselectedView TextView
     * @return OnClickListener
     */
    private View.OnClickListener getAllMessages(final TextView unselectedView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already active tab does nothing, so repeated taps do not resend
                // the request.
                if (!allSelected) {
                    allSelected = true;
                    // Looked up through the Activity rather than relativeLayout, so the click's
                    // context must be an Activity whose layout contains the counters.
                    RelativeLayout alarmsCounters = ((Activity) v.getContext()).findViewById(R.id.alarm_counters);
                    alarmsCounters.setVisibility(View.GONE);
                    ((TextView) v).setTextColor(v.getContext().getResources().getColor(R.color.parking_text_selected));
                    unselectedView.setTextColor(v.getContext().getResources().getColor(R.color.white));
                    JSONObject jsonbody = new JSONObject();

                    try {
                        boolean isMapping = true;

                        // A device node is queried by deviceId with isMapping false; any other
                        // node is queried by virtualParkingId with isMapping true.
                        if (parking.getDevice() != null) {
                            jsonbody.put("deviceId", parking.getDevice().id);
                            isMapping = false;
                        } else {
                            jsonbody.put("virtualParkingId", parking.id);
                        }
                        // A JSON null for from, unlike the refresh which sends the oldest loaded
                        // timestamp; the last argument false is the same distinction.
                        jsonbody.put("from", JSONObject.NULL);
                        ParkingUtils.getAllMessages(jsonbody, isMapping, false);
                    } catch (JSONException e) {
                        Timber.e(e, "Error creating json");
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e, "Error encoding json");
                    }
                }

            }
        };
    }

    /**
     * Switches the list to alarm messages only.
     *
     * @param unselectedView TextView
     * @return OnClickListener
     */
    private View.OnClickListener getAlarmsMessages(final TextView unselectedView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the all-messages handler: only acts when switching tabs, and shows the
                // counters instead of hiding them.
                if (allSelected) {
                    allSelected = false;
                    RelativeLayout alarmsCounters = ((Activity) v.getContext()).findViewById(R.id.alarm_counters);
                    alarmsCounters.setVisibility(View.VISIBLE);
                    ((TextView) v).setTextColor(v.getContext().getResources().getColor(R.color.parking_text_selected));
                    unselectedView.setTextColor(v.getContext().getResources().getColor(R.color.white));
                    JSONObject jsonbody = new JSONObject();

                    try {
                        boolean isMapping = true;
                        if (parking.getDevice() != null) {
                            jsonbody.put("deviceId", parking.getDevice().id);
                            isMapping = false;
                        } else {
                            jsonbody.put("virtualParkingId", parking.id);
                        }
                        jsonbody.put("from", JSONObject.NULL);
                        // Also sends a null id, which the refresh replaces with the oldest loaded
                        // message id.
                        jsonbody.put("id", JSONObject.NULL);
                        ParkingUtils.getAlarmsMessages(jsonbody, isMapping, false);
                    } catch (JSONException e) {
                        Timber.e(e, "Error creating json");
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e, "Error encoding json");
                    }
                }
            }
        };
    }

    /**
     * Loads older messages on pull to refresh.
     */
    private void loadOldMessages() {
        // Recolours the pull label of this page's list view.
        TextView textView = (TextView) pullListView.findViewById(R.id.pull_to_refresh_text);
        textView.setTextColor(
                ColorStateList.valueOf(context.getResources().getColor(R.color.grey_login)));
        Timber.d("load old messages");
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> listView) {
                        Timber.d("on refresh");
                        JSONObject jsonbody = new JSONObject();
                        try {
                            if (adapter != null) {
                                List<Message> oldMessages = adapter.getMessages();
                                // The oldest timestamp and id among the messages the adapter
                                // already holds become the starting point for fetching earlier
                                // ones.
                                Long olderMessage = OccupancyUtils.getOlderMessage(oldMessages);

                                boolean isMapping = true;
                                if (parking.getDevice() != null) {
                                    jsonbody.put("deviceId", parking.getDevice().id);
                                    isMapping = false;
                                } else {
                                    jsonbody.put("virtualParkingId", parking.id);
                                }

                                jsonbody.put("from", olderMessage);
                                jsonbody.put("id", OccupancyUtils.getOlderMessageId(oldMessages));
                                // The active tab decides whether older messages come from the
                                // all-messages or the alarms request, both flagged true for
                                // loading older messages.
                                if (allSelected) {
                                    ParkingUtils.getAllMessages(jsonbody, isMapping, true);
                                } else {
                                    ParkingUtils.getAlarmsMessages(jsonbody, isMapping, true);
                                }
                                // Ends the refresh indicator as soon as the request is handed off,
                                // not when its response arrives.
                                pullListView.onRefreshComplete();
                            }
                        } catch (Exception exception) {
                            Timber.i(exception, " error getting older messages");
                            pullListView.onRefreshComplete();
                        }
                    }
                });
    }

    public static MessagesListAdapter getMessagesAdapter() {
        return adapter;
    }
}
