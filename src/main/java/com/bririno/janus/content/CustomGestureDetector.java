/*
 * Turns horizontal flings on a node's view into paging through that node's counters. onFling moves
 * node.currentCounter one step forward for a right-to-left swipe, or one step back for a
 * left-to-right swipe, without leaving the list bounds. It then calls ManageCounter.removeCounter
 * with the node so the counter display follows the new index.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ParkingTreeNode;

import timber.log.Timber;

class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * Flings that drift more than this many pixels vertically are not treated as horizontal
     * swipes.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;

    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Minimum horizontal travel in pixels; the horizontal velocity must also exceed
     * SWIPE_THRESHOLD_VELOCITY.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    private final Context context;
    private final ParkingTreeNode node;

    public CustomGestureDetector(Context context, final ParkingTreeNode node) {
        this.context = context;
        this.node = node;
        Timber.i("create custom gesture detector");
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        try {

            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // Advances only while a next counter exists: with 3 counters and index 2, 3 < 3
                // fails and nothing changes.
                if ((node.currentCounter + 1) < node.getCounters().size()) {
                    Timber.i("counters: " + node.getCounters().size() + " current counter: " + node.currentCounter);
                    node.currentCounter = node.currentCounter + 1;
                    Timber.i("new current counter: " + node.currentCounter + " counter label: " + Counter.getLabel(node.getCounters().get(node.currentCounter)));
                    ManageCounter.removeCounter(node, layoutInflater, context);

                }

                Timber.i("swipe left");
                // left to right swipe
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Stops at the first counter, so the index never goes below 0.
                if (node.currentCounter > 0) {
                    Timber.i("counters: " + node.getCounters().size() + " current counter: " + node.currentCounter);
                    node.currentCounter = node.currentCounter - 1;
                    Timber.i("new current counter: " + node.currentCounter + " counter label: " + node.getCounters().get(node.currentCounter).name);
                    ManageCounter.removeCounter(node, layoutInflater, context);

                }


                Timber.i("swipe right");
            }
        } catch (Exception e) {
            // Any failure while handling the fling is logged and swallowed.
            Timber.e(e, "error on fling");
        }

        // Always reports the fling as not consumed, whether or not the counter changed.
        return false;
    }

}
