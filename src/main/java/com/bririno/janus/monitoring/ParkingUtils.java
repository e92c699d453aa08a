/*
 * Builds and drives the detail panel for one parking tree node: a TabHost with Info, Videos and
 * Messages tabs, whose tab-change listener asks ParkingAction for video streams or sends a message
 * query into the menu activity's WebView as a JavaScript call. Videos come back through setVideos
 * on the same instance. Messages and alarms share the static MessagesPage adapter and the
 * MenuActivity loading overlay, which the request methods show and loadMessages hides. The static
 * helpers build ordered label-to-value maps for display and assemble the actions dialog from alarm
 * details, locally added actions and a counters request. getTabHost must run before any tab
 * change, and setVideos expects the video tab of R.id.tabhost to be current.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.MenuItemType;
import com.bririno.janus.dialog.ActionsDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AlarmType;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.DeviceStatus;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamFormatEnum;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.CountersResponse;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Instance state ties one node and its info map to one Context; the static members work only
 * through the shared MenuActivity, MessagesPage and Parking state.
 */
public class ParkingUtils {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Label-to-value pairs handed unchanged to DetailsRelativeLayout for the Info tab.
     */
    private Map<String, String> info;
    /**
     * Tab tags are matched case-insensitively in the change listener, so these values pick which
     * request a tab selection triggers.
     */
    private static final String TAB_VIDEO_TAG = "video";
    private static final String TAB_MESSAGES_TAG = "messages";
    private ParkingTreeNode parking;
    /**
     * Self reference passed to ParkingAction.getVideos from inside the anonymous listener, so
     * results are delivered back to setVideos on this instance.
     */
    private ParkingUtils pu;

    /**
     * The context is cast to Activity when videos are requested and shown, so in practice it must
     * be an Activity hosting the R.id.tabhost view.
     */
    public ParkingUtils(Context context, Map<String, String> info, ParkingTreeNode parking) {
        this.context = context;
        this.info = info;
        this.parking = parking;
        this.inflater = LayoutInflater.from(context);
        pu = this;
    }

