/*
 * TextView used for the rows of the details info block: it fills the parent width, uses 20-size
 * text and a fixed number of lines, and ellipsizes any overflow at the end.
 */
package com.bririno.janus.monitoring;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bririno.janus.TextViewCustom;

public class CustomTextView extends TextViewCustom {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * color is a color resource id resolved to a ColorStateList. alignLeft false right-aligns the
     * text, as used for titles. setLines forces exactly maxLines lines, and the negative spacing
     * tightens them.
     */
    public CustomTextView(Context context, String strText, int color, boolean alignLeft, int maxLines) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (!alignLeft)
            this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.setLayoutParams(params);
        this.setTextColor(context.getResources().getColorStateList(color));
        this.setText(strText);
        this.setTextSize(20f);
        this.setPadding(0, 0, 0, 7);
        this.setLines(maxLines);
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setLineSpacing(-5, 1);
    }
}
