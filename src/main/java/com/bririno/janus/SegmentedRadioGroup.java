/*
 * Differs from RadioGroup only in its orientation.
 */
package com.bririno.janus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as segmented tabs.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, which has already read the layout attributes, so it overrides any
        // orientation given in XML.
        setOrientation(HORIZONTAL);
    }
}
