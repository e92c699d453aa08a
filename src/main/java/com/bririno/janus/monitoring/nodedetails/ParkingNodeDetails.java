/*
 * Shows one parking tree node, or one device, as a pager of child fragments: general info and
 * occupancy, status and video, alarms, children, devices or sub-devices, journal and messages.
 * onCreate subscribes for the journal and real-time status through OccupancyUtils. onDestroyView
 * drops the journal subscription and onDestroy drops the status subscription. Live data reaches
 * the public update, add and set methods, which route it to the matching child fragment and
 * rebuild the pager when that child is missing. onPause copies lists back from the children and
 * tears the pager down, and onResume rebuilds it. The node must be given through setNode, or the
 * bundle, before onCreate runs.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.NodeDetailsPageAdapter;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.MenuItemType;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AlarmType;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingStatus;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Keeps the node shown, the current child fragments and the cached lists and hook ids that outlive
 * a pager rebuild. tilesList, tileFunction and footerIconHover are inherited and drive the footer.
 */
public class ParkingNodeDetails extends MonitoringSuper {

    /**
     * Static, so one list is shared by every instance and outlives any single fragment.
     */
    public static List<Action> actions = new ArrayList<>();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the strings list uses
     * an inline key.
     */
    private static final String NODE = "node";
    private static final String FOOTER_HOVER = "icon_footer_hover";
    private static final String TILE = "tile_function";
    private static final String CURRENT_PAGE = "current_page";
    private static final String SUBSCRIBED = "subscribed";
    private static final String SUBSCRIBED_STATUS = "subscribed_status";
    private static final String MESSAGES = "messages";
    private static final String ALARMS = "alarms";
    private static final String JOURNALS = "journals";
    private static final String MESSAGES_HOOKID = "messages_hookId";
    private static final String ALARMS_HOOKID = "alarms_hookId";
    private static final String SET_FULL_PATH = "set_full_path";
    /**
     * Static height copied into NodeDetailsGeneralFragment.viewHeight on first creation, while a
     * restore resets viewHeight to 0 instead.
     */
    public static int height = 0;
    /**
     * Guards subscribeForStatus; true only once a status subscription went out while MenuActivity
     * had its web view.
     */
    private boolean subscribedStatus = false;
    /**
     * Pager index, updated in onPageSelected and reapplied each time setAdapter installs a new
     * adapter.
     */
    private int currentPage = 0;
    /**
     * Journal subscription flag; false makes the next matching journal hook answer request
     * journals instead of refreshing.
     */
    private boolean subscribed = false;
    /**
     * Cached lists handed to the alarms, messages and journal fragments on each rebuild and
     * refreshed from them in onPause, so they reach the bundle.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ArrayList<Message> alarms = new ArrayList<>();
    private ArrayList<Journal> journals = new ArrayList<>();
    private ArrayList<String> strings = new ArrayList<>();
    /**
     * Ids of pending hook requests; updateMessages delivers an answer only to the fragment whose
     * id matches, then clears that id to "". journal_hookId is not saved, so it starts empty after
     * recreation.
     */
    private String messages_hookId = "";
    private String journal_hookId = "";
    private String alarms_hookId = "";
    /**
     * Chooses the title: true shows the node path, false the device path.
     */
    private boolean setFullPath = true;
    /**
     * Last status text and status JSON text, passed to the general fragments as old status so a
     * rebuilt page shows them before new data arrives.
     */
    String status = "";
    private final String STATUS = "status";
    String statusJsonObject = "";
    private final String STATUS_JSON_OBJECT = "status_json_object";
    /**
     * Static, so it sets the footer tiles for every instance; addFooter and setFooterTile iterate
     * it in create, so it must be set first.
     */
    public static void setTilesList(List<Tile> tilesList) {
        ParkingNodeDetails.tilesList = tilesList;
    }

