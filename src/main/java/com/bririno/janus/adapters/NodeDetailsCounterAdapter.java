package com.bririno.janus.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.CounterViewManager;
import com.faac.jms.R;

import java.util.List;

/**
 * The counters of a node in the node details, one page per counter.
 */
public class NodeDetailsCounterAdapter extends PagerAdapter {

    private final Context context;
    private List<Counter> counters;

    /**
     * node and showAllCounters (the button opening every counter) are the caller's; the pages need
     * only the counters.
     */
    public NodeDetailsCounterAdapter(List<Counter> counters, Context context, ParkingTreeNode node, View showAllCounters) {
        this.counters = counters;
        this.context = context;
    }

    public void setCounters(List<Counter> counters) {
        this.counters = counters;
    }

    @Override
    public int getCount() {
        return counters.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.node_details_counter, container, false);
        new CounterViewManager(context).addView(page, counters.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, since the counters may have changed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
