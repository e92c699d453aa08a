/*
 * Hosts one settings page in a RelativeLayout, layers a hidden half-transparent loading overlay
 * with a centered animation above it, and consumes every touch on the panel itself. Back presses
 * go to the Listener when one is set, otherwise to the Activity.
 */
package com.bririno.janus.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.faac.jms.R;

public class DetailsPanel extends RelativeLayout {
    public Listener listener;
    /**
     * Set only by the four-argument constructor and kept for other code to read.
     */
    public boolean showHistory = false;

    public DetailsPanel(Context context) {
        super(context);
    }

    public DetailsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailsPanel(Context context, boolean showHistory, View view, Listener listener) {
        super(context);
        this.showHistory = showHistory;
        this.listener = listener;

        // add details view to panel
        LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(viewParams);
        // The page is added before the loader, so the loader is drawn on top when made visible.
        addView(view);


        RelativeLayout.LayoutParams loaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout loader = new RelativeLayout(context);
        loader.setLayoutParams(loaderLayoutParams);
        // Alpha 0x80 is 128 of 255, about half-transparent black.
        loader.setBackgroundColor(Color.parseColor("#80000000"));
        loader.setVisibility(View.GONE);
        loader.setId(R.id.panel_loading);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.loader_animation);

        // 150 by 150 is in raw pixels, not dp.
        RelativeLayout.LayoutParams loaderImageViewParams = new RelativeLayout.LayoutParams(150, 150);
        loaderImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(loaderImageViewParams);

        imageView.setId(R.id.loading_image);
        loader.addView(imageView);
        addView(loader);

        // Returning true consumes the touch so it does not reach views behind the panel.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Requires context to be an Activity when no listener is set.
     */
    public void onBackPressed(Context context) {
        if (listener != null) {
            listener.backPressed();
        } else {
            ((Activity) context).onBackPressed();
        }
    }

    public interface Listener {
        void backPressed();

        /**
         * Lets a panel report whether it has unsaved changes.
         */
        boolean isBackButtonActive();
    }
}
