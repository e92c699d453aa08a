package com.bririno.janus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import timber.log.Timber;

/**
 * TextView drawn with one of the app's asset fonts (fonts/opensans-light.ttf by default).
 */
public class TextViewCustom extends TextView {

    private static final String DEFAULT_FONT = "fonts/opensans-light.ttf";

    public TextViewCustom(Context context) {
        super(context);
        setCustomFont(context, DEFAULT_FONT);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, DEFAULT_FONT);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, DEFAULT_FONT);
    }

    /**
     * Loads the font at the given assets path; the current typeface stays when it can't be read.
     */
    public boolean setCustomFont(Context context, String asset) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not get typeface %s", asset);
            return false;
        }
    }
}
