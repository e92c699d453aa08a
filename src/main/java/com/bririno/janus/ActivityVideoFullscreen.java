/*
 * Shows one MJPEG stream fullscreen in landscape, with its name, a loading indicator and a close
 * button, and turns SIP call notifications carried by intents into popups. The URL and name come
 * from intent extras. setContent builds the view tree and wires MjpegView.Listener callbacks that
 * change the UI on the main thread. Closing stops the playback, removes the view and broadcasts
 * "RESUME_VIDEO". While resumed, the activity listens for a toast broadcast. Every touch checks
 * the stored token expiration and offers a logout once it has passed.
 */
package com.bririno.janus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.actions.UserAction;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.mjpeg.MjpegView;
import com.bririno.janus.sip.SipManager;
import com.bririno.janus.toastnotification.ToastNotification;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;

import timber.log.Timber;

public class ActivityVideoFullscreen extends FragmentActivity {

    /**
     * Static, so it is shared by all instances. It is true from onResume until onStop, and other
     * code reads it through isActivityVisible.
     */
    private static boolean activityVisible;

    private RelativeLayout layout;
    private MjpegView mv;
    private String videoUrl, videoName;
    private SipManager sipManager;
    // boolean per non far partire più di un dialog di sessione scaduta
    private boolean dialogNotYetShown = true;

    /**
     * Registered in onResume and unregistered in onPause, so toasts appear only while the activity
     * is in the foreground. It acts only when the boolean extra is true.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag = intent.getBooleanExtra("com.bririno.janus.showToastNotification", false);
            if(flag) {
                // Each broadcast wraps the toast_notification layout in a new ToastNotification.
                ToastNotification toastNotification = new ToastNotification((RelativeLayout) findViewById(R.id.toast_notification));
                toastNotification.showNotification();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ...set landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Get the video URL from the bundle data
        videoUrl = getIntent().getStringExtra("com.bririno.janus.videostream.video_url");
        // Either extra may be null. A null or empty URL skips the video view, and a null name
        // leaves the label empty.
        videoName = getIntent().getStringExtra("com.bririno.janus.videostream.video_name");
        // Inflate the content
        setContent();

        // set layout property if sip
        sipManager = MenuActivity.getSipManager();
        // Comes from a static on MenuActivity and may be null. In that case, SIP notifications are
        // logged but no popup is opened.
        if(sipManager != null) {
            sipManager.setActivity(this);
        }
        //Notification sip
        onNewIntent(getIntent());
    }

    /**
     * Called both from onCreate with the launching intent and by the system for later intents.
     * Only the "com.bririno.janus.sip" extra is acted on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        //Notification sip
        Bundle b = intent.getExtras();
        Timber.i("on new intent, contains datas sip: %s", intent.getStringExtra("com.bririno.janus.sip"));
        if(intent.getStringExtra("com.bririno.janus.sip") != null) {
            String keySip = intent.getStringExtra("com.bririno.janus.sip");
            //Notifica di chiamata in arrivo
            if(keySip.equalsIgnoreCase("com.bririno.janus.sip.incoming_call")) {
                if(sipManager != null) {
                    sipManager.removeDialogFragment();
                    sipManager.openCallPopup(LinphoneManager.getLc().getCurrentCall(), true);
                }
            }
            //Notifica di chiamata persa
            else if(keySip.equalsIgnoreCase("com.bririno.janus.sip.missed_call")) {
                String address = intent.getStringExtra("com.bririno.janus.sip.missed_call.address");
                if(address == null) {
                    // A missing address is replaced with "unknown", so the missed-call popup
                    // always receives a string.
                    address = "unknown";
                }
                if(sipManager != null) {
                    sipManager.removeDialogFragment();
                    sipManager.openMissedCallPopup(address);
                }
            }
            // Removing the extra means that passing the same Intent object through here again does
            // not reopen the popup.
            intent.removeExtra("com.bririno.janus.sip");
            Timber.i(getIntent().getStringExtra("com.bririno.janus.sip"));
        }
        //end notification
    }

    /**
     * Inflates and manages the video fullscreen content view
     */
    private void setContent() {
        // Inflate the video fullscreen container view
        layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_video_fullscreen, null);

