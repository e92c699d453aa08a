/*
 * Feeds a list of user notifications into a list view, one freshly inflated row per call. Each row
 * shows the notification content translated through LocalizationManager, its timestamp formatted
 * with a localized date pattern and the notification's own GMT offset, and an icon and text colour
 * chosen by read status. The list is held by reference. setNotifications swaps it without
 * notifying the view, so callers must trigger the redraw themselves.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.model.UserNotification;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NotificationsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up in the
     * rows.
     */
    private List<UserNotification> notifications;

    public NotificationsAdapter(Context context, List<UserNotification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and the recycled view argument is not used. The
        // parent is passed only so layout params resolve; false keeps the row from being attached
        // here.
        View v = Objects.requireNonNull(inflater).inflate(R.layout.notification_item, viewGroup, false);

        TextView content = (TextView) v.findViewById(R.id.notification_list_item);

        UserNotification notification = (UserNotification) getItem(i);
        Timber.i("notification: %s", notification.content);

        // The trimmed content is used as the localization key; content that is no key is shown as
        // it is, as the toast shows it. Null content throws here.
        String localized = LocalizationManager.getLocalizedValue(context, (notification.content).trim());
        content.setText(localized.isEmpty() ? notification.content : localized);

        TextView dateItemView = (TextView) v.findViewById(R.id.notification_date_time_item);
        // The inline date pattern comes from the "date.format.inline" localization key, with the
        // literal pattern passed as its default.
        String dateFormat = LocalizationManager.getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a");
        // Formats with the notification's own GMT offset from getGmt rather than the device zone.
        String localizedDate = Utils.getDateFormatted(dateFormat, notification.timestamp, notification.getGmt(context), context);
        dateItemView.setText(localizedDate);

        ImageView icon = (ImageView) v.findViewById(R.id.notification_icon);

        // A null status counts as read, as does "read" in any letter case. Any other value, such
        // as "new", takes the unread branch.
        if (notification.status == null || notification.status.equalsIgnoreCase("read")) {
            icon.setImageResource(R.drawable.icon_notification_already_read);
        } else {
            // Colours are set only for unread rows. Read rows keep the layout's default colour,
            // which works because every row is a fresh inflation and never carries a previous
            // row's colour.
            content.setTextColor(context.getResources().getColor(R.color.notification));
            dateItemView.setTextColor(context.getResources().getColor(R.color.notification));
            icon.setImageResource(R.drawable.icon_notification_not_read);
        }

        return v;
    }

    /**
     * Replaces the reference only. The adapter does not notify the view of the change.
     */
    public void setNotifications(List<UserNotification> notifications) {
        this.notifications = notifications;
    }

    public List<UserNotification> getNotifications() {
        return notifications;
    }
}
