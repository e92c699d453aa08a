package com.bririno.janus.services;

import android.content.Context;
import android.content.Intent;

import com.bririno.janus.LocalizationManager;

/**
 * Class shows how to react when your session is expired. You can copy this implementation in your app.
 */
public class SessionManager implements SessionListener {

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    @Override
    public void onSessionExpired() {
        Intent intent = new Intent();
        // Receivers must register for this exact action string, spelling included. The extra holds
        // the localized session-expired message.
        intent.setAction("com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver");
        intent.putExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired", LocalizationManager.getLocalizedValue(context, "generic.message.session_expired"));
        context.sendBroadcast(intent);
    }
}
