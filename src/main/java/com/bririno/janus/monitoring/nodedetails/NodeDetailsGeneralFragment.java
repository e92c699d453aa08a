/*
 * Shows one parking tree node's details in one of several layouts, and the layout id decides which
 * panels exist: info, counters or a device status grid, live status, and a video or image media
 * panel. After inflation, a one-shot global layout listener measures the root, sizes the panels
 * and fills them. The owner then pushes data through updateVideos, updateImages, setStatus,
 * setMsEventType and updateCounters, which share the status string, the station caches and the
 * media list. Lifecycle callbacks pause and resume both the counter pager rotation and the MJPEG
 * stream.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.MyViewPager;
import com.bririno.janus.StatusViewGrid;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MediaVideosImagesAdapter;
import com.bririno.janus.adapters.NodeDetailsCounterAdapter;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AllCountersDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.mjpeg.MjpegView;
import com.bririno.janus.model.AccessStation;
import com.bririno.janus.model.ActualImage;
import com.bririno.janus.model.AutomaticPaymentStation;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CreditCardPaymentEvent;
import com.bririno.janus.model.DeviceStatus;
import com.bririno.janus.model.DeviceTypeEnum;
import com.bririno.janus.model.ExitPaymentStation;
import com.bririno.janus.model.MediaVideosImages;
import com.bririno.janus.model.MsEventType;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.PlateReadEvent;
import com.bririno.janus.model.TrackDataEvent;
import com.bririno.janus.model.TransactionDataEvent;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamFormatEnum;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.ParkingUtils;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Lint's ValidFragment check is suppressed because of the two-argument constructor, which the
 * platform does not call when it recreates the fragment. On recreation the no-argument path gets
 * the layout id back from the saved state in onCreateView.
 */
@SuppressLint("ValidFragment")
public class NodeDetailsGeneralFragment extends Fragment {

    /**
     * Inflated layout resource; the four has*Data checks compare it against known layouts to
     * decide which panels are filled.
     */
    private int m_layoutId;
    private View view;
    private static final int PADDING = 10;
    /**
     * Measured height of the root view from the last layout pass. It is static, so every instance
     * writes the same value; onCreateView zeroes it when restoring from saved state.
     */
    public static int viewHeight;

    private static final String PLAY_VIDEO = "play_video";
    /**
     * Last requested play state, set by the constructor and by playVideo(boolean) and written to
     * the saved state under PLAY_VIDEO.
     */
    private boolean playVideo;
    /**
     * Device type string read from the "deviceType" key of the latest JSON status; it selects
     * which station class the JSON is mapped to.
     */
    private String deviceType;

    /**
     * Current MJPEG view. playVideo(String) replaces it on every call, drawImage resets it from a
     * lookup, and the lifecycle callbacks stop or rebuild it.
     */
    private MjpegView videoView;

    /**
     * Handler and runnable for the counter pager rotation. setCounters creates both only when
     * there is more than one counter, and postDelay does nothing while the runnable is null.
     */
    private Handler handler;
    private Runnable animateViewPager;
    private static final long ANIM_VIEWPAGER_DELAY = 4000;
    /**
     * Next pager page for the rotation; the runnable increments it and resets it to 0 after
     * reaching the last page.
     */
    private int nextItem = 0;
    /**
     * Set to true when a JSON status or event arrives, so a pending loading timeout does not
     * replace real data with "not available"; a new loading state sets it back to false.
     */
    private boolean stopTimer = false;
    /**
     * Index chosen in the media list. setVideo uses it as an index into videos and setImage as an
     * adapter image position; setVideo resets it to 0 when it runs past the videos.
     */
    private int videoSelectedIndex = 0;

    /**
     * Media list adapter, created once and reused. Its rows come from mediaVideosImages, which
     * updateVideos and updateImages append to.
     */
    private MediaVideosImagesAdapter adapter;
    private List<VideoStream> videos = new ArrayList<>();
    private List<ActualImage> images = new ArrayList<>();
    private ArrayList<MediaVideosImages> mediaVideosImages = new ArrayList<>();
    /**
     * Last connection status string; empty means no status has been received. It is saved and
     * restored across recreation.
     */
    private String status = "";

    /**
     * Last parsed station of each kind. setMsEventType reuses them to rebuild the status view when
     * only an event changed, not the station state.
     */
    private AccessStation accessStationCache = null;
    private ExitPaymentStation exitPaymentStationCache = null;
    private AutomaticPaymentStation automaticPaymentStationCache = null;
    /**
     * Most recently parsed payment-system event of any type, passed with the cached station to
     * ManageNodeStatus.
     */
    private Object msEventCache = null;
    /**
     * Events shown in the events dialog. A new event whose class is already in the list replaces
     * that entry in place; an event of any other class is appended.
     */
    private ArrayList<Object> msEvents = new ArrayList<>();
    /**
     * Raw status JSON given through setStatusJson; setSize applies it once, after the first
     * layout, when it is non-empty.
     */
    private String statusJson;

    private static final int STATUS_TEXTVIEWS_TOP_PADDING = 15;
    private Handler mHandler;
    /**
     * Time in ms (60000 = 60 s) after which a status that is still loading is shown as not
     * available.
     */
    private static final int STATUS_LOADING_TIMEOUT = 60000;

    /**
     * Node whose details are shown; setNode must supply it before the first layout pass, because
     * setSize reads it.
     */
    ParkingTreeNode node;

    private static final String EXTRA_VIDEO_SELECTED_INDEX = "com.bririno.janus.monitoring.nodeDetails.videoSelectedIndex";
    private static final String NODE = "node";
    private static final String STATUS = "status";
    /**
     * Prefix of the localization key for the status text: a status "Loading" is looked up as
     * "node_status.loading", because setStatus lower-cases the status first.
     */
    private static final String STRING_ROOT = "node_status.";


    /**
     * Used by the platform when it recreates the fragment; the layout id then comes from the saved
     * state.
     */
    public NodeDetailsGeneralFragment() {
    }

    /**
     * Stores the layout to inflate and the initial play state; nothing is inflated until
     * onCreateView.
     */
    public NodeDetailsGeneralFragment(int layoutId, boolean playVideo) {
        m_layoutId = layoutId;
        this.playVideo = playVideo;
    }

    /**
     * Only the node is restored here; onCreateView restores the layout id and the status string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        if (null != savedInstanceState) {
            // Without saved state the node stays as setNode left it.
            node = (ParkingTreeNode)savedInstanceState.getSerializable(NODE);
        }
    }

    /**
     * Restores the layout id and status, inflates the layout and registers the sizing listener.
     * The panels are filled later, once the view has a measured height, not here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("layoutId")){
                m_layoutId = savedInstanceState.getInt("layoutId");
            }
            status = savedInstanceState.getString(STATUS, "");
            // Zeroing the shared height makes sure it is measured again from the new view.
            viewHeight = 0;
        }

        this.view = inflater.inflate(m_layoutId, container, false);
        setSizes();

        return view;
    }

    /**
     * Registers a layout listener, because the root's height is only known after layout. It
     * removes itself after the first pass that succeeds, so sizing and filling happen once per
     * view; if that pass throws, it stays registered and tries again on the next layout.
     */
    private void setSizes() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                viewHeight = view.getMeasuredHeight();

