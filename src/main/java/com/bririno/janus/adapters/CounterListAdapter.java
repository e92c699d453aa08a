/*
 * Feeds a ComboAdapter picker from a caller-owned counter list, held by reference; each row's
 * position is also its item id, and its name is the counter's label.
 */
package com.bririno.janus.adapters;

import android.app.Activity;

import com.bririno.janus.model.Counter;

import java.util.List;

/**
 * The counters that can be changed, shown by their label.
 */
public class CounterListAdapter extends ComboAdapter {

    private final List<Counter> counters;

    public CounterListAdapter(List<Counter> counters, Activity activity) {
        this.counters = counters;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return counters.size();
    }

    @Override
    public Object getItem(int position) {
        return counters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getName(int position) {
        return Counter.getLabel(counters.get(position));
    }

    /**
     * Uses the selected position from ComboAdapter; a position outside the list makes List.get
     * throw IndexOutOfBoundsException.
     */
    public Counter getSelectedCounter() {
        return counters.get(getSelected());
    }
}