    /**
     * Inflates the tab host, gives each tab a custom indicator and a content factory, then wires
     * the listener and highlights the first tab by hand.
     */
    public TabHost getTabHost() {
        TabHost mTabHost = (TabHost) inflater.inflate(R.layout.tab_host, null);
        TabHost.TabSpec detailsTab = mTabHost.newTabSpec("Info");
        TabHost.TabSpec videoTab = mTabHost.newTabSpec(TAB_VIDEO_TAG);
        TabHost.TabSpec messagesTab = mTabHost.newTabSpec(TAB_MESSAGES_TAG);
        // Built eagerly, so the Info content exists before the tab is shown and the factory just
        // returns its view.
        final DetailsRelativeLayout detailsRelativeLayout = new DetailsRelativeLayout(context, info, inflater, parking.getCounters());
        RelativeLayout tabIndicatorDetails = (RelativeLayout) inflater.inflate(R.layout.custom_tabspec, null);
        ((TextView) tabIndicatorDetails.findViewById(R.id.tabspec_indicator_text)).setText("Info");
        detailsTab.setIndicator(tabIndicatorDetails);
        detailsTab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return detailsRelativeLayout.view;
            }
        });

        RelativeLayout tabIndicatorVideo = (RelativeLayout) inflater.inflate(R.layout.custom_tabspec, null);
        ((TextView) tabIndicatorVideo.findViewById(R.id.tabspec_indicator_text)).setText("Videos");
        videoTab.setIndicator(tabIndicatorVideo);
        videoTab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // The change listener and setVideos cast the video tab's current view to
                // ViewPager, so this content must stay a ViewPager.
                ViewPager videos = new ViewPager(context);
                videos.setId(R.id.pager);
                return videos;
            }
        });

        RelativeLayout tabIndicatorMessages = (RelativeLayout) inflater.inflate(R.layout.custom_tabspec, null);
        ((TextView) tabIndicatorMessages.findViewById(R.id.tabspec_indicator_text)).setText("Messages");
        messagesTab.setIndicator(tabIndicatorMessages);
        messagesTab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // The constructor's result is discarded; the tab content is read from the static
                // MessagesPage.relativeLayout right after it runs.
                new MessagesPage(context, LayoutInflater.from(context), parking);
                return MessagesPage.relativeLayout;
            }
        });

        // An inflated TabHost must be set up before addTab, otherwise adding tabs fails.
        mTabHost.setup();

        mTabHost.addTab(detailsTab);
        mTabHost.addTab(videoTab);
        mTabHost.addTab(messagesTab);

        // Registered after the tabs are added, so the automatic selection of the first tab during
        // addTab does not fire it and no request is sent at startup.
        setOnTabChangedListener(mTabHost);

        // Since the listener did not run for the initial selection, the first indicator is
        // coloured here directly.
        RelativeLayout tab = (RelativeLayout) mTabHost.getCurrentTabView();

        ((TextView) tab.findViewById(R.id.tabspec_indicator_text)).setBackgroundColor(context.getResources().getColor(R.color.tab_spec_selected));
        return mTabHost;
    }


    /**
     * On each change every indicator is reset to the drawable background and only the current one
     * gets the selected colour. The video tab then clears its pager and requests streams; any
     * other tab empties every ViewPager in the content frame, and the messages tab also starts a
     * fresh message query.
     */
    private void setOnTabChangedListener(final TabHost tabHost) {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onTabChanged(String tabId) {
                int count = tabHost.getTabWidget().getChildCount();
                for (int i = 0; i < count; i++) {
                    TextView invisibleText = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabspec_indicator_text);
                    invisibleText.setBackground(context.getResources().getDrawable(R.drawable.custom_tabspec_textcolor));
                }
                RelativeLayout tab = (RelativeLayout) tabHost.getCurrentTabView();
                TextView invisibleText = (TextView) tab.findViewById(R.id.tabspec_indicator_text);
                invisibleText.setBackgroundColor(context.getResources().getColor(R.color.tab_spec_selected));
                if (tabHost.getCurrentTabTag().equalsIgnoreCase(TAB_VIDEO_TAG)) {
                    ((ViewPager) tabHost.getCurrentView()).removeAllViewsInLayout();
                    Timber.i(" load video");
                    // A node without a device is treated as a virtual parking, which is the
                    // boolean passed here.
                    new ParkingAction().getVideos(Utils.getServerUrl(context), Utils.getServerUrl(context), "" + parking.id, (parking.getDevice() == null), (Activity) context, pu);
                } else {
                    FrameLayout currentTabView = tabHost.getTabContentView();
                    // Scans the whole content frame because the video tab's pager stays attached
                    // even when another tab is current.
                    for (int i = 0; i < currentTabView.getChildCount(); i++) {
                        if ((currentTabView.getChildAt(i) instanceof ViewPager) == true) {
                            ((ViewPager) currentTabView.getChildAt(i)).removeAllViewsInLayout();
                        }
                    }
                    if (tabHost.getCurrentTabTag().equalsIgnoreCase(TAB_MESSAGES_TAG)) {
                        Timber.i("messages");
                        // Example: a device node whose device id is 7 yields
                        // {"deviceId":7,"from":null} and uses the device hook; a virtual parking 3
                        // yields {"virtualParkingId":3,"from":null} and the virtual-parking hook.
                        JSONObject jObj = new JSONObject();
                        try {
                            boolean virtual = true;
                            if (parking.getDevice() != null) {
                                jObj.put("deviceId", parking.getDevice().id);
                                virtual = false;
                            } else {
                                jObj.put("virtualParkingId", parking.id);
                            }
                            jObj.put("from", JSONObject.NULL);
                            // append false empties the shared list first, so switching to this tab
                            // always starts from an empty list.
                            getAllMessages(jObj, virtual, false);
                        } catch (JSONException e) {
                            Timber.e(e, "Error creating json");
                        } catch (UnsupportedEncodingException e) {
                            Timber.e(e, "Error encoding json");
                        }
                    }
                }
            }
        });

    }

    /**
     * Looks up the tab host in the activity and builds one VideoFragment per stream, flagging the
     * arrows each page should hide.
     */
    public void setVideos(List<VideoStream> streams) {
        ViewPager pager = ((ViewPager) ((TabHost) ((Activity) context).findViewById(R.id.tabhost)).getCurrentView());
        if (pager != null) {
            List<VideoFragment> fragments = new ArrayList<>();

            // An empty list still yields one fragment, flagged no_videos, so the pager never ends
            // up empty.
            if (streams.size() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("no_videos", true);
                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setArguments(bundle);
                fragments.add(videoFragment);

            } else {
                for (int i = 0; i < streams.size(); i++) {
                    Bundle bundle = new Bundle();
                    bundle.putString("video", streams.get(i).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
                    // A stream without an MJPEG variant still gets a page, marked
                    // format_not_supported.
                    if (streams.get(i).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG).isEmpty()) {
                        bundle.putBoolean("format_not_supported", true);
                    }
                    // Example with 3 streams: page 0 hides the previous arrow, page 2 hides the
                    // next arrow, page 1 shows both; a single stream hides both.
                    if (i == 0 || streams.size() == 1) {
                        bundle.putBoolean("hide_previous_arrow", true);
                    }
                    if (i == streams.size() - 1 || streams.size() == 1) {
                        bundle.putBoolean("hide_next_arrow", true);
                    }
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(bundle);
                    fragments.add(videoFragment);
                }
            }
            // Uses the static Parking.fragmentManager, so the Parking screen must have set it
            // before videos arrive.
            pager.setAdapter(new VideoViewPagerAdapter(Parking.fragmentManager, fragments));
        }
    }

    /**
     * Returns a centred, full-size placeholder text; the message comes from the
     * parking_instructions property or the built-in default when that key is absent.
     */
    public static TextView getInstructions(Context context) {
        Properties prop = Data.loadProperties(context);
        TextView instructions = new TextView(context);
        instructions.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
        instructions.setGravity(Gravity.CENTER);
        instructions.setTextColor(context.getResources().getColor(R.color.grey_login));
        instructions.setTextSize(20f);
        instructions.setText(prop.getProperty("parking_instructions", "Tap on one Virtual Parking to have its details"));
        return instructions;
    }

    public static void loadMessages(JSONObject json) {
        // Hides the overlay that getAllMessages and getAlarmsMessages make visible; a missing view
        // is ignored.
        View view = MenuActivity.getMainLayout().findViewById(R.id.loading);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        try {
            if (json.has("id") && json.getString("id").equalsIgnoreCase("") && !"".isEmpty()) {
                if (MessagesPage.getListView() != null) {
                    MessagesPage.getMessagesAdapter().notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Timber.e(e, "Error managing json response");
        }
    }

    /**
     * Shows the loading overlay, sets the adapter to hide icons, and asks the WebView page to run
     * prepareHook for message_manager with a hook name chosen by fromVirtualParking. The JSON is
     * URL-encoded, e.g. {"from":null} becomes %7B%22from%22%3Anull%7D, which keeps quote
     * characters out of the single-quoted JavaScript string.
     */
    public static void getAllMessages(JSONObject json, boolean fromVirtualParking, boolean append) throws UnsupportedEncodingException {
        // With append false the shared adapter is emptied before the request; with true existing
        // entries are kept.
        if (!append) clearList();

        final View view = MenuActivity.getMainLayout().findViewById(R.id.loading);
        // Only a hidden overlay is shown and given the touch-consuming listener, so repeated calls
        // while loading change nothing.
        if (view != null && view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            // consumes touches while loading
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // Plain messages are listed without icons; getAlarmsMessages turns them on.
        MessagesListAdapter.setShowIcons(false);
        if (fromVirtualParking) {
            Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_virtual_parking_messages', " + URLEncoder.encode(json.toString(), "UTF-8") + "))");
            MenuActivity.menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_virtual_parking_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
        } else {
            Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
            MenuActivity.menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_messages', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
        }
    }

    /**
     * Same flow as getAllMessages but shows list icons and calls the alarm hooks for a device or a
     * virtual parking.
     */
    public static void getAlarmsMessages(JSONObject json, boolean fromVirtualParking, boolean append) throws UnsupportedEncodingException {
        if (!append) clearList();

        final View view = MenuActivity.getMainLayout().findViewById(R.id.loading);
        if (view != null && view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            // consumes touches while loading
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        MessagesListAdapter.setShowIcons(true);
        if (fromVirtualParking) {
            Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_virtual_parking_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
            MenuActivity.menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_virtual_parking_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
        } else {
            Timber.i("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
            MenuActivity.menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData(prepareHook('message_manager', 'get_device_alarms', '" + URLEncoder.encode(json.toString(), "UTF-8") + "'))");
        }
    }

    /**
     * The messages page must already exist, since its adapter is used without a null check; the
     * backing list is emptied in place and the view refreshed.
     */
    private static void clearList() {
        MessagesListAdapter adapter = MessagesPage.getMessagesAdapter();
        adapter.getMessages().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the ACTIONS contextual items for this node; the items are passed to MonitoringUtils
     * only when the node is null.
     */
    public void setContextualMenuListAction() {
        ContextualMenuItems contextualMenu = new ContextualMenuItems(context);
        contextualMenu.delegate(MenuItemType.ACTIONS, parking);
        if (parking == null) {
            MonitoringUtils.setContextualMenu(contextualMenu.getItems(), context);
        }
    }

    /**
     * Returns a one-entry ordered map under the localized "generic.type" label: the node's own
     * status for a virtual parking, otherwise its device's status.
     */
    public static Map<String, DeviceStatus> getInfoStatus(ParkingTreeNode node, Context context) {
        Map<String, DeviceStatus> statusMap = new LinkedHashMap<>();

        String type = LocalizationManager.getLocalizedValue(context,"generic.type");
        // adds the node status
        if (node.getDevice() == null) {
            // virtual parking
            statusMap.put(type,node.status);
        } else {
            statusMap.put(type,node.getDevice().status);

        }

        return statusMap;
    }

    /**
     * Builds an ordered label-to-value map for a message. Labels are looked up by the full
     * resource names that getResourceName returns, and enum values are shown lower-cased, e.g.
     * ALARM becomes "alarm". The context must be a MenuActivity because of the node lookup at the
     * end.
     */
    public static Map<String, String> getInfo(Message m, Context context, ParkingTreeNode node) {
        Map<String, String> infoMap = new LinkedHashMap<>();

        infoMap.put(LocalizationManager.getLocalizedValue(context,"generic.type"), m.type.name().toLowerCase());
        infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.alarm_status)), m.status.name().toLowerCase());
        // The alarm type row is added only for ALARM and CLEARED.
        if(m.alarmType.equals(AlarmType.ALARM)||m.alarmType.equals(AlarmType.CLEARED)) {
            infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.alarm_type)), m.alarmType.name().toLowerCase());
        }

        if(m.isAlarmGroup()) {
            infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.alarm_count_group)), "" + m.countGroup);
            String format = LocalizationManager.getLocalizedValue(context, "date.format", "dd.MM.yyyy\n hh:mm a");
            // A null or negative timestamp skips that row; both dates use the localized
            // "date.format", falling back to the built-in pattern.
            if(m.minGroupTimestamp!=null&&m.minGroupTimestamp>-1) {
                String date = Utils.getDateFormatted(format, m.minGroupTimestamp, m.getGmt(context), context);
                infoMap.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_min_group_timestamp)), date);
            }
            if(m.maxGroupTimestamp!=null&&m.maxGroupTimestamp>-1) {
                String date = Utils.getDateFormatted(format, m.maxGroupTimestamp, m.getGmt(context), context);
                infoMap.put(LocalizationManager.getLocalizedValue(context, "alarm.datelast"), date);
            }
        }
        String vpString = LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.vp_vp));
        if (node != null) {
            String vp = node.name;
            // A sub-device node takes the parking name from its grandparent and the device name
            // from its parent; a failure in that lookup is logged and the rows added so far are
            // kept.
            if (node.getSubDevice() != null) {
                try {
                    vp = node.getFather().getFather().name;
                    infoMap.put(vpString, vp);
                    infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.vp_dev)), node.getFather().name);
                    infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.vp_sub_dev)), node.getSubDevice().name);
                } catch (Exception e) {
                    Timber.e(e);
                }
            } else if (node.getDevice() != null) {
                vp = node.getFather().name;
                infoMap.put(vpString, vp);
                infoMap.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.vp_dev)), node.name);
            } else {
                infoMap.put(vpString, vp);
            }
        }
        // When the message's ids match no loaded node, the device row is replaced by the raw id
        // plus " N.A.", e.g. deviceId 42 shows "42 N.A.". Reusing the same key keeps the row's
        // original position in the LinkedHashMap.
        if(ParkingTreeNode.findNodeById(((MenuActivity)context).getAllNodes(), m.virtualParkingId,m.deviceId,m.subDeviceId)==null) {
            infoMap.put(LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.vp_dev)), m.deviceId+" N.A.");
        }

        return infoMap;
    }

    /**
     * Requests alarm details for the node and, on success, turns every ok response into actions,
     * adds local actions, then fetches counters before showing the ActionsDialog. The dialog is
     * shown from both counters callbacks, so it appears only after that request finishes, whether
     * it succeeds or fails.
     */
    public static void openActionsDialog(final ParkingTreeNode node, final Context context) {
        final String url = Utils.getServerUrl(context);
        final String token = Utils.getToken(context);
        ParkingAction action = new ParkingAction();
        String id;
        String deviceId;
        // For a device node the request uses the device's virtual parking id plus the device id;
        // for a virtual parking only its own id is sent.
        id = node.getId() + "";
        if(node.getDevice() != null){
            deviceId = node.getDevice().id + "";
            id = node.getDevice().virtualParkingId + "";
        }
        else{
            deviceId = null;
        }
        // The same list is passed to getAlarmDetails and read in the success callback, which
        // parses each string in it as one JSON response.
        final List<String> alarms = new ArrayList<>();
        ParkingAction.Listener listener = new ParkingAction.Listener() {
            @Override
            public void onActionSuccess(JSONObject result) {
                try {
                    if (alarms != null && !alarms.isEmpty()) {
                        final List<Action> allActions = new ArrayList<>();
                        for (String alarmsJson : alarms) {
                            JSONObject jObj = new JSONObject(alarmsJson);
                            Gson gson = new Gson();
                            ResponseStatus resp = gson.fromJson(alarmsJson, ResponseStatus.class);
                            // Only responses whose status name is "ok" are processed; others are
                            // skipped silently.
                            if (resp.getStatus().name().equalsIgnoreCase("ok")) {

                                JSONArray jItems = jObj.getJSONArray("items");
                                final List<Action> realActions = new ArrayList<>();
                                // The shared Parking.actions list is emptied for each ok response,
                                // so it holds only the actions parsed from the last one.
                                Parking.actions.clear();
                                for (int i = 0; i < jItems.length(); i++) {
                                    JSONObject alarm = jItems.getJSONObject(i);
                                    JSONObject jAction = alarm.getJSONObject("action");
                                    Action action = gson.fromJson(jAction.toString(), Action.class);
                                    // Server actions are stamped with the node's ids: the device's
                                    // parking and the node id for a device node, or just the node
                                    // id for a virtual parking.
                                    if(node.getDevice() != null){
                                        action.virtualParkingId = node.getDevice().virtualParkingId+"";
                                        action.deviceId = node.getId()+"";
                                    }
                                    else{
                                        action.virtualParkingId = node.getId()+"";
                                    }
                                    Parking.actions.add(action);
                                    realActions.add(action);
                                    allActions.add(action);
                                }
                                // Clear-all-alarms is offered only on device nodes.
                                if(node.getDevice() != null) {
                                    Action action = new Action();
                                    action.type = Action.ActionType.CLEAR_ALL_ALARMS;
                                    action.virtualParkingId = node.getDevice().virtualParkingId+"";
                                    action.deviceId = node.getId()+"";
                                    action.name = LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.alarm_clear_all_alarms));
                                    realActions.add(action);
                                    allActions.add(action);
                                }
                                if (node != null && node.getExtendedLostTicketEnabled()) {
                                    Action extLostTktAction = new Action();
                                    extLostTktAction.name = LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.action_extended_lost_ticket));
                                    // Extended lost ticket and grace time use an empty device id
                                    // for a virtual parking.
                                    extLostTktAction.deviceId = node.getDevice() == null ? "" : node.id + "";
                                    extLostTktAction.virtualParkingId = node.getDevice() == null ? node.id + "" : node.getDevice().virtualParkingId + "";
                                    extLostTktAction.type = Action.ActionType.EXTENDED_LOST_TICKET;
                                    realActions.add(extLostTktAction);
                                    allActions.add(extLostTktAction);
                                }
                                if (node.getGraceTimeEnabled()){
                                    Action extGrace = new Action();
                                    extGrace.name = LocalizationManager.getLocalizedValue(context,R.string.action_grace_time);
                                    extGrace.deviceId = node.getDevice() == null ? "" : node.id + "";
                                    extGrace.virtualParkingId = node.getDevice() == null ? node.id + "" : node.getDevice().virtualParkingId + "";
                                    extGrace.type = Action.ActionType.GRACE_TIME;
                                    realActions.add(extGrace);
                                    allActions.add(extGrace);
                                }
                                // With several ok responses, each one starts its own counters
                                // request and shows its own dialog.
                                new ServicesFactory().getParkingService().getCountersUpdatable(node.getManagementSystemId(), new JMSCallback<CountersResponse>() {
                                    @Override protected void onResponse(final CountersResponse response) {
                                        List<Counter> resultCounter = new ArrayList<>();
                                        for(int i = 0; i< response.items.size(); i++){
                                            Counter counter = response.items.get(i).getCounter();
                                            // Example: a virtual parking node keeps only counters
                                            // of its parking with no device id; a device node
                                            // keeps only counters of its parking whose device id
                                            // equals its device's id.
                                            if(counter.virtualParkingId!=null&&counter.virtualParkingId.equals(node.getNodeId())){
                                                if(counter.deviceId!=null||node.getDevice()==null ) {
                                                    if(counter.deviceId==null||(node.getDevice()!=null&&counter.deviceId.equals(node.getDevice().id))) {
                                                        resultCounter.add(counter);
                                                    }
                                                }
                                            }
                                        }
                                        // The change-counter action is added only when at least
                                        // one counter matches, and the matches are stored on the
                                        // node first.
                                        if(resultCounter.size() > 0) {
                                            node.setUpdatableCounters(resultCounter);
                                            Action changeCounter = new Action();
                                            changeCounter.name = LocalizationManager.getLocalizedValue(context,context.getResources().getResourceName(R.string.action_change_counter));
                                            // Unlike the lost-ticket and grace-time actions, a
                                            // virtual parking here gets a null device id and its
                                            // parking id comes from getNodeId.
                                            changeCounter.deviceId = node.getDevice() == null ? null : node.id + "";
                                            changeCounter.virtualParkingId = node.getDevice() == null ? node.getNodeId() + "" : node.getDevice().virtualParkingId + "";
                                            changeCounter.type = Action.ActionType.CHANGE_COUNTER;
                                            realActions.add(changeCounter);
                                            allActions.add(changeCounter);
                                        }
                                        new ActionsDialog(context, allActions, node).show();
                                    }

                                    @Override protected void onErrorResponse(ErrorDetails error) {
                                        new ActionsDialog(context, allActions, node).show();
                                    }

                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure is only logged and no dialog is shown.
                    Timber.i(e);
                }
            }

            @Override
            public void onActionError(String errorMsg) {

            }
        };

        // managementSystemId is unboxed here, so it must not be null.
        action.getAlarmDetails(token, url, (Activity) context, id, deviceId, null, null, null, node.managementSystemId.longValue(), listener, alarms);
    }
}