                try {
                    int orientation = getActivity().getResources().getConfiguration().orientation;
                    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLandscapeSize(viewHeight);
                    } else {
                        setPortraitSize(viewHeight);
                    }

                    // Removed only after a successful pass; the removal uses the deprecated name
                    // because the newer method requires a higher API level.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception ex) {
                    Timber.e(ex, "error rotating device: ");
                }
            }
        });
    }

    /**
     * Landscape uses two rows. The height subtracts PADDING converted from dp, for example h = 810
     * px at density 2: (810 - 20) / 2 = 395. The item width uses PADDING as raw pixels: a screen
     * 1920 px wide gives (1920 - 20) / 2 = 950.
     */
    private void setLandscapeSize(int h) {
        int itemHeight = (h - (int) Utils.convertDpToPixels(getActivity(), PADDING)) / 2;

        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        int itemWidth = (p.x - PADDING * 2) / 2;
        int width = p.x;

        setSize(itemHeight, itemWidth, width);
    }

    /**
     * Portrait uses three rows: itemHeight = (h - 30 + 5) / 3, so h = 1205 gives 1180 / 3 = 393.
     * The width is computed as in landscape from the display width.
     */
    private void setPortraitSize(int h) {
        int itemHeight = (h - PADDING * 3 + 5) / 3;

        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        int itemWidth = (p.x - PADDING * 2) / 2;
        int width = p.x;

        setSize(itemHeight, itemWidth, width);
    }

    /**
     * Sizes the panels, then fills every panel the layout contains. newWidth is what is left
     * beside the info panel: width 1920 with itemWidth 950 gives 1920 - 20 - 950 = 950, which the
     * counters (and the videos in landscape) use.
     */
    private void setSize(int itemHeight, int itemWidth, int width) {
        int newWidth = width - PADDING * 2 - itemWidth;
        Timber.i("item height: %s", itemHeight);

        // Only the combined details layout is resized here; the other layouts keep the sizes from
        // their XML.
        if(m_layoutId == R.layout.node_details_details) {
            //normal info
            View info = view.findViewById(R.id.node_details_info);
            if(info != null) {
                RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams)info.getLayoutParams();
                paramsInfo.height = itemHeight;
                paramsInfo.width = itemWidth;
                info.setLayoutParams(paramsInfo);
            }

            //counters
            View counters = view.findViewById(R.id.node_details_counters_layout);
            if(counters != null) {
                RelativeLayout.LayoutParams paramsCounter = (RelativeLayout.LayoutParams)counters.getLayoutParams();
                paramsCounter.height = itemHeight;
                paramsCounter.width = newWidth;
                counters.setLayoutParams(paramsCounter);
            }

            //status
            View status = view.findViewById(R.id.node_details_staus);
            if(status != null) {
                RelativeLayout.LayoutParams paramsStatus = (RelativeLayout.LayoutParams)status.getLayoutParams();
                paramsStatus.height = itemHeight;
                // In landscape, status and video sit side by side at half width; in portrait each
                // takes the screen width minus PADDING.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    paramsStatus.width = itemWidth;
                } else {
                    paramsStatus.width = width - PADDING;
                }
                status.setLayoutParams(paramsStatus);
            }

            //videos
            View videos = view.findViewById(R.id.node_details_videos);
            if(videos != null) {
                RelativeLayout.LayoutParams paramsVideo = (RelativeLayout.LayoutParams)videos.getLayoutParams();
                paramsVideo.height = itemHeight;
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    paramsVideo.width = newWidth;
                } else {
                    paramsVideo.width = width - PADDING;
                }
                videos.setLayoutParams(paramsVideo);
            }
        }

        // Fill order: info, status, occupancy, then video, each only if the layout holds that
        // panel.
        if (hasInfoData()) {
            setInfo();
        }

        // The base status panel is built first; then any cached JSON status replaces the
        // connection view with the station view. A parse failure is ignored, and the base panel
        // stays.
        if (hasStatusData()) {
            setStatus();
            if(!TextUtils.isEmpty(statusJson)) {
                try{
                    Timber.i("status json: %s", statusJson);
                    setStatus(new JSONObject(statusJson));
                } catch (Exception e) {}
            }
        }

        if(hasOccupancyData()) {
            // A node that has a device, or is a device group, gets the status grid instead of the
            // counter pager.
            if(node.getDevice() != null || node.getDeviceGroup()) {//we have device details for the node
                // In portrait the grid width is recomputed: a smartphone uses the full width minus
                // PADDING in dp, a tablet half the width minus PADDING in dp.
                if(Utils.isPortait(getActivity())) {
                    if(Utils.isSmartphone()) {
                        newWidth = width - (int)Utils.convertDpToPixels(getActivity(), PADDING);
                    } else {
                        newWidth =  width / 2 - (int)Utils.convertDpToPixels(getActivity(), PADDING);
                    }
                }
                setDeviceIcon(newWidth);
            } else {
                setCounters();
            }
        }

        if(hasVideoData()){
            setVideo();
        }
    }

    /**
     * Rebuilds the info panel. titles and description are two parallel columns whose children line
     * up by index, so every title added must get a value in the same order. The rows are name,
     * short name or type, the status rows from ParkingUtils, type or identifier, qualifier and
     * description.
     */
    private void setInfo() {
        Data.loadProperties(getActivity());
        String label = LocalizationManager.getLocalizedValue(getActivity(), "generic.info");
        TextView nodeDetailsInfoTitle = (TextView) view.findViewById(R.id.node_details_info_title);
        nodeDetailsInfoTitle.setText(label);

        LinearLayout titles = (LinearLayout)view.findViewById(R.id.parking_info_titles);
        LinearLayout description = (LinearLayout)view.findViewById(R.id.parking_info_text);
        // Both columns are cleared first, so repeated calls, such as on status updates, rebuild
        // rather than append.
        if (titles.getChildCount() > 0) {
            titles.removeAllViews();
        }

        if (description.getChildCount() > 0) {
            description.removeAllViews();
        }

        String type = null;
        // A node shows name and short name as separate rows. A device joins them as "name -
        // shortName" and adds its localized device type.
        if(node.isNode()) {
            String name = node.name;
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(), "generic.name"), name);
            // getResourceName returns the full resource name, which is passed to
            // LocalizationManager as the lookup key.
            String nodeShortName =  getActivity().getResources().getResourceName(R.string.vp_short_name);
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(), nodeShortName), node.shortName);
        } else {
            String name = node.name;
            if(node.shortName != null && !node.shortName.isEmpty()) {
                name = name + " - " + node.shortName;
            }
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(), "generic.name"), name);

            DeviceTypeEnum deviceType;
            String deviceTypeString = null;
            // When there is no device or the type id maps to no enum value, deviceTypeString stays
            // null and addInfo adds no type row.
            if(node.getDevice() != null && (deviceType = DeviceTypeEnum.fromOrdinal(node.getDevice().deviceTypeId)) != null) {
                deviceTypeString = LocalizationManager.getLocalizedValue(getContext(), deviceType.getStringAssociated());
            }
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(),"generic.type"), deviceTypeString);
        }

        CustomTextView infoText;
        Map<?, ?> statuses = ParkingUtils.getInfoStatus(node, getActivity());

        // Each map key becomes a title. Entries whose value is null or OFFLINE are skipped before
        // either column gets a child, which keeps the columns aligned.
        for(Map.Entry<?, ?> statusPair : statuses.entrySet()) {

            if(statusPair.getValue() == null || statusPair.getValue() == DeviceStatus.OFFLINE) {// if null / offline skip it
                continue;
            }

            LinearLayout row = new LinearLayout(getActivity());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            row.setOrientation(LinearLayout.HORIZONTAL);

            String rowTitle = statusPair.getKey().toString();
            CustomTextView infoTitleRow = new CustomTextView(getActivity(), rowTitle, R.color.grey_words, false, 1);
            infoTitleRow.setPadding(0, STATUS_TEXTVIEWS_TOP_PADDING, 0, 0);
            infoTitleRow.setTextSize(17);
            titles.addView(infoTitleRow);

            // The status value picks the localized label and the icon drawn at the start of the
            // text.
            DeviceStatus status = (DeviceStatus)statusPair.getValue();
            switch(status) {
                case IN_SERVICE:
                    String inService = "  " + getActivity().getResources().getResourceName(R.string.journal_vp_status_in_service);
                    inService = LocalizationManager.getLocalizedValue(getActivity(), inService);
                    infoText = new CustomTextView(getActivity(), inService, R.color.grey_read, true, 1);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.in_service, 0, 0, 0);
                    break;
                case OUT_OF_SERVICE:
                    String outOfService = "  " + getActivity().getResources().getResourceName(R.string.journal_vp_status_out_of_service);
                    outOfService = LocalizationManager.getLocalizedValue(getActivity(), outOfService);
                    infoText = new CustomTextView(getActivity(), outOfService, R.color.grey_read,true, 1);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.out_of_service, 0, 0, 0);
                    break;
                case CLOSED:
                    String closed = "  " + getActivity().getResources().getResourceName(R.string.journal_vp_status_closed);
                    closed = LocalizationManager.getLocalizedValue(getActivity(), closed);
                    infoText = new CustomTextView(getActivity(), closed, R.color.grey_read,true, 1);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.closed, 0, 0, 0);
                    break;
                default:
                    infoText = null;
            }

            infoText.setTextSize(17);
            infoText.setPadding(0, STATUS_TEXTVIEWS_TOP_PADDING, 0, 0);
            description.addView(infoText);
        }

        // Nodes get a second type row. With a device it is the enum name with underscores replaced
        // by spaces, so "payment_station" becomes "payment station"; otherwise it is the node type
        // in lower case. Devices get their identifier instead.
        if(node.isNode()) {
            if(node.getDevice() != null) {
                type =  DeviceTypeEnum.fromOrdinal(node.getDevice().deviceTypeId).name().replaceAll("_", " ");
            } else {
                if(node.type != null) {
                    type = node.type.name().toLowerCase();
                }
            }
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(),"generic.type"), type);
        } else {
            addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(), "generic.identifier"), node.identifier);
        }

        // The qualifier label key is again the full resource name of the string.
        String qualifierVP = getActivity().getResources().getResourceName(R.string.vp_qualifier);
        addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(),qualifierVP), node.qualifier);
        addInfo(titles, description, LocalizationManager.getLocalizedValue(getActivity(), "generic.description"), node.description);

    }

    /**
     * Adds a title and value pair only when the value is non-null. A null value therefore produces
     * no row in either column, and the two columns stay in step.
     */
    private void addInfo(LinearLayout titles, LinearLayout description, String title, String value) {
        if(value != null) {
            LinearLayout row = new LinearLayout(getActivity());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            row.setOrientation(LinearLayout.HORIZONTAL);

            CustomTextView infoTitleRow = new CustomTextView(getActivity(), title, R.color.grey_words, false, 1);
            infoTitleRow.setTextSize(17);
            titles.addView(infoTitleRow);

            CustomTextView infoText;
            String v = "-";
            if(value != null) {
                v = value;
            }
            infoText = new CustomTextView(getActivity(), v, R.color.grey_read,true, 1);

            infoText.setTextSize(17);
            description.addView(infoText);
        }
    }

    /**
     * Builds the base status panel: the localized title, the alarm counters, and then either a
     * replay of the last status string or a fixed message.
     */
    private void setStatus() {
        Data.loadProperties(getActivity());
        String staatusString = getActivity().getResources().getResourceName(R.string.node_status_status);
        String label = LocalizationManager.getLocalizedValue(getActivity(), staatusString);
        TextView nodeDetailsStatusTitle = (TextView) view.findViewById(R.id.node_details_status_title);
        nodeDetailsStatusTitle.setText(label);

        RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.node_details_staus);

        OccupancyUtils.setAlarmCounters(statusLayout, getActivity(), node);

        // Nodes with real-time status replay the stored status, which adds the connection view;
        // with no status received yet nothing is added until setStatus(String) runs.
        if(node.getHasRealTimeStatus()) {
            if(!status.isEmpty()) {
                setStatus(status);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            TextView statusText = (TextView)inflater.inflate(R.layout.generic_textview, null);
            // Without real-time status the message says the status is not available when the
            // websocket is connected, and not yet synced when it is not; it is placed below the
            // title.
            if(MenuActivity.isWebsocketConnected) {
                String notAvailable = getActivity().getResources().getResourceName(R.string.node_status_status_not_available);
                statusText.setText(LocalizationManager.getLocalizedValue(getActivity(), notAvailable));
            } else {
                statusText.setText(LocalizationManager.getLocalizedValue(getActivity(), "error.not_yet_synced"));
            }

            LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.node_details_status_title);
            statusText.setLayoutParams(params);
            statusLayout.addView(statusText);
        }
    }

    /**
     * Fills the video panel. An empty list shows the placeholder text. Otherwise a
     * videoSelectedIndex past the videos (an image picked in the side list) selects the first video.
     */
    private void setVideo() {
        Timber.i("show video");
        Data.loadProperties(getActivity());
        String videoTitle = LocalizationManager.getLocalizedValue(getActivity(), "generic.video");
        TextView videoTitleTextView = (TextView) view.findViewById(R.id.node_details_videos_title);
        videoTitleTextView.setText(videoTitle);

        View noVideos = view.findViewById(R.id.no_videos);
        View videoContainer = view.findViewById(R.id.video_container);
        View videosLayout = view.findViewById(R.id.videos);
        // With no videos, only the placeholder text is shown, in white on a shadow background.
        if (videos.isEmpty()) {
            noVideos.setBackgroundResource(R.drawable.black_shadow);
            noVideos.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            videosLayout.setVisibility(View.GONE);

            TextView novideos = (TextView) noVideos;
            novideos.setTextAppearance(getActivity(), R.style.myTextView);
            novideos.setTextColor(Color.WHITE);

            String noVideosAvailableStr = getActivity().getResources().getResourceName(R.string.video_no_videos_available);
            novideos.setText(LocalizationManager.getLocalizedValue(getActivity(), noVideosAvailableStr));
        } else {
            ListView videosList = (ListView) view.findViewById(R.id.videos_list);
            videosLayout.setVisibility(View.VISIBLE);
            if (videoSelectedIndex >= videos.size()) videoSelectedIndex = 0;

            // An existing adapter only gets the new video list. Otherwise one adapter is created
            // over mediaVideosImages, so rows appended later by updateVideos and updateImages
            // appear after a notify.
            if (adapter != null) {
                adapter.setVideoUrls(videos);
                adapter.notifyDataSetChanged();
            } else {
                if (mediaVideosImages == null) {
                    mediaVideosImages = new ArrayList<>();
                }
                adapter = new MediaVideosImagesAdapter(getActivity(), mediaVideosImages);

                adapter.setVideoUrls(videos);
                videosList.setAdapter(adapter);
            }
            adapter.setCurrentPosition(videoSelectedIndex);
            noVideos.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videosLayout.setVisibility(View.VISIBLE);

            View container = view.findViewById(R.id.video_container);
            View overlayContainer = container.findViewById(R.id.overlay_container);
            final TextView videoName = (TextView)overlayContainer.findViewById(R.id.video_name);
            // The overlay label is "Video" followed by the stream id of the selected video.
            String videoSelected = "Video " + videos.get(videoSelectedIndex).id;
            videoName.setText(videoSelected);

            ImageButton fullscreen = (ImageButton)videoContainer.findViewById(R.id.button_fullscreen);
            // Fullscreen opens ActivityVideoFullscreen with the MJPEG URL and title as extras. A
            // single video is used directly; with several, the adapter's current video is used,
            // which item clicks keep up to date.
            fullscreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    String title;
                    Intent i = new Intent(getActivity(), ActivityVideoFullscreen.class);

                    if(videos.size() == 1) {
                        url = videos.get(0).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG);
                        title = "Video " + videos.get(0).id;
                    } else {
                        ListView videosList = (ListView) view.findViewById(R.id.videos_list);
                        if (adapter == null) {
                            adapter = new MediaVideosImagesAdapter(getContext(), mediaVideosImages);
                        }
                        // The adapter is read back from the list, so the current position set by
                        // the last item click is the one used.
                        adapter = (MediaVideosImagesAdapter) videosList.getAdapter();

                        url = adapter.getCurrentVideo().getVideoStreamFormat(VideoStreamFormatEnum.MJPEG);
                        title = "Video " + adapter.getCurrentVideo().id;
                    }

                    i.putExtra("com.bririno.janus.videostream.video_url", url);
                    i.putExtra("com.bririno.janus.videostream.video_name", title);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(i);
                }
            });

            // The item click listener is attached only when there is more than one video. Each row
            // holds either a video, which is streamed, or an image, which is decoded and drawn.
            if (videos.size() > 1) { // more than 1 video we have side menu with videos
                videosLayout.setVisibility(View.VISIBLE);
                videosList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Activity a = getActivity();
                        // Views are looked up through the activity; the clicked row's position
                        // becomes the new selection for both the adapter and this fragment.
                        final MjpegView videoView = (MjpegView) a.findViewById(R.id.video);

                        adapter = (MediaVideosImagesAdapter) parent.getAdapter();
                        adapter.setCurrentPosition(position);
                        videoSelectedIndex = position;
                        // Only the rows currently visible are recoloured; see setItemColor.
                        setItemColor((ListView) a.findViewById(R.id.videos_list), position);


                        MediaVideosImages videoImage = (MediaVideosImages)parent.getItemAtPosition(position);
                        if (videoImage.getVideo() != null) {
                            VideoStream video = videoImage.getVideo();

                            View container = a.findViewById(R.id.video_container);
                            View overlayContainer = container.findViewById(R.id.overlay_container);

                            TextView videoName = (TextView)overlayContainer.findViewById(R.id.video_name);
                            videoName.setText("Video " + video.id);
                            playVideo(video.getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));

                        } else if(videoImage.getActualImage() != null) {
                            videoName.setText("");
                            videoName.setVisibility(View.GONE);
                            drawImage(videoImage.getActualImage().getBase64String());
                        }
                    }
                });
            }  else if (images.size() > 1) {//more than 1 image, we can show image bar
                videosLayout.setVisibility(View.VISIBLE);
            } else { //has only 1 video
                videosLayout.setVisibility(View.GONE);
            }

            Timber.i("set video, play video");
            // Every call starts the selected stream again; playVideo(String) first stops and
            // removes the earlier view.
            playVideo(videos.get(videoSelectedIndex).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
        }

    }

    /**
     * Shows the selected image in the media panel and hides the video controls. Nothing is drawn
     * when the adapter has no image at videoSelectedIndex.
     */
    private void setImage() {
        Timber.i("show video");
        Data.loadProperties(getActivity());
        String videoTitle = LocalizationManager.getLocalizedValue(getActivity(), "generic.video");
        TextView videoTitleTextView = (TextView) view.findViewById(R.id.node_details_videos_title);
        videoTitleTextView.setText(videoTitle);
        videoTitleTextView.setVisibility(View.GONE);

        // The adapter gets the new image list and is refreshed; when the list has no adapter yet,
        // one is created over mediaVideosImages.
        ListView videosList = (ListView) view.findViewById(R.id.videos_list);
        adapter = (MediaVideosImagesAdapter) videosList.getAdapter();
        if (adapter != null) {
            adapter.setImages(images);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MediaVideosImagesAdapter(getActivity(), mediaVideosImages);
            videosList.setAdapter(adapter);
        }
        if (adapter.getImageByPosition(videoSelectedIndex) != null) {

            View noImages = view.findViewById(R.id.no_videos);
            View imagesContainer = view.findViewById(R.id.video_container);
            View images = view.findViewById(R.id.videos);

            // An image has no stream, so the stream message, the fullscreen button and the loading
            // indicator are hidden.
            view.findViewById(R.id.video_message).setVisibility(View.GONE);
            view.findViewById(R.id.button_fullscreen).setVisibility(View.GONE);
            View loading = view.findViewById(R.id.video_loading);
            loading.setVisibility(View.GONE);

            adapter.setCurrentPosition(videoSelectedIndex);
            noImages.setVisibility(View.GONE);
            imagesContainer.setVisibility(View.VISIBLE);
            images.setVisibility(View.VISIBLE);

            String pictureBase64String = adapter.getImageByPosition(videoSelectedIndex).getBase64String();
            drawImage(pictureBase64String);
        }
    }

    /**
     * Resumes the existing stream, or starts the first video when no stream view exists yet;
     * pausing keeps the view. Before the view is inflated the call is ignored, and the stored flag
     * is not updated either.
     */
    public void playVideo(boolean playVideo) {
        Timber.i("play video: " + playVideo + " view: " + view + " videoView: " + videoView);
        if (view != null) { // if is not null the main video holder has been inflated
            if(playVideo) {
                if(videoView != null) {
                    Timber.i("resume video");
                    videoView.resumePlayback();
                } else {
                    playFirstVideo();
                }
            } else {
                Timber.i("pause video");
                if(videoView != null) {
                    videoView.pausePlayback();
                }
            }
            this.playVideo = playVideo;
        }
    }

    /**
     * Replaces the video list and passes it to VideoStream.orderVideoStreamingList, then appends
     * one media row per video before setVideo refreshes the panel. Calling it twice appends the
     * rows twice.
     */
    public void updateVideos(List<VideoStream> videos) {
        Timber.i("update videos");
        this.videos = videos;
        VideoStream.orderVideoStreamingList(this.videos);

        for (int i = 0; i < videos.size(); i++) {
            MediaVideosImages mvi = new MediaVideosImages();
            mvi.setVideo(videos.get(i));
            mediaVideosImages.add(mvi);
        }

        setVideo();
    }

    /**
     * Replaces the image list, appends one media row per image and refreshes the panel through
     * setImage. As with videos, repeated calls append again.
     */
    public void updateImages(List<ActualImage> images) {
        Timber.i("update images");
        this.images = images;
        for(int i=0; i<images.size(); i++) {
            MediaVideosImages mvi = new MediaVideosImages();
            mvi.setActualImage(images.get(i));
            mediaVideosImages.add(mvi);
        }

        setImage();
    }

    /**
     * Highlights the selected row among the visible children. Absolute position i maps to child
     * index i - (firstVisible - headers): with first visible 5, no headers and index 7, child 2
     * turns gray and the other visible rows turn transparent.
     */
    private void setItemColor(ListView listView, int index) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int headerviews = listView.getHeaderViewsCount(); //acutal header views count
        int index_relative_visible = firstVisiblePosition - headerviews;

        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            View v = listView.getChildAt(i - index_relative_visible);
            if (v != null) {
                if (i == index) {
                    v.setBackgroundColor(Color.GRAY);
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Starts the first video and labels the overlay with its id; with an empty list it does
     * nothing.
     */
    private void playFirstVideo() {
        Timber.i("play first video");
        if (!videos.isEmpty()) {
            Timber.i("video url: %s", videos.get(0).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
            View container = view.findViewById(R.id.video_container);
            View overlayContainer = container.findViewById(R.id.overlay_container);
            TextView videoName = (TextView)overlayContainer.findViewById(R.id.video_name);
            videoName.setText("Video " + videos.get(0).id);
            playVideo(videos.get(0).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
        }
    }

    /**
     * Replaces the media content with a new MJPEG stream. It stops and removes the earlier stream
     * view and any drawn image, builds a new MjpegView with the listener below, adds it, brings
     * the overlay to the front and sets the source.
     */
    private void playVideo(String videoUrl) {
        videoView = (MjpegView) view.findViewById(R.id.video);
        ImageView testImage = (ImageView) view.findViewById(R.id.image);

        if (videoView != null) {
            videoView.stopPlayback();
            RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
            videoContainer.removeView(videoView);
        }
        if (testImage != null) {
            RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
            videoContainer.removeView(testImage);
        }

        // The stream callbacks can arrive off the UI thread, so each one posts its view changes
        // with runOnUiThread. Exceptions, such as a fragment with no activity, are only logged.
        MjpegView.Listener listener = new MjpegView.Listener() {
            @Override
            public void showMessage(final String message) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoView.pausePlayback();
                            TextView videoMessage = (TextView) view.findViewById(R.id.video_message);
                            videoMessage.setText(message);
                            videoMessage.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.button_fullscreen).setVisibility(View.GONE);
                            videoView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }

            @Override
            public void hideMessage() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.video_message).setVisibility(View.GONE);
                            view.findViewById(R.id.button_fullscreen).setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.resumePlayback();
                        }
                    });
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }

            @Override
            public void showLoading(final boolean show) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View loading = view.findViewById(R.id.video_loading);
                            if (show) {
                                Timber.i("show loading");
                                view.findViewById(R.id.video_details).setVisibility(View.GONE);
                                AsyncTaskUtils.showLoading(loading);
                            } else {
                                Timber.i("hide loading");
                                AsyncTaskUtils.hideLoading(loading);
                                view.findViewById(R.id.video_details).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }

            @Override
            public boolean isLoadingShowing() {
                View loading = view.findViewById(R.id.video_loading);
                return (loading.getVisibility() == View.VISIBLE);
            }

            @Override
            public void showBackground(boolean isBackground) {
                
            }
        };

        // The new view takes the id R.id.video, so the next playVideo or drawImage call finds and
        // removes it.
        videoView = new MjpegView(getActivity(), listener);
        videoView.setId(R.id.video);
        videoView.setOverlayBackgroundColor(getActivity().getResources().getColor(R.color.occupancy_container));
        RelativeLayout.LayoutParams paramsGridLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsGridLayout.setMargins(1, 1, 1, 1);
        videoView.setLayoutParams(paramsGridLayout);
        RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
        videoContainer.addView(videoView);

        Timber.i("video container: %s", view.findViewById(R.id.video_container));
        RelativeLayout videoC = (RelativeLayout) view.findViewById(R.id.video_container);
        View overlayContainer = videoC.findViewById(R.id.overlay_container);
        // The overlay with the video name and fullscreen button was in the container first;
        // bringing it to the front keeps it above the stream that was just added.
        overlayContainer.bringToFront();
        Timber.i("video: %s", videoUrl);
        videoView.setSource(videoUrl);
    }

    /**
     * Shows a Base64 image in place of the stream. It removes the stream view and any earlier
     * image, decodes the string into a bitmap and adds it with id R.id.image so the next call can
     * find and remove it, then hides the video details overlay.
     */
    private void drawImage(String imageBase64String) {
        videoView = (MjpegView) view.findViewById(R.id.video);

        if (videoView != null) {
            RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
            videoContainer.removeView(videoView);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (imageView != null) {
            RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
            videoContainer.removeView(imageView);
        }


        ImageView testImage = new ImageView(getContext());
        RelativeLayout.LayoutParams paramsGridLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsGridLayout.setMargins(1, 1, 1, 1);
        testImage.setLayoutParams(paramsGridLayout);
        testImage.setId(R.id.image);

        // Base64.decode throws IllegalArgumentException on bad input; decodeByteArray returns null
        // for bytes it cannot decode, which leaves the image view empty.
        byte[] decodedString = Base64.decode(imageBase64String, Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        testImage.setImageBitmap(b);
        RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
        videoContainer.addView(testImage);

        View detalsVideo = view.findViewById(R.id.video_details);
        detalsVideo.setVisibility(View.GONE);

    }

    /**
     * Counters for the node, built by OccupancyUtils; setCounters and updateCounters both read
     * them from here.
     */
    List<Counter> getCounters() {
        return OccupancyUtils.getCounters(node, getActivity());
    }

    /**
     * Hides the counter pager and adds a status grid for the node, sized to the given width.
     */
    private void setDeviceIcon(int width) {
        showCounters(false);
        ViewGroup deviceStatus = (ViewGroup)view.findViewById(R.id.node_details_device_status);
        deviceStatus.addView(new StatusViewGrid(getActivity(), node, width, true));
    }

    /**
     * true shows the counter container, hides the device status view and sets the container's
     * background; false does the reverse.
     */
    @SuppressLint("NewApi")
    private void showCounters(boolean show) {
        View deviceStatuContainer = view.findViewById(R.id.node_details_counters_container);
        View deviceStatus = view.findViewById(R.id.node_details_device_status);
        View counters = view.findViewById(R.id.node_details_counters_layout);
        if (show) {
            deviceStatus.setVisibility(View.GONE);
            deviceStatuContainer.setVisibility(View.VISIBLE);
            counters.setBackgroundResource(R.drawable.occupancy_container);
        } else {
            deviceStatus.setVisibility(View.VISIBLE);
            deviceStatuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the counter pager. With no counters it shows a localized message and hides the pager
     * and the "show all" button. Otherwise it sets the adapter, makes the button open a dialog
     * with all counters, and prepares the rotation runnable when there are two or more counters.
     */
    private void setCounters() {
        showCounters(true);

        final List<Counter> counters = getCounters();

        final MyViewPager viewPager = (MyViewPager) view.findViewById(R.id.node_details_counters);
        TextView counterTitle = (TextView) view.findViewById(R.id.no_counters_available);
        View showAllCounters = view.findViewById(R.id.btn_show_all_counters);

        if (counters.isEmpty()) {
            counterTitle.setVisibility(View.VISIBLE);
            String noCountersString = getActivity().getResources().getResourceName(R.string.counter_no_counters);
            counterTitle.setText(LocalizationManager.getLocalizedValue(getActivity(), noCountersString));

            viewPager.setVisibility(View.GONE);
            showAllCounters.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            showAllCounters.setVisibility(View.VISIBLE);
            showAllCounters.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllCountersDialog dialog = new AllCountersDialog(v.getContext(), node);
                    dialog.show();
                }
            });


            final NodeDetailsCounterAdapter adapter = new NodeDetailsCounterAdapter(counters, view.getContext(), node, showAllCounters);
            viewPager.setAdapter(adapter);
            // Returning true consumes every touch, so the user cannot swipe; the pager only moves
            // through the rotation.
            viewPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // The runnable is only created here. onResume posts it first, and after that it posts
            // itself again every 4000 ms. With 3 pages it shows pages 1 and 2, then jumps back to
            // 0 without animation and moves on to 1.
            if(counters.size() > 1) {//if more than 1 counter we can animate the view else no need for an animation.
                handler = new Handler();
                animateViewPager = new Runnable() {
                    public void run() {

                        if (nextItem == 0) {
                            viewPager.setCurrentItem(0, false);
                        }
                        nextItem += 1;
                        if (nextItem >= adapter.getCount() - 1) {
                            viewPager.setCurrentItem(nextItem, true);
                            nextItem = 0;
                        } else {
                            viewPager.setCurrentItem(nextItem, true);
                        }

                        postDelay(ANIM_VIEWPAGER_DELAY);
                    }
                };
            }
        }
    }

    /**
     * Does nothing until setCounters has created the runnable. The handler is set in the same
     * branch, so a non-null runnable always comes with a handler.
     */
    private void postDelay(long delay) {
        if (animateViewPager != null) {
            handler.postDelayed(animateViewPager, delay);
        }
    }

    /**
     * Stops the counter rotation and the stream while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(animateViewPager);
        }

        Timber.i("on pause");
        if(view != null && videoView != null) {
            //stop mpegview if it exists
            videoView.stopPlayback();
        }
    }

    /**
     * Restarts the rotation after 4 s and, when a stream view exists, rebuilds the stream of the
     * selected video. Any exception, such as a selection past the end of the list, is logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        postDelay(ANIM_VIEWPAGER_DELAY);

        Timber.i("on resume");
        if(view != null && videoView != null) {
            try {
                playVideo(videos.get(videoSelectedIndex).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Stops the stream before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        Timber.i("on destroy");
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Must be called before the first layout pass; setSize and every fill method read the node.
     */
    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    /**
     * Only replaces the list; unlike updateVideos it neither builds media rows nor refreshes the
     * panel.
     */
    public void setVideos(List<VideoStream> videos) {
        this.videos = videos;
    }

    /**
     * Refreshes only the pager path. Nodes with a device, and device groups, use the status grid,
     * which is not updated here.
     */
    public void updateCounters() {
        // Reuses the adapter that setCounters put on the pager, so it relies on setCounters having
        // run for this view.
        if(hasOccupancyData() && node.getDevice() == null && !node.getDeviceGroup()) {
            Timber.i("update counter node general fragment");
            final List<Counter> counters = getCounters();
            MyViewPager viewPager = (MyViewPager) view.findViewById(R.id.node_details_counters);
            NodeDetailsCounterAdapter adapter = (NodeDetailsCounterAdapter)viewPager.getAdapter();
            adapter.setCounters(counters);
            adapter.notifyDataSetChanged();
        }

        return;
    }

    /**
     * The layout id and status are read back in onCreateView, the node in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("layoutId", m_layoutId);
        savedInstanceState.putSerializable(NODE, node);
        savedInstanceState.putString(STATUS, status);
        savedInstanceState.putBoolean(PLAY_VIDEO, playVideo);
        savedInstanceState.putInt(EXTRA_VIDEO_SELECTED_INDEX, videoSelectedIndex);
    }

    /**
     * Rebuilds the info panel only for the "status_update" value, and only in layouts that include
     * a status panel.
     */
    public void setInfo(String status) {
        if(!hasStatusData()) {
            return;
        }

        if(status.equals("status_update")) {
            setInfo();
        }
    }

    /**
     * Applies a connection status string. "status_update" is only stored. Any other value replaces
     * the status view, adds the connection view when it is missing, shows or stops the loading
     * animation, enables or disables the retry button and sets the localized text. If anything
     * throws, the error is logged and the stored status is not updated.
     */
    public void setStatus(final String status) {
        try {
            if(!hasStatusData()) {
                return;
            }

            Timber.i("status: %s", status);
            if (!Objects.equals(status, "status_update")) {
                Timber.i("view: %s", view);
                // Any earlier station view is removed so the connection view is visible.
                View oldStatus = view.findViewById(R.id.status_view);
                final RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.node_details_staus);
                if (oldStatus != null) {
                    statusLayout.removeView(oldStatus);
                }

                LinearLayout connectionView = (LinearLayout) view.findViewById(R.id.status_connection_view);
                if (connectionView == null) {
                    addConnectionView();
                }

                final View loadingLayout = view.findViewById(R.id.status_loading);

                final boolean enableButton;
                Button btnConnectionRetry = (Button) view.findViewById(R.id.btn_retry_connection);
                String reconnectString = getActivity().getResources().getResourceName(R.string.node_status_reconnect);
                btnConnectionRetry.setText(LocalizationManager.getLocalizedValue(getActivity(), reconnectString));

                // While the state is a loading state, the retry button is disabled. A one-shot
                // timer fires after STATUS_LOADING_TIMEOUT (60000 ms = 60 s) and shows the status
                // as not available if the connection is still loading and no status came. Each
                // call creates a new Timer.
                if (Utils.showStatusLoading(status)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    AnimationDrawable animat = (AnimationDrawable) loadingLayout.getBackground();
                    Timber.i("show status loading: %s", animat);
                    if (animat != null) {
                        animat.start();
                    }

                    enableButton = false;
                    stopTimer = false;

                    // The task runs on the timer thread and posts its view changes to the UI
                    // thread; it returns early when the fragment no longer has an activity.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                Activity a = getActivity();
                                if (a == null) {
                                    return;
                                }
                                a.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Timber.i("status loading: " + Utils.showStatusLoading(status) + " status: " + status + " ---- " + Utils.showStatusLoading(status));

                                        // This checks the fragment's current status field, not the
                                        // captured value, so a non-loading status or stopTimer
                                        // received during the 60 s keeps the panel as it is.
                                        if (Utils.showStatusLoading(NodeDetailsGeneralFragment.this.status) && !stopTimer) {
                                            // Both the connection view and any station view are
                                            // removed and replaced by a "not available" text with
                                            // id R.id.status_view.
                                            View oldLayout = view.findViewById(R.id.status_connection_view);
                                            if (oldLayout != null) {
                                                statusLayout.removeView(oldLayout);
                                            }
                                            View statusView = view.findViewById(R.id.status_view);
                                            if (statusView != null) {
                                                statusLayout.removeView(statusView);
                                            }

                                            LayoutInflater inflater = LayoutInflater.from(view.getContext());
                                            TextView statusText = (TextView) inflater.inflate(R.layout.generic_textview, null);
                                            String notAvailableString = getActivity().getResources().getResourceName(R.string.node_status_status_not_available);
                                            statusText.setText(LocalizationManager.getLocalizedValue(getActivity(), notAvailableString));

                                            LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                            params.addRule(RelativeLayout.BELOW, R.id.node_details_status_title);
                                            statusText.setLayoutParams(params);
                                            statusText.setId(R.id.status_view);

                                            statusLayout.addView(statusText);
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }

                    };
                    Timer t = new Timer();
                    t.schedule(task, STATUS_LOADING_TIMEOUT);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    AnimationDrawable animat = null;
                    // The animation is looked up on the loading_image child here, not on the
                    // layout's own background as in the loading branch.
                    if (loadingLayout != null && loadingLayout.findViewById(R.id.loading_image) != null) {
                        animat = (AnimationDrawable) loadingLayout.findViewById(R.id.loading_image).getBackground();
                    }
                    if (animat != null) {
                        animat.stop();
                    }
                    enableButton = true;
                }

                // The retry button is clickable with the selector background, or unclickable with
                // a flat grey background.
                if (enableButton) {
                    btnConnectionRetry.setClickable(true);
                    btnConnectionRetry.setBackgroundResource(R.drawable.button_background_selector);
                } else {
                    btnConnectionRetry.setClickable(false);
                    btnConnectionRetry.setBackgroundColor(view.getContext().getResources().getColor(R.color.grey_login_over));
                }

                TextView statusText = (TextView) view.findViewById(R.id.status_text);
                // Key built from STRING_ROOT and the lower-cased status.
                String localizedString = STRING_ROOT + status.toLowerCase();
                Timber.i("resource: %s", localizedString);
                statusText.setText(LocalizationManager.getLocalizedValue(getActivity(), localizedString));
            }

            // Stored for the timeout check, for setStatus() replays and for the saved state.
            this.status = status;
        } catch (Exception ex) {
            Timber.e(ex, "Error setting status");
        }


    }

    public void setOldStatus(String status) {
        this.status = status;
    }

    /**
     * Parses a payment-system event and redraws the station view with it. stopTimer is set so a
     * pending loading timeout leaves the panel alone. The event is stored in msEvents, and the
     * view is rebuilt from the cached station, with a click target that opens the event list. Any
     * exception is printed and the panel is left as it is.
     */
    public void setMsEventType(JSONObject status) {
        stopTimer = true;

        try {
            // Nested objects arrive as quoted strings. Removing the quote before "{" and after "}"
            // and deleting every backslash turns "status":"{\"a\":1}" into "status":{"a":1}, which
            // then parses as a nested object.
            JsonElement element = new JsonParser().parse(status.toString()
                    .replaceAll("\"\\{", "{")
                    .replaceAll("\\}\"", "}")
                    .replaceAll("\\\\", ""));

            Gson gson = new Gson();

            // The type name is read from status.msEventType, and the quotes that toString keeps
            // around a JSON string are stripped.
            MsEventType msEventType = MsEventType.valueFor(((JsonObject) element).getAsJsonObject("status").get("msEventType").toString().replaceAll("\"", ""));

            // An event type not listed here leaves msEventCache at its previous value.
            switch (msEventType) {
                case CREDIT_CARD_PAYMENT:
                    msEventCache = gson.fromJson(element, CreditCardPaymentEvent.class);
                    break;
                case TRANSACTION_DATA:
                    msEventCache = gson.fromJson(element, TransactionDataEvent.class);
                    break;
                case TRACK_DATA:
                    msEventCache = gson.fromJson(element, TrackDataEvent.class);
                    break;
                case PLATE_READ:
                    msEventCache = gson.fromJson(element, PlateReadEvent.class);
                    break;
            }

            // Finds the first entry of the same event class and overwrites it in place; if none
            // matches, the event is appended.
            if (msEvents.size() > 0) {
                int j = 0;
                boolean replace = false;
                for (Object o : msEvents) {
                    if (o instanceof PlateReadEvent && msEventCache instanceof PlateReadEvent) {
                        msEvents.set(j, msEventCache);
                        replace = true;
                        break;
                    } else if (o instanceof TrackDataEvent && msEventCache instanceof TrackDataEvent) {
                        msEvents.set(j, msEventCache);
                        replace = true;
                        break;
                    } else if (o instanceof TransactionDataEvent && msEventCache instanceof TransactionDataEvent) {
                        msEvents.set(j, msEventCache);
                        replace = true;
                        break;
                    } else if (o instanceof CreditCardPaymentEvent && msEventCache instanceof CreditCardPaymentEvent) {
                        msEvents.set(j, msEventCache);
                        replace = true;
                        break;
                    } else j++;
                }
                if (!replace) {
                    msEvents.add(msEventCache);
                }
            } else msEvents.add(msEventCache);

            final RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.node_details_staus);

            // The connection view and any earlier station view are removed before the new view is
            // added.
            View oldStatus = view.findViewById(R.id.status_connection_view);
            if (oldStatus != null) {
                statusLayout.removeView(oldStatus);
            }

            View stat = view.findViewById(R.id.status_view);
            if (stat != null) {
                statusLayout.removeView(stat);
            }

            View statusView = null;

            // All three caches are checked. When more than one is set, the last assignment wins,
            // so exit payment takes precedence over automatic payment, which takes precedence over
            // access.
            if (accessStationCache != null) {//use the cached value if we have it
                Timber.i("device type entry station");
                statusView = ManageNodeStatus.getEntryView(accessStationCache, msEventCache, view.getContext());
            }

            if (exitPaymentStationCache != null) {
                statusView = ManageNodeStatus.getEntryView(exitPaymentStationCache, msEventCache, getActivity());
            } else if (automaticPaymentStationCache != null) {
                statusView = ManageNodeStatus.getEntryView(automaticPaymentStationCache, msEventCache, getActivity());
            }

            if (statusView != null) {
                LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.node_details_status_title);
                statusView.setLayoutParams(params);
                statusView.setId(R.id.status_view);

                // The events square opens a dialog over the shared msEvents list, so it shows the
                // events as they are when clicked.
                statusView.findViewById(R.id.squareMsEvents).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ManageDialog.openMsEventDetailsDialog(msEvents, getActivity());
                    }
                });

                statusLayout.addView(statusView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a station status JSON to the station class chosen by its device type, caches the result
     * and shows its view below the title. The "deviceType" key is removed from the caller's object
     * before Gson maps it. For an unknown device type the old views are removed and nothing is
     * added. Only JSONException is caught here.
     */
    public void setStatus(JSONObject status) {
        stopTimer = true; //once we have status updates ignore the loading timeout.
        try {
            this.deviceType = status.getString("deviceType");
            status.remove("deviceType");

            Gson gson = new Gson();

            Timber.i("device type: %s", deviceType);

            View oldStatus = view.findViewById(R.id.status_connection_view);
            final RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.node_details_staus);
            if (oldStatus != null) {
                statusLayout.removeView(oldStatus);
            }

            View stat = view.findViewById(R.id.status_view);
            if (stat != null) {
                statusLayout.removeView(stat);
            }

            View statusView = null;
            // Entry, exit and access stations share the AccessStation model.
            if (deviceType.equals(DeviceTypeEnum.entry_station.name())
                    || deviceType.equals(DeviceTypeEnum.exit_station.name())
                    || deviceType.equals(DeviceTypeEnum.access_station.name())) {
                Timber.i("device type entry station");
                accessStationCache = gson.fromJson(status.toString(), AccessStation.class);
                statusView = ManageNodeStatus.getEntryView(accessStationCache, msEventCache, view.getContext());
            }
            if(deviceType.equals(DeviceTypeEnum.exit_payment_station.name())) {
                exitPaymentStationCache = gson.fromJson(status.toString(), ExitPaymentStation.class);
                statusView = ManageNodeStatus.getEntryView(exitPaymentStationCache, msEventCache, getActivity());
            } else if (deviceType.equals(DeviceTypeEnum.payment_station.name()) || deviceType.equals(DeviceTypeEnum.payment_station_rcu.name()) || deviceType.equals(DeviceTypeEnum.payment_station_rcu6.name())){
                automaticPaymentStationCache = gson.fromJson(status.toString(), AutomaticPaymentStation.class);
                statusView = ManageNodeStatus.getEntryView(automaticPaymentStationCache, msEventCache, getActivity());
            }

            if(statusView != null) {
                LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.node_details_status_title);
                statusView.setLayoutParams(params);
                statusView.setId(R.id.status_view);

                statusLayout.addView(statusView);
            }
        } catch (JSONException e) {
            Timber.e(e, "error reading status details ");
        }
    }

    /*********************** Internal methods  ********************************************************/
    private boolean hasInfoData() {
        // The combined details layout has every panel. The info and occupancy layout has info and
        // counters; the status and video layout has status and video. Any other layout id fills
        // nothing.
        return (m_layoutId == R.layout.node_details_details || m_layoutId == R.layout.node_details_info_occupancy);
    }

    private boolean hasOccupancyData() {
        return (m_layoutId == R.layout.node_details_details || m_layoutId == R.layout.node_details_info_occupancy);
    }

    private boolean hasStatusData() {
        return (m_layoutId == R.layout.node_details_details || m_layoutId == R.layout.node_details_status_video);
    }

    private boolean hasVideoData() {
        return (m_layoutId == R.layout.node_details_details || m_layoutId == R.layout.node_details_status_video);
    }

    /**
     * Inflates the connection status view below the status title. Its retry button unsubscribes
     * the node from status updates and then subscribes again.
     */
    private void addConnectionView() {
        if(!hasStatusData()) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(getActivity());
        View statusText = li.inflate(R.layout.status_connection_view, null);
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.node_details_status_title);
        statusText.setLayoutParams(params);

        final RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.node_details_staus);
        statusLayout.addView(statusText);

        Button btnConnectionRetry = (Button) statusText.findViewById(R.id.btn_retry_connection);
        btnConnectionRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OccupancyUtils.unsubscribeForStatus(node, view.getContext());
                OccupancyUtils.subscribeForStatus(node, view.getContext());
            }
        });
    }

    /*********************** Getter and setters ********************************************************/
    public String getStatusJson() {
        return statusJson;
    }

    /**
     * Takes effect only if it is set before the first layout pass, where setSize applies it; a
     * later change is not applied until status is set again.
     */
    public void setStatusJson(String statusJson) {
        this.statusJson = statusJson;
    }

    public ParkingTreeNode getNode() {
        return node;
    }
}
