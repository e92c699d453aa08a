/*
 * Sliding-menu fragment activity that applies JanusActivity's device setup right after the base
 * onCreate.
 */
package com.bririno.janus;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

@SuppressLint("Registered")
public class JanusSlidingFragmentActivity extends SlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JanusActivity.setupActivity(this);
    }
}
