/*
 * Shows a grid of counter tiles whose size is worked out from the grid's own measured height once
 * layout has run. onCreateView builds a bare GridView and calls setSizes, which sets padding and
 * registers a global layout listener. That listener picks the landscape or portrait sizing path,
 * and both paths end in setSize, which stores the tile size, sets columns and spacing, and only
 * then attaches the adapter. setCounters must supply the list before the adapter is queried,
 * because the adapter reads the counters field directly and getCount would throw on a null list.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bririno.janus.Utils;
import com.bririno.janus.model.Counter;
import com.bririno.janus.monitoring.CounterViewManager;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class CounterFragment extends Fragment {

    private GridView view;
    private List<Counter> counters;
    /**
     * Tile size in pixels, written by setSize and read by the adapter's getView for every tile;
     * both stay zero until the layout listener has run.
     */
    private int counterHeight = 0;
    private int counterWidth = 0;
    /**
     * Passed through convertDpToPixels in some spacing and size calculations and used directly as
     * a pixel count in others.
     */
    private final static int PADDING = 10;
    private int viewHeight;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new GridView(getActivity());
        setSizes();
        return view;
    }

    private void setSizes() {
        if (Utils.isSmartphone()) {
            int paddingInPixel = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), PADDING);
            view.setPadding(paddingInPixel, 0, paddingInPixel, 0);
        } else {
            view.setPadding(0, 0, PADDING, 0);
        }

        // The measured height is only known after a layout pass, so sizing waits for this callback
        // instead of running in onCreateView.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = view.getMeasuredHeight();
                try {
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLandscapeSize(viewHeight);
                    } else {
                        setPortraitSize(viewHeight);
                    }
                    // Removal is inside the try, so the listener fires once on success; if
                    // anything throws (for example getActivity returning null), the listener stays
                    // registered and retries on the next layout pass.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception ignored) {}
            }
        });
    }

    private void setLandscapeSize(int h) {
        int heightDiff = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()),PADDING);
        // Two rows of tiles fill the height: with h = 1000 and 10 dp converting to 30 px, each
        // tile is (1000 - 30) / 2 = 485 px high.
        int newHeight = (h - heightDiff) / 2;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int widthDiff = PADDING * 3;
        // Two columns share the display width: with size.x = 1920 each tile is (1920 - 30) / 2 =
        // 945 px wide.
        int width = (size.x - widthDiff) / 2;
        setSize(newHeight, width);
    }

    private void setPortraitSize(int h) {
        int newHeight;
        if(Utils.isSmartphone()) {
            int heightDiff = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()),PADDING);
            newHeight = (h - heightDiff) / 2;
        } else {
            // Tablet portrait fits three rows: with h = 1200 the height is (1200 - 30 + 5) / 3 =
            // 391 px, integer division dropping the remainder.
            newHeight = (h - PADDING * 3 + 5) / 3;
        }

        int width;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (Utils.isSmartphone()) {
            int widthDiff = (int) Utils.convertDpToPixels(getActivity(),PADDING);
            // A smartphone uses one full-width column, so only the padding on each side is
            // subtracted.
            width = (size.x - widthDiff * 2);
        } else {
            int widthDiff = PADDING * 2;
            width = (size.x - widthDiff) / 2;
        }
        setSize(newHeight, width);
    }

    private void setSize(int height, int width) {
        counterWidth = width;
        counterHeight = height;
        int columns = Utils.isSmartphone() ? 1 : 2;
        view.setNumColumns(columns);
        view.setHorizontalSpacing((int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()),PADDING));
        view.setVerticalSpacing(Utils.isSmartphone() ? (int) Utils.convertDpToPixels(getActivity(),PADDING) : PADDING);
        // The adapter is set last so that getView already sees non-zero counterWidth and
        // counterHeight.
        view.setAdapter(new CounterAdapter());
        view.setClipToPadding(false);
    }

    public void setCounters(List<Counter> counters) {
        this.counters = counters;
    }

    private class CounterAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return counters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return counters.get(position).id;
        }

        @Override
        public int getCount() {
            // Non-tablet devices show at most two tiles: five counters give a count of 2, one
            // counter gives 1.
            if (Utils.isTablet()) {
                return counters.size();
            } else {
                if (counters.size() > 2) {
                    return 2;
                } else {
                    return counters.size();
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Counter counterObj = counters.get(position);
            RelativeLayout view = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(counterWidth, counterHeight);
            view.setLayoutParams(lp);
            view.setBackgroundResource(R.drawable.occupancy_container);

            @SuppressLint("InflateParams") View counter = LayoutInflater.from(getActivity()).inflate(R.layout.node_details_counter, null);
            CounterViewManager viewManager = new CounterViewManager(getActivity());
            viewManager.addView(counter, counterObj);

            view.addView(counter);
            return view;
        }
    }
}
