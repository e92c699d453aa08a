/*
 * Downloads a JPEG snapshot of every video and stores each decoded bitmap in the application
 * context, spreading the list over three worker threads. startUpdate deals the videos round-robin
 * into one slice per thread. Each worker broadcasts a loading flag keyed by the video id before
 * and after every download, then reports to setRefreshed. The refresh flag blocks a new round
 * until all three workers have reported, so startUpdate does nothing while a round is still
 * running.
 */
package com.bririno.janus.monitoring.videostream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.model.VideoStreamFormatEnum;
import com.bririno.janus.model.VideoStreamSinottico;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

class ManageVideosUpdating
{

    /**
     * Number of workers started per round, and also the number of reports setRefreshed waits for
     * before another round may start.
     */
    private static final int THREAD_NUMBER = 3;

    private final Context context;
    private final List<Thread> threads = new ArrayList<>();
    /**
     * True when no round is running; startUpdate clears it and setRefreshed sets it again.
     */
    private boolean refresh = true;
    /**
     * Counts the workers that have finished the current round.
     */
    private int threadRefreshed = 0;
    private List<VideoStreamSinottico> videos;

    public ManageVideosUpdating(Context context, List<VideoStreamSinottico> videos)
    {
        this.context = context;
        this.videos = videos;
    }

    public void startUpdate()
    {
        Timber.i("refresh: %s", refresh);
        if (refresh)
        {
            // Slices are dealt round-robin: with 7 videos, thread 0 gets indices 0, 3, 6, thread 1
            // gets 1, 4 and thread 2 gets 2, 5. With fewer than three videos some slices are
            // empty, but those threads still report, so the round can end.
            for (int j = 0; j < THREAD_NUMBER; j++)
            {
                List<VideoStreamSinottico> videosSlice = new ArrayList<>();
                for (int i = j; i < videos.size(); i += THREAD_NUMBER)
                {
                    videosSlice.add(videos.get(i));
                }
                CustomThread customThread = new CustomThread(videosSlice);
                Thread thread = new Thread(customThread);

                thread.start();
                threads.add(thread);
            }
            refresh = false;
        }
    }

    /**
     * Synchronized so that workers finishing together cannot lose an increment. The count is reset
     * once every worker has reported.
     */
    private synchronized void setRefreshed()
    {
        threadRefreshed++;
        Timber.i("thread refreshed: " + threadRefreshed + " thread number: " + THREAD_NUMBER);
        if (threadRefreshed >= THREAD_NUMBER)
        {
            threadRefreshed = 0;
            refresh = true;
        }
    }

    private class CustomThread implements Runnable
    {
        List<VideoStreamSinottico> videos;

        CustomThread(List<VideoStreamSinottico> videos)
        {
            this.videos = videos;
        }

        @Override
        public void run()
        {
            Timber.i("refresh videos, videos size: %s", videos.size());
            //update the bitmap in the app instance
            for (VideoStreamSinottico video : videos)
            {
                try
                {
                    Intent showLoading = new Intent();
                    showLoading.putExtra("com.bririno.janus.videostream.refresh_show_Loading", true);
                    // The action is the video id as text, so the loading flag reaches only the
                    // receivers that listen for that video.
                    showLoading.setAction("" + video.id);
                    context.sendBroadcast(showLoading);

                    URL url = new URL(video.getVideoStreamFormat(VideoStreamFormatEnum.JPEG));

                    InputStream inputStream = url.openConnection().getInputStream();
                    Bitmap bitmap;
                    try
                    {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally
                    {
                        // Closed in finally so the connection stream is released even when
                        // decoding throws.
                        inputStream.close();
                    }

                    ((ApplicationContext) context.getApplicationContext()).setVideoBitmap(video.id, bitmap);

                    showLoading = new Intent();
                    showLoading.putExtra("com.bririno.janus.videostream.refresh_show_Loading", false);
                    showLoading.setAction("" + video.id);
                    context.sendBroadcast(showLoading);
                } catch (Exception e)
                {
                    // Any failure, such as a bad URL or an I/O error, is logged, and the loading
                    // flag is still cleared so the indicator does not stay on. The loop then goes
                    // on to the next video.
                    Timber.e(e, " error updating images");

                    Intent showLoading = new Intent();
                    showLoading.putExtra("com.bririno.janus.videostream.refresh_show_Loading", false);
                    showLoading.setAction("" + video.id);
                    context.sendBroadcast(showLoading);
                }
            }
            // Called once per worker after its whole slice, even if every download failed.
            setRefreshed();
        }
    }
}
