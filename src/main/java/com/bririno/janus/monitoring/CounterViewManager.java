/*
 * Fills a counter row view with a title, the actual and limit values and a pie chart of the
 * remaining versus used share. addView expects a view that already holds the child ids it looks
 * up. It sets the texts first and then calls addPieChart. textMeasure and pieMeasure keep the last
 * positive text height and chart size measured; they change only once the views have a non-zero
 * size after layout.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.PieChart2;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class CounterViewManager {
    private final Context context;
    private int textMeasure, pieMeasure;

    public CounterViewManager(Context context) {
        this.context = context;
        this.textMeasure = 0;
        this.pieMeasure = 0;
    }

    /**
     * Seeds the two measures with known values instead of starting them at 0.
     */
    public CounterViewManager(Context context, int textMeasure, int pieMeasure) {
        this.context = context;
        this.textMeasure = textMeasure;
        this.pieMeasure = pieMeasure;
    }

    /**
     * The title is the counter's own name for NOT_SPECIFIED, a localized value for any other type,
     * and stays unchanged when the type is null. Counters with calculatedByJms get " *" appended
     * to whatever title text results.
     */
    public void addView(View view, final Counter counter) {
        // title
        TextView counter_title = ((TextView) view.findViewById(R.id.node_details_counter_title));
        if (counter.type != null && counter.type == CounterType.NOT_SPECIFIED) {
            counter_title.setText(counter.name);
        } else {
            if (counter.type != null) {
                // The key is built from the enum constant name, so a constant named FOO looks up
                // "counter.foo".
                String valueCode = "counter." + counter.type.name().toLowerCase();
                counter_title.setText(LocalizationManager.getLocalizedValue(context, valueCode));
            }
        }
        if (counter.calculatedByJms) {
            counter_title.setText(counter_title.getText() + " *");
        }
        // actual counter
        ((TextView) view.findViewById(R.id.actual_textview)).setText(
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_actual)));
        // limit counter
        ((TextView) view.findViewById(R.id.limit_textview)).setText(
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_limit)));

        // data
        TextView actual = ((TextView) view.findViewById(R.id.actual));
        // Before layout the height is 0, giving -10, so textMeasure only takes real measurements.
        int temp = (actual.getHeight() - 10);
        if (temp > 0) this.textMeasure = temp;
        actual.setText("" + counter.actualValue);

        TextView limit = ((TextView) view.findViewById(R.id.limit));
        // A null limit is shown as the localized unbounded text rather than "null".
        if (counter.limitValue == null)
            limit.setText(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.counter_unbounded)));
        else
            limit.setText("" + counter.limitValue);
        addPieChart(view, counter);
    }

    private void addPieChart(View view, Counter counter) {
        View pie_chart = view.findViewById(R.id.node_details_graph);
        // A null or zero limit becomes 1 so the percentage division below never divides by zero.
        double limit = counter.limitValue != null ? counter.limitValue : 1.0d;
        if (limit == 0.0d) limit = 1.0d;
        // For example, actual 30 and limit 120 give free_perc 25 and occ_perc 75.
        int free_perc = (int) Math.round((counter.actualValue * 100) / limit);
        int occ_perc = 100 - free_perc;

        List<String> legend_text = new ArrayList<>();
        legend_text.add(occ_perc + "%");
        legend_text.add(free_perc + "%");

        PieChart2 myPieChart;

        //if this counter has limits, then I create the chart, otherwise print an empty chart
        if (counter.limitValue != null && counter.limitValue > 0) {
            // Slice order (limit minus actual, then actual) matches the legend order (occ_perc,
            // then free_perc).
            float[] val = {counter.limitValue - counter.actualValue, counter.actualValue};
            //the chart size is the smaller of the parent layout's width and height
            int width_tmp = pie_chart.getWidth();
            // findViewById on a view whose own id matches returns that view, so both sizes come
            // from pie_chart.
            int height_tmp = pie_chart.findViewById(R.id.node_details_graph).getHeight();
            int _width = width_tmp < height_tmp ? width_tmp : height_tmp;

            if (_width > 0) this.pieMeasure = _width;
            //a full counter is drawn as a single 100% slice
            if (occ_perc <= 0) {
                val[0] = 0.0f;
                val[1] = 100.0f;
                legend_text.clear();
                legend_text.add("");
                legend_text.add("100%");
            }
            myPieChart = new PieChart2(context, val, legend_text);
        } else {
            // With no positive limit, the chart is a full placeholder with blank labels, built by
            // the four-argument constructor.
            float[] val = {100.0f, 0.0f};
            List<String> temp = new ArrayList<>();
            temp.add("");
            temp.add("");
            myPieChart = new PieChart2(context, val, temp, true);
        }
        ((RelativeLayout) pie_chart.findViewById(R.id.graph)).addView(myPieChart);
    }
}
