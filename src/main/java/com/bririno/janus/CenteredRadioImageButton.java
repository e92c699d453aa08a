package com.bririno.janus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A segment of a SegmentedRadioGroup: a radio button with its text centred and no radio mark.
 */
public class CenteredRadioImageButton extends RadioButton {

    public CenteredRadioImageButton(Context context) {
        this(context, null);
    }

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
    }
}
