/*
 * Fragment that plays an MJPEG stream. onResume schedules a one-shot timer for one second later;
 * its task switches to the UI thread and loadVideo creates the MjpegView once, then points it at
 * the first URL in videos. onPause cancels a pending timer, and stopVideo stops playback.
 */
package com.bririno.janus.monitoring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bririno.janus.mjpeg.AsyncLoadMjpegVideo;
import com.bririno.janus.mjpeg.MjpegView;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MjpegPage extends Fragment {

    /**
     * Not filled in this class; with it empty, videos.get(0) throws and the error is logged.
     */
    private final List<String> videos = new ArrayList<>();
    private RelativeLayout relativeLayout;
    private Timer timer;

    AsyncLoadMjpegVideo asyncTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parking_video_mjpeg, container, false);
        relativeLayout = view.findViewById(R.id.parking_video_layout);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.i("pause!");
        // Cancelling drops a load that has not started yet when the fragment leaves the screen
        // within the one-second delay.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.i("stop!");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("resume!");
        final int delay = 1000;
        // A new Timer is needed on each resume because a cancelled Timer cannot schedule again.
        timer = new Timer();
        TimerTask task = new CustomTimerTask(this);
        timer.schedule(task, delay);
    }

    private void loadVideo() {
        MjpegView mv = relativeLayout.findViewById(R.id.video);
        // Reuses the view found by id, so repeated resumes do not stack extra players.
        if (mv == null) {
            mv = new MjpegView(getActivity());
            mv.setId(R.id.video);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.rows_layout);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.parking_video);
            layoutParams.setMargins(10, 10, 10, 10);
            mv.setLayoutParams(layoutParams);
            relativeLayout.addView(mv);
        }
        try {
            mv.setSource(videos.get(0));
        } catch (Exception e) {
            Timber.e(e, "error streaming video");
        }
    }

    /**
     * Requires onCreateView to have run, since it searches relativeLayout.
     */
    public void stopVideo() {
        MjpegView view = relativeLayout.findViewById(R.id.video);
        if (view != null) {
            view.stopPlayback();
        }
    }

    /**
     * Runs on the Timer's background thread, so UI work is posted to the activity.
     */
    class CustomTimerTask extends TimerTask {

        final MjpegPage view;

        CustomTimerTask(MjpegPage view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Does nothing if the fragment is detached when the delay ends.
            final FragmentActivity activity = view.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the fragment can be removed between
                    // posting and running.
                    if (!view.isAdded()) {
                        return;
                    }
                    view.loadVideo();
                }
            });
        }
    }
}
