/*
 * A static helper that fills a parking counter view: it places the pie chart in the graph
 * container, sets localized free and occupied labels and counts, and can thin out the divider
 * lines.
 */
package com.bririno.janus.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.PieChart2;
import com.faac.jms.R;

public class ParkingGraphContainer {
    /**
     * v must contain every id used here. graph must not already have a parent, or addView throws
     * IllegalStateException.
     */
    public static void setupGraphLayout(View v, PieChart2 graph, int occupied, int free, boolean showVerticalLine) {
        RelativeLayout graphlayout = v.findViewById(R.id.graph);
        graphlayout.removeAllViewsInLayout();
        graphlayout.addView(graph);
        TextView tv_free = v.findViewById(R.id.free);
        TextView tv_occupied = v.findViewById(R.id.occupied);


        // Labels are looked up in LocalizationManager by each string resource's full name rather
        // than by its text.
        tv_free.setText(LocalizationManager.getLocalizedValue(v.getContext(), v.getContext().getResources().getResourceName(R.string.counter_free)));
        tv_occupied.setText(LocalizationManager.getLocalizedValue(v.getContext(), v.getContext().getResources().getResourceName(R.string.counter_occupied)));


        TextView tv_occupied_count = v.findViewById(R.id.occupied_count);
        tv_occupied_count.setText(occupied + "");

        TextView tv_free_count = v.findViewById(R.id.free_count);
        // A negative free count shows as 0, so -3 displays "0". The occupied count is shown
        // unchanged.
        if (free < 0) {
            tv_free_count.setText("0");
        } else {
            tv_free_count.setText(free + "");
        }

        // When false, line1 is hidden and line_vertical shrinks to 1 pixel wide with 20-pixel top
        // and bottom margins, rather than being removed.
        if (!showVerticalLine) {
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            View line_vertical = v.findViewById(R.id.line_vertical);
            LinearLayout.LayoutParams vlayoutParams = (LinearLayout.LayoutParams) line_vertical.getLayoutParams();
            vlayoutParams.width = 1;
            vlayoutParams.setMargins(0,20,0,20);
            line_vertical.setLayoutParams(vlayoutParams);
        }
    }

}
