/* Stand-in for Google Cloud Messaging: a plain stand-in that only lets the app's code run.
 * register returns a registration id derived from the sender id and the app's package; no push
 * message is ever delivered. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.trim().isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return "stand-in-gcm:" + packageName + ":" + senderId.trim();
    }
}
