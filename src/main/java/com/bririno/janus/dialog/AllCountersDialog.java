/*
 * Shows a dialog listing the counters of one parking node, one line per counter with its name, the
 * current value in red, and either the limit or a localized unbounded marker. The constructor
 * stores the node and, when given an Activity, makes it the owner, then init sets the title, sets
 * minimum sizes, fills the list and keeps only a close button. The owner must be set before init
 * runs, because the sizing, the counter loading and the row inflation all read getOwnerActivity().
 */
package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.List;

public class AllCountersDialog extends Dialog {

    /**
     * The node whose name heads the title and whose counters are listed.
     */
    private final ParkingTreeNode node;

    public AllCountersDialog(Context context, ParkingTreeNode node) {
        super(context, R.style.myDialog);
        this.node = node;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        init();
    }

    private void init() {
        setContentView(R.layout.all_counters_dialog);
        StringBuilder title = new StringBuilder();
        title.append(node.name)
                .append(" - ")
                .append(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.counter_counters)).toLowerCase());
        ((TextView) findViewById(R.id.title)).setText(title.toString());
        ViewGroup dialog = (ViewGroup) findViewById(R.id.dialog);
        DisplayMetrics metrics = getOwnerActivity().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // The dialog is at least a third of the screen in each direction: 1080 x 1920 gives a
        // minimum of 360 wide and 640 tall.
        dialog.setMinimumHeight(metrics.heightPixels / 3);
        dialog.setMinimumWidth(screenWidth / 3);
        addAllCounters();
        setCancelButton();
    }

    @SuppressLint("InflateParams")
    private void addAllCounters() {
        // Null entries in the returned list are skipped, so they produce no row.
        List<Counter> counters = OccupancyUtils.getCounters(node, getOwnerActivity());
        ScrollView content = (ScrollView) findViewById(R.id.counters_container);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout lLayout = new LinearLayout(getContext());
        lLayout.setLayoutParams(lParams);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < counters.size(); i++) {

            Counter counter = counters.get(i);
            if (counter != null) {
                View countersView = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.counter_textview, null);
                LinearLayout countersLayout = (LinearLayout) countersView;
                TextView text = countersLayout.findViewById(R.id.counter_title);
                StringBuilder builder = new StringBuilder();
                String counterName = "";
                // A NOT_SPECIFIED counter shows its own name. Any other type is localized under
                // "counter." plus the lowercase enum name. A null type leaves the name empty.
                if(counter.type != null && counter.type == CounterType.NOT_SPECIFIED){
                    counterName = counter.name;
                }
                else if(counter.type != null){
                    counterName = LocalizationManager.getLocalizedValue(getContext(), "counter." + counter.type.name().toLowerCase());
                }
                // A name of "Cars" with actual 12 and limit 50 gives "Cars 12/50". With a null
                // limit it gives "Cars 12/(" plus the localized unbounded text plus ")". Counters
                // calculated by JMS also get " *" at the end.
                builder.append(counterName).append(" ").append(counter.actualValue);
                if (counter.limitValue != null) {
                    builder.append("/").append(counter.limitValue);
                } else {
                    builder.append("/").append("(").append(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.counter_unbounded))).append(")");
                }
                String counterString = builder.toString();
                if(counter.calculatedByJms){
                    counterString += " *";
                }
                SpannableString spannableString = new SpannableString(counterString);
                // The red span covers only the actual value: it starts after the name and space
                // and ends after the value, so "Cars 12/50" colours characters 5 to 7, which is
                // "12".
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), (counterName + " ").length(), (counterName + " " + counter.actualValue).length(), 0);
                text.setText(spannableString, TextView.BufferType.NORMAL);
                lLayout.addView(countersLayout);

            }
        }
        // All rows go into one vertical LinearLayout, which is then added to the ScrollView, since
        // a ScrollView holds a single direct child.
        content.addView(lLayout);
    }

    /**
     * Hides the ok button and turns the cancel button into a localized close button that dismisses
     * the dialog. Its right margin is zeroed so it stands alone without a gap.
     */
    private void setCancelButton() {
        View cancelOption = findViewById(R.id.ok);
        TextView closeOption = (TextView) findViewById(R.id.cancel);
        cancelOption.setVisibility(View.GONE);
        closeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String label = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.close_button_text));
        closeOption.setText(label);
        LinearLayout.LayoutParams linearLayoutParameters=(LinearLayout.LayoutParams)closeOption.getLayoutParams();
        linearLayoutParameters.rightMargin=0;
        closeOption.setLayoutParams(linearLayoutParameters);
    }

}