    /**
     * On tablets both fields hold the same fragment; the identity test infoOccupancyFragment !=
     * statusVideoFragment is how the code tells the phone layout apart.
     */
    NodeDetailsGeneralFragment infoOccupancyFragment;
    NodeDetailsGeneralFragment statusVideoFragment;
    ParkingTreeNode node;
    private NodeDetailsJournal journalFragment;
    ViewGroup relativeLayout;
    private NodeDetailsChildren childrenFragment;
    private NodeDetailsAlarms alarmsFragment;
    private NodeDetailsMessages messagesFragment;
    protected FragmentActivity activity;
    /**
     * null, MONITORING or PARKING; selects the page order in setViewPager.
     */
    From from;
    /**
     * False for the first build, true after a reload or resume; passed to the alarms, journal and
     * messages fragments.
     */
    private boolean updated = false;
    /**
     * Rebuilds the whole pager on a "RESUME_VIDEO" broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setViewPager();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("on create");
        Timber.i("saved instance state: %s", savedInstanceState);
        Timber.i("on create");
        // requireNonNull throws if the fragment is not attached when created.
        Objects.requireNonNull(this.getActivity()).registerReceiver(receiver, new IntentFilter("RESUME_VIDEO"));
        if (savedInstanceState != null) {
            node = savedInstanceState.getParcelable(NODE);
            currentPage = savedInstanceState.getInt(CURRENT_PAGE, 0);
            messages_hookId = savedInstanceState.getString(MESSAGES_HOOKID, "");
            alarms_hookId = savedInstanceState.getString(ALARMS_HOOKID, "");
            // A restored fragment starts from viewHeight 0; a fresh one copies the static height
            // in onCreateView.
            NodeDetailsGeneralFragment.viewHeight = 0;
            tileFunction = (OnClickTile.TileFunction) savedInstanceState.getSerializable(TILE);
            footerIconHover = savedInstanceState.getInt(FOOTER_HOVER, -1);
            // getParcelableArrayList gives null for a missing key; setViewPager checks each list
            // for null before handing it over.
            messages = savedInstanceState.getParcelableArrayList(MESSAGES);
            alarms = savedInstanceState.getParcelableArrayList(ALARMS);
            journals = savedInstanceState.getParcelableArrayList(JOURNALS);
            strings = savedInstanceState.getStringArrayList("strings");
            status = savedInstanceState.getString(STATUS);
            statusJsonObject = savedInstanceState.getString(STATUS_JSON_OBJECT);
            setFullPath = savedInstanceState.getBoolean(SET_FULL_PATH, true);
            subscribed = savedInstanceState.getBoolean(SUBSCRIBED);
            subscribedStatus = false;
        }
        // A fresh instance has subscribed false, so the journal subscription goes out here;
        // onResume also sends it on every resume.
        if (!subscribed) {
            OccupancyUtils.subscribeForJournal(node, getActivity());
        }
        // The previous instance unsubscribed status in onDestroy, so a recreated fragment
        // subscribes again. node must already be set, through setNode or the bundle, or this
        // throws.
        if (!subscribedStatus && node.getHasRealTimeStatus()) {
            OccupancyUtils.subscribeForStatus(node, getActivity());
            // Before MenuActivity has its web view nothing is sent, and the websocket's
            // "subscribed" state subscribes later.
            subscribedStatus = getActivity() instanceof MenuActivity && ((MenuActivity) getActivity()).getWebView() != null;
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Timber.i("on create view");
        // Defaults for a fresh instance: the occupancy tile is selected and -1, the default read
        // in onCreate, means no hover icon was stored.
        if (tileFunction == null) {
            tileFunction = OnClickTile.TileFunction.OCCUPANCY;
        }
        if (footerIconHover == -1)
            footerIconHover = R.drawable.icon_occupancy_over;

        // A restore goes through reloadContent to return to the saved page; a fresh build also
        // seeds viewHeight.
        if (savedInstanceState != null)
            reloadContent(inflater);
        else {
            create(inflater);
            NodeDetailsGeneralFragment.viewHeight = height;
        }
        ContextualMenuItems items = new ContextualMenuItems(getActivity());
        // Cached so setAdapter still finds a fragment manager when getActivity() returns null.
        activity = getActivity();
        items.delegate(MenuItemType.ACTIONS, node);

        // Without management-settings properties the menu is filled after ParkingAction fetches
        // them; otherwise it is set at once. For a device node with id 7 and virtualParkingId 3
        // the ids passed are "7" and "3"; for a plain node with id 5 they are null and "5".
        if (node.getMsProperties() == null || node.getMsProperties().isEmpty()) {
            ParkingAction parkingAction = new ParkingAction();
            parkingAction.getManagementSettings(Utils.getToken(Objects.requireNonNull(getActivity())), Utils.getServerUrl(getActivity()), getActivity(), node, items.getItems(), null);

        } else {
            MonitoringUtils.setContextualMenu(items.getItems(), getActivity(), node.getDevice() != null ? "" + node.id : null,
                    node.getDevice() != null ? ("" + node.getDevice().virtualParkingId) : ("" + node.id));
        }
        return relativeLayout;
    }

    /**
     * Sets updated before create so the child fragments built in setViewPager receive true, then
     * returns to the saved page.
     */
    private void reloadContent(LayoutInflater inflater) {
        updated = true;
        create(inflater);
        ViewPager viewPager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        viewPager.setCurrentItem(currentPage);

    }

