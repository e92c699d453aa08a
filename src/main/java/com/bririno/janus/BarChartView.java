package com.bririno.janus;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faac.jms.R;

/**
 * Defines a bar chart view
 */
public class BarChartView extends RelativeLayout {
    private final int free;
    private final int occupied;

    /**
     * Constructor that provides an empty view, with no free and no occupied values.
     */
    public BarChartView(Context context) {
        super(context);
        // With no counts, getTotal returns 1, so both labels read 0 (0%).
        free = occupied = 0;
        initialize();
    }

    /**
     * Costructor to be used when you need only free and occupied values. Total of them will be calculated inside the view.
     */
    public BarChartView(Context context, int free, int occupied) {
        super(context);
        this.free = free;
        this.occupied = occupied;
        initialize();
    }

    /**
     * Prepares the view layout
     */
    private void initialize() {
        // Inflate the view layout
        inflate(getContext(), R.layout.bar_chart_view, this);

        // Set the free view label
        setFreeView();
        // Set the occupied view label
        setOccupiedView();

        // The bar gets the raw counts and computes its own share, independent of getTotal's zero
        // guard.
        BarChart barChart = new BarChart(getContext(), free, occupied);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 80);
        barChart.setLayoutParams(layoutParams);

        ((ViewGroup) findViewById(R.id.bar_chart)).addView(barChart);
        // Set the overall view (total) label
        setTotal();

        ((TextView) findViewById(R.id.no_counters_available)).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.counter_no_counters)));
    }

    private void setFreeView() {
        double toFloat = getTotal();
        // Free is 100 minus the rounded occupied share, so the two labels always sum to 100. For
        // example, 1 of 8 gives 13% and 87%, where rounding each share would give 13% and 88%.
        int division = 100 - (int) Math.round((this.occupied * 100) / toFloat);

        // Set the free label
        TextView freeTextView = (TextView) findViewById(R.id.free);
        freeTextView.setText("" + free + " (" + division + "%)");
    }

    private View setOccupiedView() {
        double toFloat = getTotal();
        // occupied * 100 is computed in int before dividing by the double, so very large counts
        // overflow.
        int occPercentage = (int) Math.round((occupied * 100) / toFloat);

        // Set the occupied label
        TextView occupiedTextView = (TextView) findViewById(R.id.occupied);
        occupiedTextView.setText("" + occupied + " (" + occPercentage + "%)");
        return occupiedTextView;
    }

    private int getTotal() {
        int total = (occupied + free);

        if(total == 0) {
            // avoid division by zero
            total = 1;
        }

        return total;
    }

    private void setTotal() {
        TextView totalTextView = (TextView) findViewById(R.id.total);
        String totalLabel = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_total));

        // Reads "<label> occupied/total". With both counts 0 it reads "<label> 0/1".
        SpannableString totalValueSpannable = new SpannableString(totalLabel + " " + occupied + "/" + getTotal());
        // Colours the text from the end of the label through the occupied number, e.g. " 10" in
        // "<label> 10/40".
        totalValueSpannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_background)), totalLabel.length(), (totalLabel + " " + occupied).length(), 0);
        totalTextView.setText(totalValueSpannable, TextView.BufferType.NORMAL);
    }

    /**
     * Hides bar chart layout when there is not counters
     *
     * @param hide
     */
    public void hideChart(boolean hide) {
        if(hide) {
            findViewById(R.id.chart_container).setVisibility(View.GONE);
            findViewById(R.id.no_counters_available).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chart_container).setVisibility(View.VISIBLE);
            findViewById(R.id.no_counters_available).setVisibility(View.GONE);
        }
    }
}
