/*
 * Abstract base for combo-style lists: each row is a new TextViewCustom styled in code, with text
 * supplied by the subclass through getName. It also stores a selected index that callers read and
 * write. The context field is not assigned here, so a subclass must set it before getView runs.
 */
package com.bririno.janus.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

public abstract class ComboAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Starts at 0. getView never reads it, so it does not affect how rows are drawn.
     */
    private int selected = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewCustom tv = new TextViewCustom(context);

        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setTextAppearance(context, R.style.myTextView);

        tv.setTextColor(context.getResources()
                .getColorStateList(R.color.white));

        tv.setText(getName(position));

        tv.setBackgroundResource(R.drawable.button_background_selector);
        // Casts the context to Activity. Padding is 20 px on each side on tablets and 30 px
        // otherwise.
        if (Utils.isTablet((Activity) context)) {
            tv.setPadding(20, 20, 20, 20);
        } else tv.setPadding(30, 30, 30, 30);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(params);

        return tv;

    }

    protected abstract String getName(int position);

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
