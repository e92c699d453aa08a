/* Stand-in for the SlidingLayer library: a small working replacement written from the app's calls.
 * A FrameLayout that is shown when opened and hidden when closed; with close-on-tap enabled, a tap
 * on the open layer (outside its clickable children) closes it. */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private boolean opened = true;
    private boolean closeOnTapEnabled = true;
    private int stickTo;
    private int notSwipableHeight;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** smoothAnimation is accepted; the stand-in opens at once. */
    public void openLayer(boolean smoothAnimation) {
        opened = true;
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeLayer(boolean smoothAnimation) {
        opened = false;
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    /** The side the layer is attached to (kept; the stand-in does not slide). */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
    }

    public void setCloseOnTapEnabled(boolean closeOnTapEnabled) {
        this.closeOnTapEnabled = closeOnTapEnabled;
    }

    /** Height of the part that does not react to swipes (kept; the stand-in has no swipe). */
    public void setNotSwipableHeight(int notSwipableHeight) {
        this.notSwipableHeight = notSwipableHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closeOnTapEnabled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            closeLayer(true);
        }
        return opened;
    }
}
