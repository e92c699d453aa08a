/*
 * Builds the monitoring page for one parking tree node. It inflates a generic container, fills the
 * header with the node name and alarm counters, then adds a sticky-header list of descendant nodes
 * that have videos. From those nodes it gathers one page-wide list of video entries, which
 * updatePage hands to a single ManageVideosUpdating instance to start refreshing.
 * unregisterReceivers walks the same list and broadcasts one intent per video id, so the tile
 * listening on that id drops its receiver. Only the two-argument constructor runs this setup; the
 * one-argument one leaves node and adapter null and the list empty.
 */
package com.bririno.janus.monitoring.videostream;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.VideosStickyListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VideoStreamSinottico;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class VideoStreamingPage extends RelativeLayout {
    /**
     * The node whose subtree the page shows; it is set once by the two-argument constructor.
     */
    private ParkingTreeNode node;

    private VideosStickyListAdapter adapter;

    /**
     * Page-wide video list, filled once by setAllVideoPages and passed to ManageVideosUpdating, so
     * it must be complete before updatePage first runs.
     */
    private final List<VideoStreamSinottico> videoStreamPageVideos = new ArrayList<>();

    private ManageVideosUpdating manageVideoUpdating;

    public VideoStreamingPage(Context context) {
        super(context);
    }

    public VideoStreamingPage(Context context, ParkingTreeNode parkingNode) {
        super(context);
        this.node = parkingNode;
        // init reads node, so the field must be assigned first.
        init();
    }

    private void init() {
        Timber.i("init video streaming page view");
        // requireNonNull throws at once if the inflater service is missing; the layout is attached
        // to this view, so header_title, header and container are found inside it below.
        Objects.requireNonNull((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.generic_container, this, true);
        final TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(node.name);
        OccupancyUtils.setAlarmCounters(this, getContext(), node);

        setVideosTable();
    }

    private void setVideosTable() {
        final StickyListHeadersListView videosTable = new StickyListHeadersListView(getContext());
        final RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final int margin = (int) Utils.convertDpToPixels(getContext(), 5f);
        backgroundParams.setMargins(margin, margin, margin, margin);
        // Places the list under the inflated header; the same params are reused for the
        // empty-state text so it takes the same spot.
        backgroundParams.addRule(RelativeLayout.BELOW, R.id.header);
        videosTable.setBackgroundResource(R.drawable.occupancy_container);
        videosTable.setVerticalScrollBarEnabled(false);
        videosTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        videosTable.setLayoutParams(backgroundParams);
        ((ViewGroup) this.findViewById(R.id.container)).addView(videosTable);
        videosTable.setDrawingListUnderStickyHeader(true);
        videosTable.setAreHeadersSticky(true);

        // These direct results are kept only as ids, which later pick the nodes that show just
        // their own videos.
        List<ParkingTreeNode> nodes = node.getChildrenWithVideos(((MenuActivity) getContext()).getAllNodes());

        List<Long> notShownNodesIds = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            notShownNodesIds.add(nodes.get(i).id);
        }

        // The list is emptied and reused as the collection argument to nodesWithVideos.
        nodes.clear();
        List<ParkingTreeNode> videoNodes = node.nodesWithVideos(node, 3, nodes, ((MenuActivity) getContext()).getAllNodes());
        for (int j = 0; j < videoNodes.size(); j++) {
            ParkingTreeNode childNode = videoNodes.get(j);
            //remove nodes without devices that sit in the top two levels of the tree
            if (childNode.getDevices().isEmpty() && (childNode.getFather() == null || childNode.getFather().getFather() == null)) {
                videoNodes.remove(j);
                // Removing shifts the next node into index j, and stepping back keeps it from
                // being skipped: removing at 0 from [A, B] puts B at 0, and j-- followed by j++
                // revisits 0.
                j--;
            }
        }
        if (videoNodes.isEmpty()) {
            videosTable.setVisibility(View.GONE);
            final TextViewCustom noEvents = new TextViewCustom(getContext());
            noEvents.setTextAppearance(getContext(), R.style.myTextView);
            // The empty message tells "no items" apart from "not yet synced" by the connection
            // flag; the list is hidden in both cases.
            if (MenuActivity.isWebsocketConnected) {
                noEvents.setText(LocalizationManager.getLocalizedValue(getContext(), "generic.no_items"));
            } else {
                noEvents.setText(LocalizationManager.getLocalizedValue(getContext(), "error.not_yet_synced"));
            }
            noEvents.setGravity(Gravity.CENTER);
            noEvents.setLayoutParams(backgroundParams);
            ((ViewGroup) this.findViewById(R.id.container)).addView(noEvents);
        }
        // The adapter is set even when videoNodes is empty, so updateAlarmsCounters has one after
        // init.
        adapter = new VideosStickyListAdapter(getContext(), videoNodes, notShownNodesIds, node);
        videosTable.setAdapter(adapter);
        setAllVideoPages(videoNodes, notShownNodesIds);
        updatePage();
    }

    private void setAllVideoPages(List<ParkingTreeNode> videoNodes, List<Long> notShownNodesIds) {
        List<VideoStreamSinottico> nodeVideos;
        for (ParkingTreeNode currentNode : videoNodes) {
            // Nodes other than the page node and not among the ids collected earlier get
            // getSinotticoVideos; the page node and those listed nodes get only
            // getCurrentNodeSinotticoVideos.
            if (!Objects.equals(currentNode.id, node.id) && !notShownNodesIds.contains(currentNode.id))
                nodeVideos = currentNode.getSinotticoVideos(currentNode, ((MenuActivity) getContext()).getAllNodes());
            else
                nodeVideos = currentNode.getCurrentNodeSinotticoVideos(((MenuActivity) getContext()).getAllNodes());
            for (VideoStreamSinottico currentVideo : nodeVideos) {
                // addVideoStreamSinottico sees the list built so far, and its boolean decides
                // whether this video is appended.
                if (currentVideo.addVideoStreamSinottico(videoStreamPageVideos))
                    videoStreamPageVideos.add(currentVideo);
            }
        }
        Timber.i("all videos page: %s", videoStreamPageVideos.size());
    }

    public void updatePage() {
        if (!videoStreamPageVideos.isEmpty()) {
            // Created once and reused, so repeated calls restart the same updater instead of
            // making new ones; with no videos nothing starts.
            if (manageVideoUpdating == null) {
                manageVideoUpdating = new ManageVideosUpdating(getContext(), videoStreamPageVideos);
            }
            manageVideoUpdating.startUpdate();
        }
    }

    public ParkingTreeNode getNode() {
        return node;
    }

    public void updateAlarmsCounters() {
        OccupancyUtils.setAlarmCounters(this, getContext(), node);
        // Redraws the rows after the header counters change; this needs the adapter made in
        // setVideosTable.
        adapter.notifyDataSetChanged();
    }

    public void unregisterReceivers() {
        for (VideoStreamSinottico video : videoStreamPageVideos) {
            Intent intent = new Intent();
            intent.putExtra("com.bririno.janus.videostream.unregisterReceiver", true);
            // The action is the video id as text, matching the IntentFilter action each
            // VideoStreamingTile registers, and the extra set to true makes that tile unregister.
            intent.setAction(String.valueOf(video.id));
            getContext().sendBroadcast(intent);
        }
    }
}
