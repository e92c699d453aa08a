/*
 * Builds a node's video panel: a player, an optional list of the node's videos, a fullscreen
 * button and overlay texts. setVideos fills the panel in. With no videos it shows a message;
 * otherwise it wires the list adapter and the click handlers and starts the selected stream
 * through playVideo. playVideo replaces the MjpegView in the container on every call. The listener
 * it passes lets the player drive the overlay, error text and loading indicator, posting view
 * changes onto the UI thread. videoSelectedIndex survives these calls, so setVideos and
 * resumeVideo reopen the video last picked.
 */
package com.bririno.janus.monitoring.videostream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MediaVideosImagesAdapter;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.mjpeg.MjpegView;
import com.bririno.janus.model.MediaVideosImages;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamFormatEnum;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VideoManager {

    private final Activity activity;
    private final View view;
    private final List<VideoStream> videos;
    private MjpegView videoView;
    /**
     * Holds one wrapper per video, in the same order as videos, so a list position is also an
     * index into videos.
     */
    private ArrayList<MediaVideosImages> mediaVideosImages = new ArrayList<>();
    /**
     * Index into videos of the stream shown. List clicks update it, and setVideos and resumeVideo
     * read it.
     */
    private int videoSelectedIndex = 0;

    public VideoManager(Activity activity, List<VideoStream> videos) {
        this.activity = activity;
        this.videos = videos;
        for (int i = 0; i < this.videos.size(); i++)
        {
            MediaVideosImages mediaVideosImage = new MediaVideosImages();
            mediaVideosImage.setVideo(this.videos.get(i));
            mediaVideosImages.add(mediaVideosImage);
        }
        // Inflated without a parent; callers attach it through getView.
        this.view = LayoutInflater.from(activity).inflate(R.layout.node_videos, null);
    }

    public void setVideos() {
        setLoadingDimen();
        final String videoElement = LocalizationManager.getLocalizedValue(activity, "generic.video");
        ((TextView) view.findViewById(R.id.node_details_videos_title)).setText(videoElement);

        final View noVideos = view.findViewById(R.id.no_videos);
        View videoContainer = view.findViewById(R.id.video_container);
        View videos = view.findViewById(R.id.videos);
        // With no videos, only the styled message is shown and both the player and the list are
        // hidden.
        if (this.videos.isEmpty()) {
            noVideos.setBackgroundResource(R.drawable.black_shadow);
            noVideos.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            videos.setVisibility(View.GONE);
            TextView textView = (TextView)noVideos;
            textView.setTextAppearance(activity, R.style.myTextView);
            textView.setTextColor(Color.WHITE);
            textView.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.video_no_videos_available)));
        } else
            {
            ListView videosList = (ListView) view.findViewById(R.id.videos_list);
                // On a repeat call the existing adapter is reused and given the VideoStream list.
                // On the first call it is built from the wrappers.
                MediaVideosImagesAdapter adapter = (MediaVideosImagesAdapter) videosList.getAdapter();
                if (adapter != null)
                {
                    adapter.setVideoUrls(this.videos);
                    adapter.notifyDataSetChanged();
                } else
                {
                    adapter = new MediaVideosImagesAdapter(activity, mediaVideosImages);
                    videosList.setAdapter(adapter);
                }
                // Marks the selected row so the list highlights the video that is playing.
                adapter.setCurrentPosition(videoSelectedIndex);
                noVideos.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videos.setVisibility(View.VISIBLE);
                View videoOverlay = videoContainer.findViewById(R.id.overlay_container);
                ((TextView) videoOverlay.findViewById(R.id.video_name)).setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_video)) + " " + this.videos.get(videoSelectedIndex).id);
                ((ImageButton) videoContainer.findViewById(R.id.button_fullscreen)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        final Intent intent = new Intent(activity, ActivityVideoFullscreen.class);
                        String url;
                        //get the video currently watched
                        String name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_video)) + " ";
                        // With a single video the list is hidden, so that video is read directly.
                        // Otherwise the adapter's current position, set by the item click handler,
                        // chooses the stream.
                        if (VideoManager.this.videos.size() == 1)
                        {
                            url = VideoManager.this.videos.get(0).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG);
                            name += VideoManager.this.videos.get(0).id;
                        } else
                        {
                            final ListView videosList = (ListView) view.findViewById(R.id.videos_list);
                            final MediaVideosImagesAdapter adapter = (MediaVideosImagesAdapter) videosList.getAdapter();
                            url = adapter.getCurrentVideo().getVideoStreamFormat(VideoStreamFormatEnum.MJPEG);
                            name += adapter.getCurrentVideo().id;
                        }
                        intent.putExtra("com.bririno.janus.videostream.video_url", url);
                        intent.putExtra("com.bririno.janus.videostream.video_name", name);
                        // The fullscreen activity is started with FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
                //listener to video list
                if (this.videos.size() > 1)
                {
                    //show list
                    videos.setVisibility(View.VISIBLE);
                    // On a click, the old player is hidden and a plain overlay background is set
                    // until the new stream reports. The position is then stored in both the
                    // adapter and videoSelectedIndex, and the name label is changed. Only after
                    // that does the new stream start.
                    videosList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            VideoManager.this.view.findViewById(R.id.overlay_container).setBackgroundResource(R.color.occupancy_container);
                            videoView.setVisibility(View.GONE);
                            final MediaVideosImagesAdapter copyAdapter = (MediaVideosImagesAdapter) parent.getAdapter();

                            //save the current position in the adapter
                            copyAdapter.setCurrentPosition(position);
                            copyAdapter.notifyDataSetChanged();
                            videoSelectedIndex = position;

                            // The adapter's items are cast to VideoStream here, so the adapter
                            // must return VideoStream objects.
                            final VideoStream video = (VideoStream) parent.getItemAtPosition(position);
                            ((TextView) VideoManager.this.view.findViewById(R.id.video_name)).setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_video)) + " " + video.id);
                            playVideo(video.getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
                        }
                    });
                } else
                    {
                    videos.setVisibility(View.GONE);
                }
                // Every call to setVideos restarts the selected stream from scratch.
                playVideo(this.videos.get(videoSelectedIndex).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
        }
    }

    private void setLoadingDimen() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.video_loading).getLayoutParams();
        // Both sides get the pixel size for 50 dp. The params object is changed in place, so the
        // change applies at the next layout pass.
        params.height = params.width = (int) Utils.convertDpToPixels(activity, 50.0F);
    }

    @SuppressLint("NewApi")
    private void playVideo(final String videoUrl)
    {
        // After the first call this finds the player added last time, because the new player gets
        // the same id. That player is stopped and removed before a replacement is made.
        videoView = (MjpegView) view.findViewById(R.id.video);

        if (videoView != null)
        {
            videoView.stopPlayback();
            ((RelativeLayout) view.findViewById(R.id.video_container)).removeView(videoView);
        }
        // The player may call these methods from its own threads. Each one that changes views
        // posts the change with runOnUiThread; isLoadingShowing only reads a visibility.
        MjpegView.Listener listener = new MjpegView.Listener()
        {
            @Override
            public void showMessage(final String message)
            {
                try
                {//run on ui thread

                    activity.runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            // When an error is shown, playback is paused, the text is brought to
                            // the front, and both the fullscreen button and the player are hidden.
                            view.findViewById(R.id.overlay_container).setBackground(activity.getDrawable(R.drawable.shadow_dark_to_light));
                            videoView.pausePlayback();
                            final TextView videoError = (TextView) view.findViewById(R.id.video_message);
                            videoError.setText(message);
                            videoError.setVisibility(View.VISIBLE);
                            videoError.bringToFront();
                            view.findViewById(R.id.button_fullscreen).setVisibility(View.GONE);
                            videoView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e)
                {
                    Timber.e(e);
                }

            }

            @Override
            public void hideMessage()
            {
                try
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reverses showMessage: hides the text, shows the player and resumes
                            // it, and shows the details and the fullscreen button again.
                            view.findViewById(R.id.video_message).setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.resumePlayback();
                            view.findViewById(R.id.video_details).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.button_fullscreen).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.overlay_container).setBackground(activity.getDrawable(R.drawable.shadow_dark_to_light));
                        }
                    });
                } catch (Exception e)
                {
                    Timber.e(e);
                }
            }

            @Override
            public void showLoading(final boolean show)
            {
                try
                {//run on ui thread
                    activity.runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            View loading = view.findViewById(R.id.video_loading);
                            if (show)
                            {
                                Timber.i("show loading");
                                view.findViewById(R.id.video_details).setVisibility(View.GONE);
                                AsyncTaskUtils.showLoading(loading);
                            } else
                            {
                                Timber.i("hide loading");
                                AsyncTaskUtils.hideLoading(loading);
                                view.findViewById(R.id.video_details).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e)
                {
                    Timber.e(e);
                }

            }

            @Override
            public boolean isLoadingShowing()
            {
                // Reads the visibility directly instead of posting to the UI thread.
                return view.findViewById(R.id.video_loading).getVisibility() == View.VISIBLE;
            }

            @Override
            public void showBackground(final boolean show)
            {
                activity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        // Uses a solid colour while a background is requested or no player exists.
                        // Otherwise it sets the gradient and brings the player and then the
                        // overlay to the front, so the overlay stays above the picture.
                        if (show || videoView == null)
                        {
                            view.findViewById(R.id.overlay_container).setBackgroundColor(activity.getResources().getColor(R.color.occupancy_container));
                        } else
                        {
                            view.findViewById(R.id.overlay_container).setBackground(activity.getDrawable(R.drawable.shadow_dark_to_light));
                            videoView.bringToFront();
                            view.findViewById(R.id.overlay_container).bringToFront();
                        }
                    }
                });

            }
        };

        videoView = new MjpegView(activity, listener);
        // Reusing R.id.video lets the next playVideo call find this player and remove it.
        videoView.setId(R.id.video);
        videoView.setOverlayBackgroundColor(activity.getResources().getColor(R.color.occupancy_container));
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A one-pixel margin on every side of the player.
        relParams.setMargins(1, 1, 1, 1);
        videoView.setLayoutParams(relParams);
        ((RelativeLayout) view.findViewById(R.id.video_container)).addView(videoView);
        Timber.i("video container: %s", view.findViewById(R.id.video_container));
        // addView puts the new player on top, so the overlay is raised again to stay visible over
        // it.
        view.findViewById(R.id.video_container).findViewById(R.id.overlay_container).bringToFront();
        Timber.i("video: %s", videoUrl);
        videoView.setSource(videoUrl);
        videoView.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return view;
    }

    /**
     * Only acts once a player has been created, that is after setVideos ran with at least one
     * video. It then builds a fresh player for the selected stream.
     */
    public void resumeVideo() {
        if (videoView != null) {
            playVideo(videos.get(videoSelectedIndex).getVideoStreamFormat(VideoStreamFormatEnum.MJPEG));
        }
    }
}
