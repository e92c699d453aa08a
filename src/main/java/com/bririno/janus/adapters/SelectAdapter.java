/*
 * Package-private list adapter that shows report parameter options, one inflated select_item row
 * per option with the option's label in its TextView. The options list is held by reference and
 * read on each getCount, getItem and getView call.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.janus.model.ReportTemplateParameterOption;
import com.bririno.janus.model.ReportTemplateParameterType;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

class SelectAdapter extends BaseAdapter {

    private static final String TAG = "multi_select_values";
    private List<ReportTemplateParameterOption> options;
    private final Context context;

    public SelectAdapter(Context context, ReportTemplateParameterType type, List<ReportTemplateParameterOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        Timber.i("multi select value size: %s", options.size());
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves attaching it to the ListView; requireNonNull turns a missing inflater
        // service into a NullPointerException here.
        View view = Objects.requireNonNull((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_item,
                viewGroup, false);

        TextView tvOption = view.findViewById(R.id.option);
        tvOption.setText(options.get(i).label);

        return view;
    }
}
