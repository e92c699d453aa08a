/*
 * Shows the latest snapshot of one video stream, with a loading indicator until an image is
 * present. Each tile registers a receiver on its context whose only filter action is the video id
 * string. Broadcasts for that id tell it to show loading, reload the bitmap from the
 * application-wide cache, or unregister. The constructor registers first and then tries the cache
 * once.
 */
package com.bririno.janus.monitoring.videostream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.faac.jms.R;

import timber.log.Timber;

public class VideoStreamingTile extends RelativeLayout {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("intent received");
            // Sent by VideoStreamingPage.unregisterReceivers; that intent has no loading extra, so
            // after unregistering it still runs the bitmap branch below.
            boolean unregister = intent.getBooleanExtra("com.bririno.janus.videostream.unregisterReceiver", false);
            if (unregister) {
                getContext().unregisterReceiver(receiver);
            }

            boolean showLoading = intent.getBooleanExtra("com.bririno.janus.videostream.refresh_show_Loading", false);
            if (showLoading) {
                AsyncTaskUtils.showLoading(VideoStreamingTile.this.findViewById(R.id.loading));
            } else {
                try {
                    AsyncTaskUtils.hideLoading(VideoStreamingTile.this.findViewById(R.id.loading));
                    // The action is the video id, so parsing it gives the cache key; a non-numeric
                    // action throws and is only logged.
                    long id = Long.parseLong(intent.getAction());
                    Bitmap imageBitmap = ((ApplicationContext)context.getApplicationContext()).getVideoBitmap(id);
                    ImageView imageView = (ImageView) VideoStreamingTile.this.findViewById(R.id.video_image_background);
                    // A null bitmap from the cache clears the image.
                    imageView.setImageBitmap(imageBitmap);
                } catch (Exception e) {
                    Timber.e(e, "error updating video stream bitmaps");
                }
            }
        }
    };

    public VideoStreamingTile(Context context, String videoToDisplay) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.video_stream_screenshot, this);

        // Registering before reading the cache means an update broadcast sent after this point is
        // not missed.
        registerReceiver(videoToDisplay);
        AsyncTaskUtils.showLoading(findViewById(R.id.loading));
        ApplicationContext applicationContext = (ApplicationContext)context.getApplicationContext();
        try {
            // videoToDisplay must be a decimal id; otherwise the parse throws, the error is logged
            // and the loading indicator stays.
            Bitmap videoBitmap = applicationContext.getVideoBitmap(Long.parseLong(videoToDisplay));
            // With no cached bitmap yet, loading stays visible until a broadcast delivers one.
            if (videoBitmap != null) {
                AsyncTaskUtils.hideLoading(findViewById(R.id.loading));
                ImageView imageView = (ImageView) findViewById(R.id.video_image_background);
                imageView.setImageBitmap(videoBitmap);
            }
        } catch (Exception e) {
            Timber.e(e, "error updating video stream bitmaps");
        }
    }

    private void registerReceiver(String videoId) {
        Timber.i("register receiver: %s", videoId);
        LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(videoId);
        // Registered on the context itself, so intents sent with Context.sendBroadcast for this
        // action reach it.
        getContext().registerReceiver(receiver, intentFilter);
    }
}
