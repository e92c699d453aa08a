/*
 * Shows queued messages one at a time in a RelativeLayout banner with fade animations. Callers add
 * ToastNotificationMessage objects to the shared static list and call showNotification. That call
 * takes the first message only while the banner is hidden, fills the banner through
 * setNotification and the icon helpers, and schedules a one-shot Timer. After 3000 ms the timer
 * hides the banner on the UI thread and calls showNotification again, so the list drains one
 * message per cycle. The close button hides the banner early and cancels the pending timer, which
 * also stops that chain until showNotification is next called.
 */
package com.bririno.janus.toastnotification;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ActionPerformedStatus;
import com.bririno.janus.model.MessagePriority;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ToastNotification {
    private static final int NOTIFICATION_BACKGROUND = R.drawable.alarms_toast;

    private final RelativeLayout toastNotification;
    /**
     * Timer of the message now on screen; null until the first message is shown, and read only by
     * the close button.
     */
    private Timer timer;

    /**
     * Static, so every ToastNotification instance reads the same list; showNotification removes
     * from index 0, so messages appended at the end come out first in, first out.
     */
    public static final List<ToastNotificationMessage> toastNotificationCode = new ArrayList<>();

    /**
     * The layout must hold the close button, text view and both icon views looked up by id later;
     * the close button is wired here, so a layout without it fails at construction.
     */
    public ToastNotification(RelativeLayout toastNotification) {
        this.toastNotification = toastNotification;

        // Decode the notification background
        final BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(toastNotification.getContext().getApplicationContext().getResources(), NOTIFICATION_BACKGROUND, options);


        // Consume touches so they don't reach the views behind the notification
        toastNotification.setOnTouchListener(new RelativeLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setCloseButton();
    }

    private void setCloseButton() {
        ImageButton closeAlarm = toastNotification.findViewById(R.id.close_toast_notification);
        closeAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling drops the pending hide-and-next task, so it cannot hide a later
                // message early; queued messages then wait for the next outside call to
                // showNotification.
                toastNotification.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });
    }

    public enum ToastNotificationType {
        NOTIFICATION, ALARM, ACTION
    }


    /**
     * Does nothing when the list is empty or the banner is already showing, so a call made while a
     * message is on screen doesn't interrupt it; unless the banner is closed, that message's timer
     * picks up the rest.
     */
    public void showNotification() {
        Timber.i("toast notification messages: %s", toastNotificationCode.size());
        if (!toastNotificationCode.isEmpty() && toastNotification.getVisibility() == View.GONE) {
            // Show the first notification message to display
            ToastNotificationMessage toastNotificationMessage = toastNotificationCode.remove(0);
            setNotification(toastNotificationMessage);
            final Timer messageTimer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs once on the Timer's own thread; the view work is posted to the UI
                    // thread, and the cast throws ClassCastException unless the layout's context
                    // is an Activity.
                    messageTimer.cancel();
                    ((Activity) toastNotification.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                            alphaAnimation.setInterpolator(new AccelerateInterpolator());
                            // Waiting 1000 ms and then running for 1000 ms means alpha goes from 1
                            // to 0 between 1 s and 2 s after the animation starts.
                            alphaAnimation.setStartOffset(1000);
                            alphaAnimation.setDuration(1000);
                            AnimationSet animationSet = new AnimationSet(false);
                            animationSet.addAnimation(alphaAnimation);
                            toastNotification.setAnimation(animationSet);
                            toastNotification.setVisibility(View.GONE);
                            // With the banner now GONE this call passes the visibility check and
                            // shows the next message; three queued messages start at about 0, 3
                            // and 6 seconds, and the banner hides at about 9.
                            showNotification();
                        }
                    });
                }
            };
            // A new Timer is created for each message and ends itself once its task runs. The field
            // keeps the latest one so the close button can cancel it.
            timer = messageTimer;
            // The delay counts from here, right after the fade-in starts, so the 3000 ms includes
            // the 1000 ms fade-in.
            timer.schedule(timerTask, 3000);
        }
    }

    /**
     * Fills the banner for one message and fades it in; the message text must be non-null because
     * it is trimmed for the lookup.
     */
    private void setNotification(ToastNotificationMessage toastNotificationMessage) {
        // Get textView from layout
        final TextView mText = toastNotification.findViewById(R.id.toast_textview);
        // Get the localized value if it exists
        final String localizememessage = LocalizationManager.getLocalizedValue(mText.getContext(), toastNotificationMessage.message.trim());

        // If no localization value exists, then use the default value.
        if (localizememessage.compareTo("") != 0) {
            mText.setText(localizememessage);
        } else {
            // The fallback shows the untrimmed text, while the lookup used the trimmed one.
            mText.setText(toastNotificationMessage.message);
        }

        // Only the five-argument constructor sets status and menu activity; for other messages
        // status is null, so the first test fails and name is never read. A COMPLETED EVENT_STOP
        // hides the activity's event button, a COMPLETED EVENT_START shows it, and the activity's
        // own flag is set to match.
        if (toastNotificationMessage.status == ActionPerformedStatus.COMPLETED && toastNotificationMessage.name.compareTo(Action.ActionType.EVENT_STOP.name()) == 0 && toastNotificationMessage.menuActivity != null) {
            toastNotificationMessage.menuActivity.findViewById(R.id.event_button).setVisibility(View.GONE);
            toastNotificationMessage.menuActivity.setEventVisibility(false);
        } else if (toastNotificationMessage.status == ActionPerformedStatus.COMPLETED && toastNotificationMessage.name.compareTo(Action.ActionType.EVENT_START.name()) == 0 && toastNotificationMessage.menuActivity != null) {
            toastNotificationMessage.menuActivity.findViewById(R.id.event_button).setVisibility(View.VISIBLE);
            toastNotificationMessage.menuActivity.setEventVisibility(true);
        }

        // Set notification image
        // Show the priority icon only for alarms
        switch (toastNotificationMessage.type) {
            // Default covers NOTIFICATION. The switch needs a non-null type, and each branch sets
            // the shared icon views because they keep the previous message's state.
            default:
                setNormalNotification();
                break;
            case ALARM:
                setAlarmNotification(toastNotificationMessage);
                break;
            case ACTION:
                setActionNotification();
                break;
        }
        // Animation of the notification
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        // Starting this animation and setting VISIBLE together makes the banner appear from fully
        // transparent.
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1000);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        toastNotification.setAnimation(animationSet);
        toastNotification.setVisibility(View.VISIBLE);
        // Moves the banner above its sibling views so it isn't drawn beneath them.
        toastNotification.bringToFront();
        Timber.i("show toast notification");
    }

    /**
     * Hides the priority icon a previous alarm may have left visible, then sets the action image.
     */
    private void setActionNotification() {
        ImageView notificationTypeImageView = toastNotification.findViewById(R.id.notification_type);
        removePriorityImage();
        notificationTypeImageView.setImageResource(R.drawable.actions_toast);
    }

    /**
     * Priority must be set because equals is called on it, and only the three-argument constructor
     * sets it. HIGH maps to red, NORMAL to yellow, and any other priority to green.
     */
    private void setAlarmNotification(ToastNotificationMessage notification) {
        ImageView notificationLevelImageView = toastNotification.findViewById(R.id.notification_priority);
        notificationLevelImageView.setVisibility(View.VISIBLE);

        if (notification.priority.equals(MessagePriority.HIGH)) {
            notificationLevelImageView.setImageResource(R.drawable.icon_alert_red);
        } else if (notification.priority.equals(MessagePriority.NORMAL)) {
            notificationLevelImageView.setImageResource(R.drawable.icon_alert_yellow);
        } else {
            notificationLevelImageView.setImageResource(R.drawable.icon_alert_green);
        }
        ImageView alarmTypeImageView = toastNotification.findViewById(R.id.notification_type);
        alarmTypeImageView.setImageResource(R.drawable.alarms_toast);
    }

    private void setNormalNotification() {
        ImageView notificationTypeImageView = toastNotification.findViewById(R.id.notification_type);
        removePriorityImage();
        notificationTypeImageView.setImageResource(R.drawable.alerts_toast);
    }

    /**
     * GONE rather than INVISIBLE, so the icon takes no space in the layout.
     */
    private void removePriorityImage() {
        ImageView notificationLevelImageView = toastNotification.findViewById(R.id.notification_priority);
        notificationLevelImageView.setVisibility(View.GONE);
    }
}
