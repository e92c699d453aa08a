/*
 * Base activity whose onCreate calls setupActivity, which logs the device kind and locks
 * smartphones to portrait.
 */
package com.bririno.janus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import timber.log.Timber;

@SuppressLint("Registered")
public class JanusActivity extends Activity {

    /**
     * Static, so activities with other base classes can reuse it. The log line uses isTablet,
     * while the orientation lock depends on isSmartphone.
     */
    public static void setupActivity(Activity activity) {
        Timber.i("Working on a %s", Utils.isTablet(activity) ? "tablet." : "smartphone.");
        if (Utils.isSmartphone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(this);
    }
}
