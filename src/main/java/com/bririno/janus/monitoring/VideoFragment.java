/*
 * Shows one MJPEG camera stream between previous and next arrows, or a message when there are no
 * videos. The fragment arguments choose among a centred "no videos" text, a format-not-supported
 * alert, or an MjpegView, and they also say which arrows to hide. Playback depends on visibility:
 * when the fragment becomes visible to the user, loadVideo runs at once and again one second later
 * through CustomTimerTask. Playback stops when the fragment is hidden, paused or stopped. The
 * timer field holds at most one pending task and is cancelled on hide and on destroy.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.mjpeg.MjpegView;
import com.faac.jms.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class VideoFragment extends Fragment {

	/**
	 * Keys of boolean arguments, each read with a default of false; onCreateView throws if the
	 * fragment has no arguments bundle at all.
	 */
	public static final String HIDE_PREVIOUS_ARROW = "hide_previous_arrow";
	public static final String HIDE_NEXT_ARROW = "hide_next_arrow";
	public static final String NO_VIDEOS = "no_videos";
	public static final String FORMAT_NOT_SUPPORTED = "format_not_supported";

	private MjpegView view;
	private RelativeLayout relativeLayout;
	/**
	 * Stream source handed to MjpegView.setSource, read from the "video" argument; it stays null
	 * in the no-videos case.
	 */
	private String video;
	/**
	 * Holds the pending delayed load, or null when none is scheduled.
	 */
	private Timer timer;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// In this branch no MjpegView is made, so view stays null and loadVideo and stopVideo do
		// nothing.
		if (Objects.requireNonNull(getArguments()).getBoolean(NO_VIDEOS, false)) {

			relativeLayout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(params);

			TextView textView = new TextView(getActivity());
			textView.setTextColor(getResources().getColor(R.color.grey_login));
			textView.setTextSize(22);
			textView.setGravity(Gravity.CENTER);
			Data.loadProperties(getActivity());
			// The lookup key is the full resource name of the string, in the package:string/entry
			// form that getResourceName returns.
			textView.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), Objects.requireNonNull(getActivity()).getResources().getResourceName(R.string.video_no_videos_available)));
			textView.setLayoutParams(params);

			relativeLayout.addView(textView);

		} else {

			video = getArguments().getString("video");

			// Only the sub-view with id parking_video_fragment_layout is kept as the fragment's
			// root; the arrow views are looked up inside it later.
			relativeLayout = (RelativeLayout) inflater.inflate(R.layout.parking_video_fragment, container, false).findViewById(R.id.parking_video_fragment_layout);
			Timber.i("relative layout: %s", relativeLayout);

			// In the unsupported case the alert is shown instead and view stays null, so playback
			// calls have no effect.
			if (!getArguments().getBoolean(FORMAT_NOT_SUPPORTED, false))
				addMjpegView();
			else
				displayAlert();
			hideArrows();

		}

		return relativeLayout;
	}

	private void hideArrows() {
		if (Objects.requireNonNull(getArguments()).getBoolean(HIDE_PREVIOUS_ARROW, false))
			hidePreviousArrow();
		if (getArguments().getBoolean(HIDE_NEXT_ARROW, false))
			hideNextArrow();
	}

	private void addMjpegView() {

		view = new MjpegView(getActivity());
		view.setId(R.id.video);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The video fills the space between the two arrow views, so both ids must exist in the
		// inflated layout; margins are 10 pixels on each side.
		params.addRule(RelativeLayout.LEFT_OF, R.id.parking_next_video);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.parking_previous_video);
		params.setMargins(10, 10, 10, 10);
		view.setLayoutParams(params);

		relativeLayout.addView(view);
	}

	private void displayAlert() {

		// The alert is looked up in the activity's view hierarchy, not in relativeLayout. Its text
		// comes from the loaded properties and falls back to the English default.
		TextView alert = (TextView) Objects.requireNonNull(getActivity()).findViewById(R.id.video_format_not_supported);
		alert.setText(Data.loadProperties(getActivity()).getProperty("video_format_not_supported", "Video format not supported"));
		alert.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {

		super.onPause();
		Timber.i("pause!");
		stopVideo();
	}

	@Override
	public void onStop() {

		super.onStop();
		Timber.i("stop!");
		stopVideo();
	}

	@Override
	public void onResume() {

		super.onResume();
		Timber.i("resume!");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Cancels any pending delayed load so that the timer thread does not outlive the fragment.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void loadVideo() {

		// Failures from setSource are logged and not rethrown, so a bad stream leaves the screen
		// without video instead of crashing.
		try {
			if (view != null)
				view.setSource(video);
		} catch (Exception e) {
			Timber.e(e, "error streaming video");
		}
	}

	private void stopVideo() {

		if (view != null)
			view.stopPlayback();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		Timber.i("fragment visible: %s", isVisibleToUser);
		if (isVisibleToUser) {

			// Replacing an existing timer after cancelling it keeps a single pending task, so
			// quick hide and show cycles do not stack up delayed loads.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// After one second the task loads again, but only if the fragment is still visible to
			// the user.
			timer.schedule(new CustomTimerTask(this), 1000);

			// If this runs before onCreateView has created view, the call does nothing and only
			// the delayed task can start playback.
			loadVideo();

		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			stopVideo();
		}
	}

	/**
	 * Needs relativeLayout from the supported-video branch of onCreateView, where the arrow ids
	 * exist.
	 */
	public void showNextArrow() {
		((ImageView) relativeLayout.findViewById(R.id.parking_next_video)).setVisibility(ImageView.VISIBLE);
	}

	public void showPreviousArrow() {
		((ImageView) relativeLayout.findViewById(R.id.parking_previous_video)).setVisibility(ImageView.VISIBLE);
	}


	private void hideNextArrow() {
		Timber.i("relative layout: %s", relativeLayout);
		((ImageView) relativeLayout.findViewById(R.id.parking_next_video)).setVisibility(ImageView.GONE);
	}

	private void hidePreviousArrow() {
		Timber.i("relative layout: %s", relativeLayout);
		((ImageView) relativeLayout.findViewById(R.id.parking_previous_video)).setVisibility(ImageView.GONE);
	}

	/**
	 * TimerTask runs on the Timer's background thread, so the load is posted to the UI thread. It
	 * does nothing if the fragment is detached by then.
	 */
	class CustomTimerTask extends TimerTask {

		final VideoFragment view;

		/**
		 * Keeps the fragment itself so that run can check its activity and visibility.
		 */
		CustomTimerTask(VideoFragment view) {
			this.view = view;
		}

		@Override
		public void run() {

			Activity activity = view.getActivity();
			if (activity == null)
				return;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The visibility is checked again on the UI thread because the fragment may
					// have been hidden during the one-second delay.
					if (view.getUserVisibleHint())
						view.loadVideo();
				}
			});
		}
	}

}
