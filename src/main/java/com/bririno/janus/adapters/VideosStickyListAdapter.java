/*
 * Fills a sticky list of parking nodes with horizontal strips of video tiles, one strip per node,
 * sized from the screen and opening a fullscreen player on tap. getView picks the node's videos
 * (its own when it is the adapter's father or has a header, otherwise those collected for it from
 * the activity's node tree), sorts them, reuses the recycled row's tiles by position and adds
 * tiles only when videos outnumber them. Surplus tiles are hidden rather than removed, so a
 * recycled row keeps them for later use.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VideoStreamFormatEnum;
import com.bririno.janus.model.VideoStreamSinottico;
import com.bririno.janus.monitoring.videostream.VideoStreamingTile;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class VideosStickyListAdapter extends ParkingDeviceStickyListAdapter {

    /**
     * Divisors of the screen size for tile height and width, fixed in the constructor from device
     * type and the orientation at creation time; a later rotation leaves them unchanged until the
     * adapter is rebuilt.
     */
    private float ITEM_HEIGHT_DIVIDER;
    private float ITEM_WIDTH_DIVIDER;

    public VideosStickyListAdapter(Context mContext, List<ParkingTreeNode> nodes, List<Long> nodesWithHeaders, ParkingTreeNode father) {
        super(mContext, nodes, nodesWithHeaders, father);
        if(Utils.isTablet()) {
            if (mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                ITEM_HEIGHT_DIVIDER = 3.5f;
                ITEM_WIDTH_DIVIDER = 4.5f;
            } else {
                ITEM_HEIGHT_DIVIDER = 6f;
                ITEM_WIDTH_DIVIDER = 2.7f;
            }
        } else {
            // Phone example: a 1080x1920 screen gives tiles 1080/1.5 = 720 px wide and 1920/3.7 =
            // 518 px high after int truncation.
            ITEM_HEIGHT_DIVIDER = 3.7f;
            ITEM_WIDTH_DIVIDER = 1.5f;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        LinearLayout mParkingDevicesContainer;
        View row;
        if (convertView == null) {
            // The divider is made visible only when the row is first inflated; recycled rows keep
            // the state set then.
            row = mInflater.inflate(R.layout.parking_device_scrollview, parent, false);
            View divider = row.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        } else {
            row = convertView;
        }
        mParkingDevicesContainer = row.findViewById(R.id.parking_devices_container);
        Point size = Utils.getScreenDimensions(context);


        TextView tvChildName = row.findViewById(R.id.parking_child_name);
        ParkingTreeNode child = nodes.get(position);
        // The name label is hidden for the father itself and for nodes already shown with a
        // header, and set to child.name otherwise.
        if (nodesWithHeader.contains(child.id) || Objects.equals(child.id, father.id)) {
            tvChildName.setVisibility(View.GONE);
        } else {
            tvChildName.setVisibility(View.VISIBLE);
            tvChildName.setText(child.name);
        }

        List<VideoStreamSinottico> videos;
        if(Objects.equals(child.id, father.id) || nodesWithHeader.contains(child.id)) {
            //manage virtual parking or virtual parking devices with header (with empty name)
            videos = child.getCurrentNodeSinotticoVideos(((MenuActivity) context).getAllNodes());
            VideoStreamSinottico.orderVideoStreamingListSinottico(videos);
        } else {
            videos = child.getSinotticoVideos(child, ((MenuActivity) context).getAllNodes());
            VideoStreamSinottico.orderVideoStreamingListSinottico(videos);
        }

        // && binds tighter than ||, so the block runs when there are videos, or when the child's
        // father differs from the adapter's father. Otherwise all tiles of a recycled row are
        // hidden.
        if (!videos.isEmpty() || child.getFather() != null && !Objects.equals(child.getFather().id, father.id)) {
            int videoCount = 0;
            for (VideoStreamSinottico videoStream : videos) {

                final String videoUrl = videoStream.getVideoStreamFormat(VideoStreamFormatEnum.MJPEG);
                final String videoName = "Video" + videoStream.id;

                View videoTileView;
                // Tile i reuses the container's i-th child when one exists, else a new
                // VideoStreamingTile tagged with the stream id is appended.
                if (videoCount < mParkingDevicesContainer.getChildCount()) {
                    videoTileView = mParkingDevicesContainer.getChildAt(videoCount);
                } else {
                    videoTileView = new VideoStreamingTile(context, "" + videoStream.id);
                    mParkingDevicesContainer.addView(videoTileView);
                }


                videoCount++;

                // Width and height are recomputed per tile from the screen size, with a 5 dp right
                // margin between tiles.
                int width = (int) (size.x / ITEM_WIDTH_DIVIDER);
                int marginRight = (int) Utils.convertDpToPixels(context, 5);
                LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(width, width);
                int height = (int) (size.y / ITEM_HEIGHT_DIVIDER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, marginRight, 0);

                videoTileView.setLayoutParams(params);

                TextViewCustom label = videoTileView.findViewById(R.id.video_stream_label);
                // Park nodes get an empty label and device tiles read "Video " plus the id, while
                // videoName sent to the player has no space, e.g. id 7 gives label Video 7 and
                // name Video7.
                label.setText(getVideoName(videoStream, isPark(child)));

                // Setting a new listener replaces the one a reused tile had, so a tap opens this
                // stream's URL; a null or empty MJPEG URL makes the tap do nothing.
                videoTileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            try {
                                Intent intent = new Intent(context, ActivityVideoFullscreen.class);
                                intent.putExtra("com.bririno.janus.videostream.video_url", videoUrl);
                                intent.putExtra("com.bririno.janus.videostream.video_name", videoName);
                                // NEW_TASK lets startActivity work even from a context that is not
                                // an Activity; any launch failure is only logged.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Timber.e(e, "error playing video");
                            }
                        }
                    }
                });
            }

            for (int i = 0; i < mParkingDevicesContainer.getChildCount(); i++) {
                View currChild = mParkingDevicesContainer.getChildAt(i);
                // Children beyond videos.size() are hidden, e.g. 5 tiles left from an earlier use
                // and 3 videos leave tiles 3 and 4 gone.
                if (i < videos.size()) {
                    currChild.setVisibility(View.VISIBLE);
                } else {
                    currChild.setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < mParkingDevicesContainer.getChildCount(); i++) {
                mParkingDevicesContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
        return row;
    }

    /**
     * Treats the node as a park when its father has no devices, or when the father or its device
     * list is null, which surfaces as the caught NullPointerException.
     */
    private boolean isPark(ParkingTreeNode child) {
        try {
            return child.getFather().getDevices().isEmpty();
        } catch (NullPointerException e) {
            return true;
        }
    }

    private String getVideoName(VideoStreamSinottico v, boolean isPark) {
        if (isPark) {
            return "";
        } else {
            return "Video " + v.id;
        }
    }

}
