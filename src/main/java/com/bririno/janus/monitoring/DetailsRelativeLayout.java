/*
 * Builds the parking details view: it inflates the layout, fills an info block with key and value
 * rows, and shows either a counters pager or a localized "no counters" message. The constructor
 * does all the work in order: it inflates, finds the inner layout, then runs setInfo and
 * setCounters. Both of those methods depend on relativeLayout already being set. Callers take the
 * finished view through getView or getRelativeLayout.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Details view holding the info list and the counters pager
 */
class DetailsRelativeLayout implements Serializable {

    private final Context context;
    private Map<String, String> info;
    private List<Counter> counters;
    /**
     * The inflated root, while relativeLayout is the child inside it that both setup methods
     * search.
     */
    final RelativeLayout view;
    private int textViewId = 0;
    private final RelativeLayout relativeLayout;
    FragmentManager fragmentManager;

    public void setNode(ParkingTreeNode parkingTreeNode) {
    }

    public DetailsRelativeLayout(Context context, Map<String, String> info, LayoutInflater inflater, List<Counter> counters) {
        this.context = context;
        this.info = info;
        this.counters = counters;
        // Inflated with no parent and not attached, so the caller must add view to a container.
        this.view = (RelativeLayout) inflater.inflate(R.layout.parking_details, null, false);
        this.relativeLayout = (RelativeLayout) view.findViewById(R.id.parking_details_layout);
        setInfo();
        setCounters();
    }

    /**
     * Each map entry adds its key to the left column and its value to the right column, so the
     * rows line up by index. The order follows the map's iteration order, and a null value is
     * shown as "-".
     */
    private void setInfo() {
        //reading info map data and setting up the info ll in the details view
        Iterator it = info.entrySet().iterator();
        LinearLayout my_info_container = (LinearLayout) this.relativeLayout.findViewById(R.id.parking_info_container);
        LinearLayout my_info = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.parking_info, null);
        LinearLayout left = (LinearLayout) my_info.findViewById(R.id.parking_info_titles);
        LinearLayout right = (LinearLayout) my_info.findViewById(R.id.parking_info_text);
        //filling the information (not counters) view
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            LinearLayout ll = new LinearLayout(this.context);
            ll.setId(textViewId);
            ll.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // The key is grey, right-aligned toward the value column and limited to one line.
            CustomTextView t = new CustomTextView(this.context, pair.getKey().toString(), R.color.grey_login, false, 1);
            left.addView(t);
            String value = "-";
            if (pair.getValue() != null)
                value = pair.getValue().toString();
            t = new CustomTextView(this.context, value, R.color.grey_read, true, 1);
            right.addView(t);
            this.textViewId++;
        }
        // The filled info block is attached once, after all rows are added.
        my_info_container.addView(my_info);
    }


    private void setCounters() {
        //add the viewpager only if the list of counters is > 0 and populate it
        ViewPager counterContainer = (ViewPager) this.relativeLayout.findViewById(R.id.parking_counters);
        TextView noCountersText = (TextView) this.relativeLayout.findViewById(R.id.no_counter_textview);
        // An empty list hides the pager and shows the message instead, because a pager with no
        // pages would show nothing.
        if (counters.size() > 0) {
            //setting up the viewPager
            counterContainer.setAdapter(new CounterViewPagerAdapter(counters));
            counterContainer.setVisibility(View.VISIBLE);
            noCountersText.setVisibility(View.GONE);
        } else {
            // Runs only on the empty branch, just before the localized message lookup.
            Data.loadProperties(this.context);
            counterContainer.setVisibility(View.GONE);
            noCountersText.setVisibility(View.VISIBLE);
            noCountersText.setText(LocalizationManager.getLocalizedValue(this.context, this.context.getResources().getResourceName(R.string.counter_no_counters)));
        }
    }


    //getters for the container and view
    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public RelativeLayout getView() {
        return view;
    }

}
