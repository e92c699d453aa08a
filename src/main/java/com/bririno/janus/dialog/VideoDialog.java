/*
 * Shows an action-success message with a set of video streams below it, inside a dialog whose
 * layout comes from GenericDialogContents. A broadcast receiver for the "RESUME_VIDEO" action is
 * registered on construction and resumes the VideoManager's playback; the dismiss listener
 * unregisters it. The message view must be added before the videos, because the video view is laid
 * out below the message view's id.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.monitoring.videostream.VideoManager;
import com.faac.jms.R;

import java.util.List;

public class VideoDialog extends GenericDialogContents {

    private final List<VideoStream> videos;
    private VideoManager videoManager;
    /**
     * The null check is needed because the receiver is registered before setVideos creates the
     * VideoManager.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoManager != null)
                videoManager.resumeVideo();
        }
    };

    public VideoDialog(Activity activity, int layoutResId, List<VideoStream> videos) {
        super(activity, R.style.myDialog, layoutResId);
        this.videos = videos;
        setOwnerActivity(activity);
        // Registered on the dialog's context; the dismiss listener below unregisters on that same
        // context.
        getContext().registerReceiver(this.receiver, new IntentFilter("RESUME_VIDEO"));
        setMargins();
        setMessage();
        setVideos();
        setTitle(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_info)));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getContext().unregisterReceiver(receiver);
                dialog.dismiss();
            }
        });
    }


    private void setMargins() {
        // closeDialog and okDialog come from the superclass. With close gone and given zero
        // weight, ok's weight of 2 takes the whole button row.
        closeDialog.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        int cancelRightMargin = 0;
        layoutParams.rightMargin = cancelRightMargin;
        closeDialog.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams okLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        int okLeftMargin = 0;
        okLayoutParams.leftMargin = okLeftMargin;
        okDialog.setLayoutParams(okLayoutParams);
    }

    private void setMessage() {
        TextViewCustom textView = new TextViewCustom(this.getOwnerActivity());
        String message = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_successfully_executed));
        textView.setText(message);
        // 20dp of padding above and below, converted to pixels for this device.
        int textPaddingTop = (int) Utils.convertDpToPixels(getContext(), 20);
        textView.setPadding(0, textPaddingTop, 0, textPaddingTop);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The BELOW rule in setVideos refers to this id, so the video view is placed under the
        // message.
        textView.setId(com.jalvovan.R.id.message);
        ViewGroup container = findViewById(R.id.container);
        container.addView(textView);
    }

    private void setVideos() {
        videoManager = new VideoManager(this.getOwnerActivity(), videos);
        View videoView = this.videoManager.getView();
        // The video view's own title is hidden; the dialog title set in the constructor shows
        // instead.
        videoView.findViewById(R.id.node_details_videos_title).setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, com.jalvovan.R.id.message);
        ViewGroup container = findViewById(R.id.container);
        container.addView(videoView);
        videoView.setLayoutParams(layoutParams);
        // Runs after the view is attached to the container and given its layout params.
        this.videoManager.setVideos();
    }


}