        // Try to create and display the MJPEG view
        if(videoUrl != null && !videoUrl.isEmpty()) {
            // The whole MJPEG setup is guarded. If it fails, the layout still shows the name and
            // the close button, but no video.
            try {
                // Create the MJPEG view
                MjpegView.Listener l = new MjpegView.Listener() {
                    @Override
                    public void showMessage(final String message) {
                        // Each listener callback posts its UI changes through runOnUiThread, so
                        // the stream code may call it from any thread.
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pause the playback
                                    mv.pausePlayback();
                                    // Show the message in the view
                                    TextView v = (TextView) layout.findViewById(R.id.video_message);
                                    // showMessage pauses the stream, shows the text and hides the
                                    // close button and the video. hideMessage undoes these steps
                                    // and resumes playback last.
                                    v.setText(message);
                                    v.setVisibility(View.VISIBLE);
                                    // Hide the close video button
                                    layout.findViewById(R.id.button_fullscreen).setVisibility(View.GONE);
                                    // Hide the MJPEG view
                                    mv.setVisibility(View.GONE);
                                }
                            });
                        } catch(Exception e) {
                            Timber.e(e, "error");
                        }
                    }

                    @Override
                    public void hideMessage() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hide the message
                                    layout.findViewById(R.id.video_message).setVisibility(View.GONE);
                                    // Show the close video button
                                    layout.findViewById(R.id.button_fullscreen).setVisibility(View.VISIBLE);
                                    // Show the MJPEG view
                                    mv.setVisibility(View.VISIBLE);
                                    // Resume the playback
                                    mv.resumePlayback();
                                }
                            });
                        } catch(Exception e) {
                            Timber.e(e, "error");
                        }
                    }

                    @Override
                    public void showLoading(final boolean show) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Show/Hide the loading indicator
                                    View loading = layout.findViewById(R.id.video_loading);
                                    // While loading, video_details is hidden. When loading ends,
                                    // the indicator is hidden and the details reappear.
                                    if(show) {
                                        Timber.i("show loading");

                                        layout.findViewById(R.id.video_details).setVisibility(View.GONE);
                                        AsyncTaskUtils.showLoading(loading);
                                    } else {
                                        Timber.i("hide loading");
                                        AsyncTaskUtils.hideLoading(loading);
                                        layout.findViewById(R.id.video_details).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch(Exception e) {
                            Timber.e(e, "error");
                        }
                    }

                    @Override
                    public boolean isLoadingShowing() {
                        View loading = layout.findViewById(R.id.video_loading);
                        // Unlike the other callbacks, this one reads the visibility directly on
                        // the caller's thread.
                        return loading.getVisibility() == View.VISIBLE ? true : false;
                    }

                    @Override
                    public void showBackground(boolean show) {
                    }
                };
                mv = new MjpegView(this, l);
                // The id lets onBackPressed find this view again through findViewById(R.id.video).
                mv.setId(R.id.video);
                mv.setSource(videoUrl);
                // The stream is scaled to the best fit inside the container, with the FPS overlay
                // off.
                mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
                mv.showFps(false);

                // Add it to the video container
                ((ViewGroup) layout.findViewById(R.id.video_container)).addView(mv);
            } catch(Exception e) {
                Timber.e(e, "error");
            }
        }

        // Set the video name
        TextView videoNameTextView = (TextView) layout.findViewById(R.id.video_name);
        // The size is 23 in scaled pixels, so it follows the user's font-size setting.
        videoNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        videoNameTextView.setText(videoName);

        // Set the loading image size
        View loadingImage = layout.findViewById(R.id.loading_image);
        // These values are raw pixels set directly on the existing layout params, so they do not
        // scale with screen density.
        loadingImage.getLayoutParams().height = 150;
        loadingImage.getLayoutParams().width = 150;

        // Bring to the front the overlay container
        layout.findViewById(R.id.overlay_container).bringToFront();

        // Set the video fullscreen button
        ImageButton fullscreenButton = ((ImageButton) layout.findViewById(R.id.button_fullscreen));
        fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_video_close_fullscreen));
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reuses the back path, so both ways of leaving stop the stream
                // and send the resume broadcast.
                onBackPressed();
            }
        });

        // Set the content view
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // layout is null only if setContent did not run. In that case the activity just finishes.
        if(layout != null) {
            // Stop the stream
            MjpegView mv = (MjpegView) layout.findViewById(R.id.video);
            if(mv != null) {
                // Playback is stopped before the view is detached, so the stream is not left
                // running without a view.
                mv.stopPlayback();
                layout.removeView(mv);
            }

            // Send broadcast asking to resume the stream
            Intent intent = new Intent();
            intent.setAction("RESUME_VIDEO");
            // The broadcast is sent even when no video view existed, so listeners of
            // "RESUME_VIDEO" always hear that the fullscreen view closed.
            sendBroadcast(intent);
        }

        // Call superclass
        super.onBackPressed();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bririno.janus.fullscreenActivity.broadcastReceiver");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        // This must stay paired with unregisterReceiver in onPause. Android throws when a receiver
        // that is not registered is unregistered.
        registerReceiver();
        activityVisible = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The flag is cleared in onStop, not in onPause, so a paused but still visible activity
        // counts as visible.
        activityVisible = false;
        super.onStop();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs before dispatch, and the touch is still delivered even when the session
        // has expired.
        checkTokenValidity();
        return super.dispatchTouchEvent(ev);
    }

    private void checkTokenValidity() {
        long now = System.currentTimeMillis();
        // The expiration is in milliseconds since the epoch. When the key is missing,
        // getTokenExpiration returns 0, so any current time counts as expired.
        if(dialogNotYetShown && now >= getTokenExpiration()) {
            final GenericDialog dialog = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(this, "generic.info"), LocalizationManager.getLocalizedValue(this, "generic.message.session_expired"), this);
            dialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogout(ActivityVideoFullscreen.this);
                    dialog.dismiss();
                }
            });
            // Nothing in this class resets this flag, so each activity instance shows the expiry
            // dialog at most once.
            dialogNotYetShown = false; //per non fare partire più di un dialog alla volta
            Timber.i("is expired (currentTimestamp: " + now + "; token expration: " + getTokenExpiration() + ")");
        }
    }

    private long getTokenExpiration() {
        SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
        return pref.getLong("com.bririno.janus.tokenExpiration", 0);
    }

    private void doLogout(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Preferences", MODE_PRIVATE);
        // Host and port are joined as "url:port". For example, "host" and "8080" give "host:8080",
        // and missing preferences give ":".
        String serverAddress = pref.getString("com.bririno.janus.serverUrl", "") + ":" + pref.getString("com.bririno.janus.serverPort", "");
        String user = pref.getString("com.bririno.janus.user", "");
        // The cast needs an Activity context; the only caller passes this activity.
        new UserAction().doLogout(user, serverAddress, (Activity) context);
    }
}
