/*
 * Shows a two-pane alarm monitoring screen: a list of parking tree nodes on one side and a
 * pull-to-refresh list of their alarm messages on the other, with per-priority counters in a
 * header. create inflates the layout into the static relativeLayout, builds the footer, loads the
 * root nodes from the activity's virtual parking trees, gathers their messages and wires both
 * adapters through setListView. Clicking a node narrows the node list to that node plus its
 * children, swaps in that node's messages and recomputes the header totals. setAlarm, called
 * through updateListMessages, rebuilds both lists from the activity's latest data. Static fields
 * hold the layout, list view and node list for the static helpers such as setMessages and
 * setHeader, so create must run before any of them.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.adapters.MonitoringListAdapter;
import com.bririno.janus.content.ManageCounter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.AlarmDetail;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class Monitoring extends MonitoringSuper {

    private static final String TAG = "monitoring";
    /**
     * Static so the static helpers and later callbacks reach the node list view of the most
     * recently built layout; it is assigned in setListView.
     */
    private static ListView listView;

    /**
     * Root view inflated in create; every view lookup in this class goes through it, so each
     * static helper needs create to have run first.
     */
    private static ViewGroup relativeLayout;
    /**
     * Nodes from the initial load: the getRoots result on first creation, and an empty list when
     * create runs again with an existing message adapter.
     */
    private static List<ParkingTreeNode> list;
    private LayoutInflater inflater;

    /**
     * Built once and kept across recreation; when create runs again its current messages are shown
     * instead of reloading them from the roots.
     */
    private MessagesListAdapter messageAdapter;
    /**
     * Holds the hook id with the "hook_monitoring_message_id_" prefix already removed by the
     * setter.
     */
    private static String message_hook_id = "";

    /**
     * Node list adapter, built once from list and sharing messageAdapter; reused as is when the
     * view is rebuilt.
     */
    private MonitoringListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps messageAdapter and adapter alive across recreation, which
        // is what sends create into its else branch on later calls.
        setRetainInstance(true);
        this.inflater = inflater;
        create(inflater);

        tileFunction = OnClickTile.TileFunction.MONITORING;
        footerIconHover = R.drawable.icon_monitor_over;

        return relativeLayout;
    }

    /**
     * Builds the whole view: header and footer first, then both lists, then the sliding pane and
     * the right panel, and finally asks for older alarms.
     */
    protected void create(LayoutInflater inflater) {

        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.table_view, null);

        //Header counters
        View header = relativeLayout.findViewById(R.id.alarm_counters);
        header.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));

        //Title
        final String monitoring = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring");
        modifyStatusBar(monitoring);
        //FOOTER
        addFooter(tilesList, relativeLayout, this, monitoring, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        setFooterTile();

        //header
        TextView monitoringName = (TextView) relativeLayout.findViewById(R.id.header_title);
        monitoringName.setText(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.alarm_alarms)));

        list = new ArrayList<>();

        //messages to set in table
        List<Message> messages = new ArrayList<>();

        //Initial load
        if (messageAdapter == null) {
            list = getRoots((MenuActivity) getActivity());

            for (ParkingTreeNode node : list) {
                messages.addAll(node.getAllMessages(node));
            }
        } else {
            messages = messageAdapter.getMessages();
        }

        setListView(messages);
        // Built with no selected node; the node click listener repeats the same call with the
        // clicked node.
        ParkingUtils pk = new ParkingUtils(getActivity(), null, null);
        pk.setContextualMenuListAction();
        ManageCounter.setNoCountersRoots(inflater);
        setOpenParkingButton();
        final ViewGroup rightSideBar = (ViewGroup) relativeLayout.findViewById(R.id.right_panel);
        // Returning true consumes every touch on the right panel, so it is not passed on to the
        // views under it.
        rightSideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        MonitoringUtils.getOlderAlarms(getActivity());
    }

    private void setOpenParkingButton() {

        // Both fade colors are made transparent before the pane is opened or closed, so the
        // initial state is drawn with no fade overlay.
        final SlidingPaneLayout mSlidingLayout = relativeLayout.findViewById(R.id.sliding_pane_layout);
        // Both fade colors are made transparent before the pane is opened or closed, so the
        // initial state is drawn with no fade overlay.
        mSlidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);

        // Tablets start with the node pane open and phones with it closed; the button then toggles
        // between the two states.
        if (Utils.isTablet()) {
            mSlidingLayout.openPane();
        } else {
            mSlidingLayout.closePane();
        }

        mSlidingLayout.setCoveredFadeColor(getResources().getColor(R.color.transparent));
        final ImageButton btnOpenParking = relativeLayout.findViewById(R.id.btn_open_parking);
        btnOpenParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingLayout.isOpen()) {
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.openPane();
                }
            }
        });
    }

    /**
     * Wires the message list and the node list to their adapters; setMessages runs before
     * setHeader so the empty placeholder is settled before counters are written.
     */
    private void setListView(List<Message> messages) {

        //1. get pulling list view
        final PullToRefreshListView messagesListView = relativeLayout.findViewById(R.id.pullListVeiw);

        //2. set up all messages listview
        if (messageAdapter == null) {
            // The adapter gets the alarms table header view, looked up through the shared layout.
            messageAdapter = new MessagesListAdapter(messages, getActivity(), (RelativeLayout) getRelativeLayout().findViewById(R.id.alarms_table_header), false);
        }

        // PULL_FROM_END means a pull at the bottom of the list fires onRefresh, which
        // loadOldAlarms wires to fetch older alarms.
        messagesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        messagesListView.setAdapter(messageAdapter);

        setMessagesClickItem();
        setMessages(messageAdapter, messages);
        setHeader(getActivity(), list);

        if (adapter == null) {
            adapter = new MonitoringListAdapter(getActivity(), list, messageAdapter);
        }

        listView = (ListView) relativeLayout.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        loadOldAlarms();

        // Listener on each item. called when user click on specific item of list and
        // update list when user click
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            // Example: clicking a node with no device and children A and B lists [node, A, B];
            // clicking a device node lists only [node]. Counters come from the first entry and
            // header totals from the selected node alone.
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {


                ParkingTreeNode rootSelected = (ParkingTreeNode) a.getItemAtPosition(position);
                MonitoringUtils.getOlderAlarms(getActivity());

                List<ParkingTreeNode> ls = new ArrayList<>();
                ls.add(rootSelected);
                Timber.i("is device: %s", rootSelected.getDevice());
                if (rootSelected.getDevice() == null) {
                    ls.addAll(rootSelected.getChildren());
                }

                // Taken from listView rather than the field; it is the same adapter set a few
                // lines above.
                MonitoringListAdapter adapter = (MonitoringListAdapter) listView.getAdapter();
                adapter.setList(ls);

                ManageCounter.setCounters(ls.get(0), inflater, false, getActivity());
                adapter.notifyDataSetChanged();

                List<Message> messages;

                // The message table is replaced by the selected node's messages only, not those of
                // the nodes shown before.
                messages = rootSelected.getAllMessages();
                Monitoring.setMessages(messageAdapter, messages);

                List<ParkingTreeNode> ln = new ArrayList<>();
                ln.add(ls.get(0));

                Monitoring.setHeader(getActivity(), ln);

                ParkingUtils pk = new ParkingUtils(v.getContext(), null, rootSelected);
                pk.setContextualMenuListAction();


            }
        };

        listView.setOnItemClickListener(itemListener);
    }

    public static void setListView(ListView view) {
    }


    public static void setRelativeLayout(RelativeLayout view) {
    }

    /**
     * Returns the nodes from the initial load, not the nodes the adapter currently shows.
     */
    public static List<ParkingTreeNode> getList() {
        return list;
    }

    private static ListView getListView() {
        return listView;
    }

    public static ViewGroup getRelativeLayout() {
        return relativeLayout;
    }

    //Refresh header counters from the nodes currently shown in the list
    public void setHeaderCurrentList(Context context) {

        MonitoringListAdapter adapter = (MonitoringListAdapter) listView.getAdapter();
        List<ParkingTreeNode> nodes = adapter.getNodes();
        List<ParkingTreeNode> list = new ArrayList<>();

        Timber.i("adapter nodes: %s", nodes.size());

        if (nodes != null && !nodes.isEmpty()) {
            if (nodes.get(0).getFather() != null) {
                list.add(nodes.get(0));
            } else {
                list.addAll(nodes);
            }

            setHeader(getActivity(), list);
        }
    }

    //setHeader called when user click on specific item of list
    public static void setHeader(Context context, List<ParkingTreeNode> list) {

        View headerCounters = getRelativeLayout().findViewById(R.id.alarm_counters);

        //Set list counters in header: the total of the listed nodes
        NodeAlarmCounter counter;
        // Running totals; each counter found rewrites all three texts with the totals so far, so
        // the last write holds the full sums.
        long low = 0, medium = 0, high = 0;

        for (ParkingTreeNode node : list) {
            String aKey = node.getAlarmCounterKey();

            if (aKey != null) {
                //node counters
                if (node.getDevice() == null) {
                    counter = ((MenuActivity) context).getAlarmCountersNodeMap().get(aKey);
                } else {
                    //device counters
                    counter = ((MenuActivity) context).getAlarmCountersDeviceMap().get(aKey);
                }

                if (counter != null) {
                    low += counter.lowPriorityCount;
                    medium += counter.mediumPriorityCount;
                    high += counter.highPriorityCount;
                    String lowCounter = low > 99 ? "+99" : ("" + low);
                    String normalCounter = medium > 99 ? "+99" : ("" + medium);
                    String highCounter = high > 99 ? "+99" : ("" + high);

                    TextView lowPriorityTV = (TextView) headerCounters.findViewById(R.id.low_priority);
                    lowPriorityTV.setText(lowCounter);

                    TextView normalPriorityTV = (TextView) headerCounters.findViewById(R.id.normal_priority);
                    normalPriorityTV.setText(normalCounter);

                    TextView highPriorityTV = (TextView) headerCounters.findViewById(R.id.high_priority);
                    highPriorityTV.setText(highCounter);
                }
            }

        }
    }

    //Set header counters from the messages of the adapter
    public static void setHeader(MessagesListAdapter adapter) {
        if (adapter != null) {
            List<Message> messages = adapter.getMessages();

            //Set list counters in header

            View header = getRelativeLayout().findViewById(R.id.alarm_counters);

            //low priority
            TextView lowPriorityTV = (TextView) header.findViewById(R.id.low_priority);

            int countLow = countLowPriorityMessages(messages);
            String low = countLow > 99 ? "+99" : ("" + countLow);
            lowPriorityTV.setText(low);

            //normal priority
            TextView normalPriorityTV = (TextView) header.findViewById(R.id.normal_priority);

            int countNormal = countNormalPriorityMessages(messages);
            String normal = countNormal > 99 ? "+99" : ("" + countNormal);
            normalPriorityTV.setText(normal);

            //high priority
            TextView highPriorityTV = (TextView) header.findViewById(R.id.high_priority);

            int countHigh = countHighPriorityMessages(messages);
            String high = countHigh > 99 ? "+99" : ("" + countHigh);
            highPriorityTV.setText(high);

        }
    }

    /**
     * Messages with a null priority are skipped rather than compared; the two methods below follow
     * the same rule for NORMAL and HIGH.
     */
    private static int countLowPriorityMessages(List<Message> messages) {

        int count = 0;

        for (Message message : messages) {
            if (message.priority != null && message.priority.equals(MessagePriority.LOW)) {
                count++;
            }
        }
        return count;
    }


    private static int countNormalPriorityMessages(List<Message> messages) {

        int count = 0;

        for (Message message : messages) {
            if (message.priority != null && message.priority.equals(MessagePriority.NORMAL)) {
                count++;
            }
        }
        return count;
    }


    private static int countHighPriorityMessages(List<Message> messages) {

        int count = 0;

        for (Message message : messages) {
            if (message.priority != null && message.priority.equals(MessagePriority.HIGH)) {
                count++;
            }
        }
        return count;
    }

    //Set in table: message adapter, messages
    public static void setMessages(MessagesListAdapter messageAdapter, List<Message> messages) {
        messageAdapter.setMessages(messages);

        messageAdapter.notifyDataSetChanged();

        TextView noItems = (TextView) relativeLayout.findViewById(R.id.no_items_available);
        if (messages.isEmpty()) {
            noItems.setVisibility(View.VISIBLE);
            if (MenuActivity.isWebsocketConnected) {
                String noItemsMessage = LocalizationManager.getLocalizedValue(relativeLayout.getContext(), "generic.no_items");
                noItems.setText(noItemsMessage);
            } else {
                String synced = LocalizationManager.getLocalizedValue(relativeLayout.getContext(), "error.not_yet_synced");
                noItems.setText(synced);
            }
        } else {
            noItems.setVisibility(View.GONE);
        }
    }


    //set footer
    @SuppressLint("NewApi")
    protected void setFooterTile() {

        //FOOTER
        for (Tile tile : tilesList) {
            ImageButton iconFooter = addFooterTile(relativeLayout, this, tile);

            if (tile.getFunction().equals(OnClickTile.TileFunction.MONITORING)) {
                iconFooter.setImageResource(R.drawable.icon_monitor_over);
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, iconFooter);
            }
        }
    }

    /**
     * Recomputes counters only when the changed node is the first listed node, or the first listed
     * node's isFather returns true for it, and the list is not at first level. The adapter must
     * hold at least one node, since item 0 is read.
     */
    public void updateCounters(ParkingTreeNode selectedNode) {

        MonitoringListAdapter adapter = (MonitoringListAdapter) getListView().getAdapter();
        adapter.notifyDataSetChanged();

        Timber.i("update counter");
        if ((Objects.equals(selectedNode.id, ((ParkingTreeNode) adapter.getItem(0)).id) || ((ParkingTreeNode) adapter.getItem(0)).isFather(selectedNode)) && !VirtualParkingTree.firstLevel(adapter.getNodes())) {
            ManageCounter.setCounters((ParkingTreeNode) adapter.getItem(0), inflater, false, getActivity());
        }
    }


    /**
     * Clicking a message requests its alarm details, passing the token, server URL, parking and
     * device ids as strings, and the message's alarm detail.
     */
    private void setMessagesClickItem() {
        final PullToRefreshListView messagesListView = relativeLayout.findViewById(R.id.pullListVeiw);

        final ListView lv = messagesListView.getRefreshableView();

        // Listener on each item. called when user click on specific item of list and
        // update list when user click
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {


                final Message message = (Message) adapterView.getItemAtPosition(position);

                String clientToken = Utils.getToken(getActivity());
                String managementSystemURL = Utils.getServerUrl(getActivity());

                ParkingAction parkingAction = new ParkingAction();
                AlarmDetail alarmDetail = message.getAlarmDetail(getActivity());

                parkingAction.getAlarmDetails(clientToken, managementSystemURL, getActivity(), message.virtualParkingId + "", message.deviceId + "", alarmDetail, message, null, message.managementSystemId);

            }
        };

        lv.setOnItemClickListener(itemListener);

    }

    /**
     * A bottom pull asks for older alarms; the refresh indicator is cleared later in
     * updateListMessages through onRefreshComplete.
     */
    private void loadOldAlarms() {
        PullToRefreshListView messagesPullListView = relativeLayout.findViewById(R.id.pullListVeiw);

        messagesPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                MonitoringUtils.getOlderAlarms(getActivity());

            }
        });
    }

    //Function called in onCreateView: Initial load
    public static List<ParkingTreeNode> getRoots(MenuActivity context) {
        List<ParkingTreeNode> roots = new ArrayList<>();
        List<VirtualParkingTree> vpt = new ArrayList<>();

        vpt = context.getVpt();

        for (VirtualParkingTree x : vpt) {
            roots.addAll(x.getRoots());
        }

        return roots;

    }

    /**
     * Rebuilds both lists from the activity's current data. If every listed node is among the
     * current roots (by contains), all roots are listed again with their messages. Otherwise the
     * first listed node is looked up again by id in getAllNodes, using its father's id plus the
     * device id for a device node, and the list becomes that node plus its children unless it is a
     * device. An empty adapter leaves everything unchanged.
     */
    public void setAlarm() {
        if (listView != null) {
            MonitoringListAdapter adapter = (MonitoringListAdapter) listView.getAdapter();
            List<ParkingTreeNode> nodes = adapter.getNodes();
            List<Message> messages;

            if (!nodes.isEmpty()) {

                List<ParkingTreeNode> roots = getRoots((MenuActivity) getActivity());
                boolean root = true;

                // Stops at the first listed node not found among the roots.
                for (int i = 0; i < nodes.size() && root; i++) {
                    if (!roots.contains(nodes.get(i))) {

                        root = false;
                    }
                }

                ParkingTreeNode rootNode = nodes.get(0);
                List<ParkingTreeNode> list = new ArrayList<>();

                //Under root
                if (!root) {
                    Long rootId = null;
                    Long deviceId = null;
                    //device
                    if (rootNode.getDevice() != null) {
                        deviceId = rootNode.getDevice().id;
                        rootId = rootNode.getFather().id;
                    } else {
                        rootId = rootNode.id;
                    }

                    ParkingTreeNode latestRoot = ParkingTreeNode.findNodeById(((MenuActivity) getActivity()).getAllNodes(), rootId, deviceId, null);

                    list.clear();
                    list.add(latestRoot);

                    if (latestRoot.getChildren() != null && latestRoot.getDevice() == null) {
                        list.addAll(latestRoot.getChildren());
                    }

                    messages = latestRoot.getAllMessages();

                    Timber.i("node: %s", rootNode.name);
                    Timber.i("messages: %s", messages.size());

                } else {
                    list.addAll(Monitoring.getRoots((MenuActivity) getActivity()));
                    messages = adapter.getAllMessages(list);
                }

                adapter.setList(list);
                adapter.notifyDataSetChanged();
                setMessages(messageAdapter, messages);
            }
        }
    }

    /**
     * Scans the listed nodes for one with the given counter key, stopping at the first match; only
     * then are header totals and the node list refreshed.
     */
    public void updateAlarmCounters(String aKey) {
        if (listView != null) {
            MonitoringListAdapter adapter = (MonitoringListAdapter) listView.getAdapter();
            List<ParkingTreeNode> nodes = adapter.getNodes();
            int i = 0;
            boolean isCurrent = false;

            while (i < nodes.size() && !isCurrent) {
                ParkingTreeNode node = nodes.get(i);
                if (node.getAlarmCounterKey() != null && node.getAlarmCounterKey().equals(aKey)) {
                    isCurrent = true;
                }
                i++;
            }

            if (isCurrent) {
                setHeaderCurrentList(getActivity());
                adapter.notifyDataSetChanged();

            }
        }
    }

    public static String getMessage_hook_id() {
        return message_hook_id;
    }

    /**
     * The log shows the value held before this call; replace removes every occurrence of the
     * prefix, not only a leading one.
     */
    public static void setMessage_hook_id(String message_hook_id) {
        Timber.i("message hook id: %s", Monitoring.message_hook_id);
        Monitoring.message_hook_id = message_hook_id.replace("hook_monitoring_message_id_", "");
    }

    /**
     * Ends the pull-to-refresh indicator first, then rebuilds the lists through setAlarm.
     */
    public void updateListMessages() {
        PullToRefreshListView pullToRefreshListView = relativeLayout.findViewById(R.id.pullListVeiw);
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }

        setAlarm();
    }

    /**
     * Any exception, such as listView still null before the view is built, yields null instead of
     * propagating.
     */
    public ParkingTreeNode getCurrentNode() {
        try {
            MonitoringListAdapter adapter = (MonitoringListAdapter) listView.getAdapter();
            return adapter.getCurrentNode();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as getCurrentNode: any exception gives null.
     */
    public String getNodeKey() {
        try {
            return ((MonitoringListAdapter) listView.getAdapter()).getCurrentKey();
        } catch (Exception e) {
            return null;
        }
    }
}
