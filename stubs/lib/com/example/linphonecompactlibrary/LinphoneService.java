/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. Base class of the app's SIP service: the notification fields and the hooks the app's
 * subclass fills in. Destroying the service destroys the LinphoneManager it started. */
package com.example.linphonecompactlibrary;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import org.linphone.core.LinphoneCall;

public abstract class LinphoneService extends Service {

    protected Notification mNotif;
    protected Notification mIncallNotif;
    protected Notification mMsgNotif;
    protected Notification mCustomNotif;
    protected PendingIntent mNotifContentIntent;
    protected PendingIntent mkeepAlivePendingIntent;
    protected int mMsgNotifCount;
    protected String mNotificationTitle;

    public abstract int getMessageNotifCount();

    public abstract void resetMessageNotifCount();

    public abstract void refreshIncallIcon(LinphoneCall currentCall);

    public abstract void addNotification(Intent onClickIntent, int smallIconResourceID, String contentTitle, String contentText);

    public abstract void removeCustomNotification();

    public abstract void displayMessageNotification(String fromSipUri, String fromName, String message);

    public abstract void removeMessageNotification();

    protected abstract void startForegroundCompat(int id, Notification notification);

    protected abstract void stopForegroundCompat(int id);

    protected abstract void dumpDeviceInformation();

    protected abstract void dumpInstalledLinphoneInformation();

    protected abstract void sendNotification(int id, int messageId);

    protected abstract void notifyWrapper(int id, Notification notification);

    protected abstract void onIncomingReceived();

    /** The stand-in keeps mNotifContentIntent as the service set it; nothing to reset. */
    protected void resetIntentLaunchedOnNotificationClick() {
    }

    @Override
    public void onDestroy() {
        LinphoneManager.destroy();
        super.onDestroy();
    }
}
