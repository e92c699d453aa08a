/*
 * Pager adapter that builds one page per Counter, showing the title, a pie chart with a percentage
 * legend, the occupied and free values, and arrows to step between pages. instantiateItem builds a
 * page through getView and adds it to the pager, and destroyItem removes it again.
 * isViewFromObject works because the page view itself is the key object returned. The list is kept
 * by reference, so getCount follows its current size.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.PieChart;
import com.bririno.janus.model.Counter;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Custom adapter for the viewPager in parking details
 */
class CounterViewPagerAdapter extends PagerAdapter {

    private List<Counter> counters;

    public CounterViewPagerAdapter(List<Counter> counters) {
        this.counters = counters;
    }

    @Override
    public int getCount() {
        return counters.size();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The container is cast directly, so this adapter must be set on a ViewPager.
        ViewPager vp = (ViewPager) container;
        View layout = getView(position, vp);
        vp.addView(layout);
        return layout;
    }

    @SuppressWarnings("ConstantConditions")
    private View getView(final int position, final ViewPager vp) {

        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) vp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The page is inflated without a parent; instantiateItem attaches it.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.parking_counter, null);

        // title
        TextView counterTitle = (TextView) layout.findViewById((R.id.parking_counter_title));
        counterTitle.setText(this.counters.get(position).name);

        // pie chart
        Counter c = counters.get(position);
        List<String> legend = new ArrayList<>();

        // The denominator is the actual value alone when there is no limit, otherwise limit plus
        // actual, and 0 becomes 1. For example, actual 30 and limit 90 give 120, so the legend
        // reads "75.0%" and "25.0%".
        double denominator = c.limitValue == null ? c.actualValue : c.limitValue + c.actualValue;
        denominator = denominator == 0 ? 1 : denominator;

        // Scaling by 100, rounding and dividing back keeps two decimals, so 33.3333 becomes 33.33.
        double percentage = Math.round((c.actualValue * 100.0 / denominator) * 100.0) / 100.0; // I want 2 digit
        legend.add(Math.round((100.0 - percentage) * 100.0) / 100.0 + "%");
        legend.add(percentage + "%");

        // A null limit becomes an empty first slice.
        float[] data = {c.limitValue == null ? 0 : c.limitValue, c.actualValue};

        PieChart myPieChart = new PieChart(vp.getContext(), data, legend);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The chart is placed below the title with a 10-pixel margin on three sides.
        params.addRule(RelativeLayout.BELOW, counterTitle.getId());
        params.setMargins(10, 10, 10, 0);    // left,top,right,bottom
        myPieChart.setLayoutParams(params);

        ((TextView) layout.findViewById(R.id.occupied)).setText("" + c.actualValue);
        ((TextView) layout.findViewById(R.id.free)).setText("" + c.limitValue);

        // data
        layout.addView(myPieChart);

        // customize right and left icons
        ImageView next = (ImageView) layout.findViewById(R.id.parking_next_counter);
        next.setClickable(true);
        ImageView previous = (ImageView) layout.findViewById(R.id.parking_previous_counter);
        previous.setClickable(true);

        // Each listener captures this page's position, so the arrows always move one page from the
        // page that was built.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(position + 1);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(position - 1);
            }
        });

        // show only the correct arrows (left or right)
        if (getCount() == 1 || position == this.getCount() - 1) next.setVisibility(View.GONE);
        // The next arrow is hidden on the last page and the previous arrow on the first page, so a
        // listener never targets a position outside the list.
        if (position == 0) previous.setVisibility(View.GONE);
        return layout;
    }

    // destroy item callback
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the exact view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison holds because instantiateItem returns the page layout itself.
        return view == object;
    }
}