    @Override
    protected void create(LayoutInflater inflater) {

        // Inflated with no parent, so the root takes no layout params from a container; this view
        // is what onCreateView returns.
        relativeLayout = (ViewGroup) inflater.inflate(R.layout.parking_node_details_view, null);

        TextView nodeName = relativeLayout.findViewById(R.id.node_name);
        // The else binds to the inner if; with a null node the name keeps the layout's text.
        if (node != null)
            if (setFullPath)
                nodeName.setText(node.getNodePath());
            else
                nodeName.setText(node.getDevicePath());


        String footerMessage = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.monitoring");
        // Order matters: footer, footer tiles and status bar, then the pager, which needs
        // relativeLayout already inflated and node set.
        addFooter(tilesList,
                relativeLayout, this,
                footerMessage, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring
        );
        setFooterTile();
        setStatusBar();
        setViewPager();

    }

    private void setStatusBar() {
        // The resource name of the string is used as the localization key; device nodes get the
        // device-detail label instead of the node-detail one.
        String localizedValue = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), getResources().getResourceName(R.string.vp_node_detail));
        if (node != null && node.getDevice() != null) {
            localizedValue = LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.vp_device_detail));

        }
        modifyStatusBar(localizedValue);


    }

    /**
     * Each call builds fresh child fragments, replaces the old references and installs a new
     * adapter. It reads node.getVideos(), so node must be non-null.
     */
    void setViewPager() {

        ViewPager viewPager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        List<Fragment> fragments = new ArrayList<>();
        // On tablets one fragment with the combined details layout serves both roles; phones get
        // separate info-occupancy and status-video fragments.
        if (Utils.isTablet()) {
            infoOccupancyFragment = new NodeDetailsGeneralFragment(R.layout.node_details_details, true);
            statusVideoFragment = infoOccupancyFragment;

        } else {
            infoOccupancyFragment = new NodeDetailsGeneralFragment(R.layout.node_details_info_occupancy, false);
            statusVideoFragment = new NodeDetailsGeneralFragment(R.layout.node_details_status_video, false);
        }
        infoOccupancyFragment.setNode(node);
        infoOccupancyFragment.setOldStatus(status);
        infoOccupancyFragment.setStatusJson(statusJsonObject);
        statusVideoFragment.setNode(node);
        statusVideoFragment.setVideos(node.getVideos());
        statusVideoFragment.setOldStatus(status);
        statusVideoFragment.setStatusJson(statusJsonObject);


        alarmsFragment = new NodeDetailsAlarms();
        alarmsFragment.setNode(node);
        alarmsFragment.setUpdated(updated);
        // Assigns the list reference, so the fragment and the cache share one list until onPause
        // reads it back.
        if (alarms != null)
            alarmsFragment.messages = alarms;
        NodeDetailsDevices nodedevicesFragment = null;
        NodeDetailsSubDevices subdevicesFragment = null;
        childrenFragment = null;
        // A node without a device gets children and devices pages; a device with sub-devices gets
        // a sub-devices page; a device without them gets neither.
        if (node.getDevice() == null) {
            childrenFragment = new NodeDetailsChildren();
            childrenFragment.setNode(node);
            nodedevicesFragment = new NodeDetailsDevices();
            nodedevicesFragment.setNode(node);
        } else {
            if (node.getDevice().subDevices != null && !node.getDevice().subDevices.isEmpty()) {
                subdevicesFragment = new NodeDetailsSubDevices();
                subdevicesFragment.setNode(node);
            }
        }
        journalFragment = new NodeDetailsJournal();
        journalFragment.setNode(node);
        if (journals != null)
            journalFragment.journals = journals;
        journalFragment.setUpdated(updated);

        messagesFragment = new NodeDetailsMessages();
        messagesFragment.setNode(node);
        if (messages != null)
            messagesFragment.messages = messages;
        messagesFragment.setUpdated(updated);
        // Page order depends on from. For a phone and a node without a device: null gives info,
        // status, alarms, children, devices, journal, messages; MONITORING gives alarms, status,
        // journal, messages, info, children, devices; PARKING gives status, journal, alarms,
        // messages, info, children, devices.
        if (from == null) {
            fragments.add(infoOccupancyFragment);
            if (infoOccupancyFragment != statusVideoFragment)
                fragments.add(statusVideoFragment);
            fragments.add(alarmsFragment);
            if (childrenFragment != null)
                fragments.add(childrenFragment);
            if (nodedevicesFragment != null)
                fragments.add(nodedevicesFragment);
            if (subdevicesFragment != null)
                fragments.add(subdevicesFragment);
            fragments.add(journalFragment);
            fragments.add(messagesFragment);
        } else if (from == From.MONITORING) {
            fragments.add(alarmsFragment);
            if (infoOccupancyFragment != statusVideoFragment)
                fragments.add(statusVideoFragment);
            else {
                fragments.add(infoOccupancyFragment);
            }
            fragments.add(journalFragment);
            fragments.add(messagesFragment);
            if (infoOccupancyFragment != statusVideoFragment)
                fragments.add(infoOccupancyFragment);

            if (childrenFragment != null)
                fragments.add(childrenFragment);
            if (nodedevicesFragment != null)
                fragments.add(nodedevicesFragment);
            if (subdevicesFragment != null)
                fragments.add(subdevicesFragment);
        } else if (from == From.PARKING) {
            if (infoOccupancyFragment != statusVideoFragment)
                fragments.add(statusVideoFragment);
            else {
                fragments.add(infoOccupancyFragment);
            }
            fragments.add(journalFragment);
            fragments.add(alarmsFragment);
            fragments.add(messagesFragment);
            if (infoOccupancyFragment != statusVideoFragment)
                fragments.add(infoOccupancyFragment);
            if (childrenFragment != null)
                fragments.add(childrenFragment);
            if (nodedevicesFragment != null)
                fragments.add(nodedevicesFragment);
            if (subdevicesFragment != null)
                fragments.add(subdevicesFragment);
        }

        setAdapter(viewPager, fragments);
    }

    /**
     * requireNonNull throws only if both getActivity() and the cached activity are null. The
     * pagination dots are sized to the fragment count.
     */
    void setAdapter(ViewPager viewPager, List<Fragment> fragments) {
        viewPager.setAdapter(getActivity() != null ?
                new NodeDetailsPageAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), fragments)
                :
                new NodeDetailsPageAdapter(Objects.requireNonNull(activity).getSupportFragmentManager(), fragments));
        new Utils().setPagination(relativeLayout, (LinearLayout) relativeLayout.findViewById(R.id.pagination), fragments.size(), viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Plays video only while the page holding it is selected: status video on phones,
                // the combined fragment on tablets. Any other page pauses it.
                Utils.pagination(relativeLayout.findViewById(R.id.pagination), position);
                currentPage = position;
                if (infoOccupancyFragment != statusVideoFragment) {
                    if (fragments.indexOf(statusVideoFragment) == currentPage) {
                        Timber.i("video visible");
                        statusVideoFragment.playVideo(true);
                    } else {
                        Timber.i("video not visible");
                        statusVideoFragment.playVideo(false);
                    }
                } else {
                    if (fragments.indexOf(infoOccupancyFragment) == currentPage) {
                        Timber.i("video visible");
                        infoOccupancyFragment.playVideo(true);
                    } else {
                        Timber.i("video not visible");
                        infoOccupancyFragment.playVideo(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager keeps up to four pages on each side of the current one alive instead of the
        // default one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(currentPage);
    }


    public void updateVideos(ParkingTreeNode node) {
        // Ignores updates for other nodes. If the pager was never built, building it reads videos
        // from this.node rather than from the argument.
        if (this.node.equals(node)) {
            if (statusVideoFragment != null) {
                statusVideoFragment.updateVideos(node.getVideos());
            } else {
                setViewPager();
            }
        }
    }

    public void updateImages(ParkingTreeNode node) {
        if (this.node.equals(node)) {
            if (statusVideoFragment != null) {
                statusVideoFragment.updateImages(node.getImages());
            } else {
                setViewPager();
            }
        }
    }


    /**
     * Routes one hook answer by id; hookId must be non-null. setMessageId("hook_message_id_42")
     * stores "42", so an answer with "42" goes to the messages fragment and the id is cleared. A
     * journal answer requests journals the first time after subscribing and refreshes the journal
     * page afterwards.
     */
    public void updateMessages(ArrayList<Message> messages, String hookId) {
        Timber.i("hook id: " + hookId + " alarms id: " + this.alarms_hookId + " message id: " + this.messages_hookId + " journal id: " + this.journal_hookId);

        if (journalFragment != null && hookId.equals(journal_hookId)) {
            if (!subscribed) {
                subscribed = true;
                OccupancyUtils.requestJournals(node, getActivity(), null, null);
            } else {
                journalFragment.updateJournals(null);
            }

            journal_hookId = "";
        }
        if (messagesFragment != null && hookId.equals(messages_hookId)) {
            Timber.i("update messages");
            messagesFragment.updateMessages(messages);
            messages_hookId = "";
        }
        if (alarmsFragment != null && hookId.equals(alarms_hookId)) {
            alarmsFragment.updateMessages(messages);
            alarms_hookId = "";
        }
    }

    /**
     * Builds the pager if needed; ALARM and CLEARED messages go to the alarms page, every other
     * type to messages. alarmType must be non-null.
     */
    public void addMessage(Message message) {
        if (messagesFragment == null) {
            setViewPager();
        }
        if (message.alarmType.equals(AlarmType.ALARM) || message.alarmType.equals(AlarmType.CLEARED)) {
            alarmsFragment.addMessage(message);
        } else {
            messagesFragment.addMessage(message);
        }

    }

    public void addJournal(Journal journal) {
        Timber.i("add journal");
        if (journalFragment == null) {
            setViewPager();
        }
        journalFragment.addJournal(journal);
        // An empty id means no journal request is pending, so the page refreshes now; otherwise
        // the refresh waits for the hook answer in updateMessages.
        if (journal_hookId.isEmpty()) {
            journalFragment.updateJournals(null);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void setFooterTile() {
        // Each tile gets a footer button; the selected function shows the hover drawable and the
        // others are bound through chooseFunction.
        for (Tile tile : tilesList) {
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);
            if (tile.getFunction().equals(tileFunction)) {
                imageButton.setImageDrawable(Objects.requireNonNull(this.getActivity()).getResources().getDrawable(footerIconHover));
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, imageButton);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.i("on resume");
        // Resubscribes on every resume, since onDestroyView unsubscribes. relativeLayout must
        // already exist from onCreateView.
        OccupancyUtils.subscribeForJournal(node, getActivity());
        ViewPager viewPager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        NodeDetailsPageAdapter adapter = (NodeDetailsPageAdapter) viewPager.getAdapter();
        if (adapter == null) {
            updated = true;
            setViewPager();
        } else {
            // onPause detached the adapter, so the pager is rebuilt here. If destroyAllItems
            // throws, the exception is dropped and no rebuild happens.
            try {

                adapter.destroyAllItems();
                updated = true;
                setViewPager();
            } catch (Exception ignored) {

            }
        }
    }


    @Override
    public void onPause() {
        Timber.i("on pause");


        // Copies the children's lists back so the cache and the bundle hold what was received
        // while visible.
        if (alarmsFragment != null)
            alarms = alarmsFragment.messages;
        if (messagesFragment != null)
            messages = messagesFragment.messages;
        // Child pages are destroyed and the adapter detached before super.onPause; failures are
        // only logged.
        try{
            if (relativeLayout != null) {
                ViewPager viewPager = relativeLayout.findViewById(R.id.occupancy_view_pager);
                if (viewPager != null) {
                    NodeDetailsPageAdapter adapter = (NodeDetailsPageAdapter) viewPager.getAdapter();
                    if (adapter != null)
                        adapter.destroyAllItems();
                    viewPager.setAdapter(null);
                }
            }
        }
        catch (Exception e){
            Timber.d(e);
        }
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        Timber.i("on destroy view");

        OccupancyUtils.unsubscribeJournal(node, getActivity());
        // Cleared so the next journal hook answer requests journals again rather than only
        // refreshing.
        subscribed = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Uses node.name, so node must be non-null. The status unsubscribe mirrors the subscribe
        // in onCreate and runs only for nodes with real-time status.
        Timber.i("on destroy node: %s", node.name);
        if(node.getHasRealTimeStatus()) {
            OccupancyUtils.unsubscribeForStatus(node, getActivity());
            subscribedStatus = false;
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(NODE, node);
        Timber.i("on save instance state");
        outState.putInt(CURRENT_PAGE, currentPage);
        outState.putString(MESSAGES_HOOKID, messages_hookId);
        outState.putString(ALARMS_HOOKID, alarms_hookId);
        outState.putParcelableArrayList(ALARMS, alarms);
        outState.putParcelableArrayList(MESSAGES, messages);
        // Journals are taken from the live fragment; without one the key is not written and
        // onCreate restores null.
        if (journalFragment != null)
            outState.putParcelableArrayList(JOURNALS, journalFragment.journals);
        outState.putSerializable(TILE, tileFunction);
        outState.putInt(FOOTER_HOVER, footerIconHover);
        outState.putStringArrayList("strings", strings);
        outState.putString(STATUS, status);
        outState.putString(STATUS_JSON_OBJECT, statusJsonObject);
        outState.putBoolean(SET_FULL_PATH, setFullPath);
        outState.putBoolean(SUBSCRIBED, subscribed);
        outState.putBoolean(SUBSCRIBED_STATUS, subscribedStatus);

    }

    public void setMessageId(String message_id) {
        // String.replace strips every occurrence of the prefix, wherever it occurs; setJournalId
        // stores its id unchanged.
        messages_hookId = message_id.replace("hook_message_id_", "");
    }

    public void setAlarmId(String message_id) {

        alarms_hookId = message_id.replace("hook_alarms_id_", "");
    }

    public void setJournalId(String journal_id) {
        journal_hookId = journal_id;
    }

    /**
     * Looks up the newest copy of this node in MenuActivity's tree by id, with the device flag
     * from the argument. On a match it replaces node and pushes it to the activity and the general
     * fragments. On tablets both references are one fragment, so updateCounters runs on it twice.
     * The cast needs a MenuActivity host.
     */
    public void updateCounters(ParkingTreeNode node) {
        Timber.i("node details update counter ");
        boolean device = node.getDevice() != null;
        ParkingTreeNode latestNode = Utils.findNodeById(((MenuActivity) Objects.requireNonNull(getActivity())).getVpt(), this.node.id, device);
        if (latestNode != null && Objects.equals(this.node.id, latestNode.getId())) {
            this.node = latestNode;
            try {
                ((MenuActivity) this.getActivity()).updateNode(latestNode);
            } catch (Exception e) {
                Timber.e(e);
            }

            if (statusVideoFragment != null) {
                statusVideoFragment.setNode(latestNode);
                statusVideoFragment.updateCounters();
            }
            infoOccupancyFragment.setNode(latestNode);
            infoOccupancyFragment.updateCounters();
        }
        try {
            // Merges the incoming node into the current one; when isFather holds, the children
            // page is rebuilt and the counters are refreshed. Errors here are logged only.
            ParkingTreeNode.setUpdatedNode(node, this.node);
            if (this.node.isFather(this.node)) {
                if (childrenFragment != null) {
                    childrenFragment.create();
                }
                infoOccupancyFragment.updateCounters();
            }
        } catch (Exception e) {
            Timber.e(e);
        }


    }


    /**
     * setStatus and setInfo store into the same status field, kept for the next rebuild, and
     * forward it only if the status page exists.
     */
    public void setStatus(String status) {
        Timber.i("set status");
        this.status = status;
        if (statusVideoFragment != null) {
            statusVideoFragment.setStatus(status);
        }
    }

    public void setInfo(String status) {
        Timber.i("set info");
        this.status = status;
        if (statusVideoFragment != null) {
            statusVideoFragment.setInfo(status);
        }
    }

    /**
     * Unsubscribes before subscribing and leaves subscribedStatus unchanged, so each call while it
     * is false sends the pair again.
     */
    public void subscribeForStatus() {
        if(node.getHasRealTimeStatus() && !subscribedStatus) {
            Timber.i("subscribe status");
            OccupancyUtils.unsubscribeForStatus(node, getActivity());
            OccupancyUtils.subscribeForStatus(node, getActivity());
        }
    }

    public void setStatus(JSONObject status) {
        Timber.i("set status json: %s", status);
        // Kept as text so it fits in the bundle and can be handed to rebuilt pages; status must be
        // non-null.
        this.statusJsonObject = status.toString();
        if (statusVideoFragment != null) {
            statusVideoFragment.setStatus(status);
        }
    }

    /**
     * Forwarded only to an existing status page; nothing is cached for later rebuilds.
     */
    public void setMsEventType(JSONObject status) {
        Timber.i("set  json: %s", status);
        if (statusVideoFragment != null) {
            statusVideoFragment.setMsEventType(status);
        }
    }

    /**
     * Tells whether a status JSON belongs to this node. With a deviceId, it matches only a device
     * node whose id equals deviceId and whose father's id equals virtualParkingId. Without one,
     * the node's id must equal virtualParkingId. Parse or null errors are logged and give false.
     */
    public boolean updateStatus(String status) {
        try {
            ParkingStatus parkingStatus = new Gson().fromJson(status, ParkingStatus.class);
            if(parkingStatus.getDeviceId() != null){
                if(node.getDevice() != null && node.getFather().getId().equals(parkingStatus.getVirtualParkingId()) && node.getId().equals(parkingStatus.getDeviceId())){
                    return true;
                }
            }
            else{
                return node.getId().equals(parkingStatus.getVirtualParkingId());
            }

        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Read only in create, so it affects the title at the next build.
     */
    public void setSetFullPath(boolean setFullPath) {
        this.setFullPath = setFullPath;
    }

    public void updateView() {
        setViewPager();
    }

    /**
     * A null value in from selects the default order, with info first.
     */
    public enum From {
        MONITORING, PARKING
    }

    public ParkingTreeNode getNode() {
        return node;
    }

    /**
     * Must be called before onCreate, which reads node.getHasRealTimeStatus().
     */
    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    public From getFrom() {
        return from;
    }

    /**
     * Read in setViewPager, so a change takes effect at the next rebuild.
     */
    public void setFrom(From from) {
        this.from = from;
    }
}
