package com.bririno.janus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.reporting.ReportingUtils;
import com.faac.jms.R;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * List of Jasper report groups where exactly one position, the selected one, is highlighted.
 */
public class ReportingGroupsAdapter extends BaseAdapter {

    /* gruppi jasper */
    private List<JasperResource> groups;

    /* context */
    final Context context;

    /* gruppo selezionato */
    private int selected = 0;

    public ReportingGroupsAdapter(List<JasperResource> groups, Context context) {

        this.groups = groups;
        this.context = context;

        Timber.i("jasper resources: %s", groups.size());

    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {

        return groups.size();

    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param i Position of the item whose data we want within the adapter's
     *          data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int i) {

        return groups.get(i);

    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param i The position of the item within the adapter's data set whose row id we want.
     * @return Always 0.
     */
    @Override
    public long getItemId(int i) {

        // Every row reports id 0, so rows are identified only by position.
        return 0;

    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout_width and layout_height attributes to the cell. </p>
     *
     * <p>You can as well assign the data set to the adapter when you
     * create it and use this method to only create (if convertView is null) and return views for
     * the data set.</p>
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert this view
     *                    to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Timber.i("create view");

        LayoutInflater mInflater = LayoutInflater.from(context);
        /* recupera jasper resource. in pratica una clase di report. */
        JasperResource jr = (JasperResource) getItem(position);
        /* instanzia il container */
        View container_view = mInflater.inflate(R.layout.reporting_containers, parent, false);
        /* instanzia la view della categoria di report*/
        View report_group = mInflater.inflate(R.layout.reporting_group, null);
        /* recupera la textview */
        TextView report_view = report_group.findViewById(R.id.reporting_group_textview);
        /* recupera la label */
        String label = jr.name;
        /* recupera la descrizione */
        String desc = jr.description;
        // get localized group
        Map<String, String> data = ReportingUtils.getReportKeys("group", jr.name);
        String reportNameLabel = LocalizationManager.getLocalizedValueLocalKey(context, data.get("key"), data.get("localKey"));

        // The localized group name replaces jr.name only when it is non-empty.
        if (reportNameLabel != null && !reportNameLabel.isEmpty()) {
            label = reportNameLabel;
        }

        /* imposta il nome */
        String text = label + "\n" + desc;
        /* set text */
        report_view.setText(text);
        /* icon */
        ImageView icon = report_group.findViewById(R.id.reporting_group_icon);
        icon.setBackgroundResource(R.drawable.financial_big);
        /* color */
        report_view.setTextColor(Color.WHITE);
        /* set sublabel */
        SpannableString span = new SpannableString(report_view.getText());
        // The span starts right after the label, so the newline and the description are drawn at
        // 75% size. For the label "Sales" (5 chars) the span covers index 5 to the end. It must
        // use the same label that was put into the text.
        span.setSpan(new RelativeSizeSpan(0.75f), label.length(), report_view.getText().length(), 0);
        report_view.setText(span, TextView.BufferType.NORMAL);
        // Long descriptions are cut at four lines with an ellipsis.
        report_view.setMaxLines(4);
        report_view.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout back = container_view.findViewById(R.id.resource_container);
        ImageView arrow = container_view.findViewById(R.id.reporting_container_arrow);

        if (selected == position) {
            arrow.setVisibility(View.VISIBLE);
            back.setBackgroundResource(R.color.reporting_container);
        } else {
            // INVISIBLE, not GONE, keeps the arrow's space so the rows stay aligned.
            arrow.setVisibility(View.INVISIBLE);
            back.setBackgroundResource(R.drawable.selector_button_reporting);
        }

        // A new container is inflated on every call, so adding the group view never duplicates it.
        back.addView(report_group);

        return container_view;

    }

    /**
     * Gruppi di reports da renderizzare
     *
     * @return : list dei reports
     */
    public List<JasperResource> getGroups() {

        return this.groups;

    }

    /**
     * Recupera la posizione del gruppo selezionato
     *
     * @return : intero con la posizione del gruppo selezionato
     */
    public int getSelected() {

        return this.selected;
    }

    /**
     * Setta quale sia il gruppo selezionato
     *
     * @param selected: posizione dell gruppo da impostare come selezionato
     */
    public void setSelected(int selected) {

        // This only stores the position. The highlight moves once the adapter is redrawn, for
        // example after notifyDataSetChanged.
        this.selected = selected;

    }
}
