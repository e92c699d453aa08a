/*
 * Adds nothing to Chronometer: both constructors hand their arguments straight to the platform
 * widget, which keeps and shows elapsed time.
 */
package com.bririno.janus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The call timer of the SIP views.
 */
public class ChronometerCustom extends Chronometer {

    public ChronometerCustom(Context context) {
        super(context);
    }

    public ChronometerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
