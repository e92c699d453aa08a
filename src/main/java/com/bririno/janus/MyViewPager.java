/*
 * Adds no behaviour to ViewPager; both constructors, for code and for layout inflation, simply
 * forward to the support-library pager.
 */
package com.bririno.janus;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the node-details counters.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
