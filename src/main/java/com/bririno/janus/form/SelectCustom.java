/*
 * Shows a tappable row with a header on the left, an arrow on the right and the current display
 * value between them. It keeps an id alongside the displayed text: getValue returns the id, and
 * valueChanged compares it with the id saved at construction or by saveValueChanged. Subclasses
 * supply the tap action through getOnClickListener, which FormItem's constructor reaches via
 * customItemClick. Selections come back through setNewValue.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * Abstract class containing a form item which allows the selection of an element from a screen.
 */
public abstract class SelectCustom extends FormItem {
    /**
     * Counter for child view ids. getCustomView runs during the superclass constructor, before
     * this initializer, which then resets the field to 0.
     */
    private int ids = 0;
    /**
     * Has no initializer, so the view created during the superclass constructor is kept.
     */
    private TextViewCustom valueTextView;
    private String id;
    private String oldId;

    SelectCustom(Context context, String key, String value, String header, String id) {
        super(context, key, value, header);
        this.id = id;
        this.oldId = id;
    }

    @Override
    public OnClickListener customItemClick() {
        return getOnClickListener();
    }

    protected abstract OnClickListener getOnClickListener();

    @Override
    public View getCustomView() {
        // View ids are handed out from 1: the header gets 1, the arrow 2 and the value 3.
        if (ids <= 0) {
            ids = 1;
        }
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundResource(R.drawable.bkg_reporting_edit_text);

        TextViewCustom headerTextView = new TextViewCustom(getContext());
        headerTextView.setTextAppearance(getContext(), R.style.myTextView);
        headerTextView.setPadding(getPadding(), 0, 0, 0);
        headerTextView.setText(header);
        LayoutParams paramHeader = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramHeader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramHeader.addRule(RelativeLayout.CENTER_VERTICAL);
        headerTextView.setLayoutParams(paramHeader);
        headerTextView.setId(ids);
        ids++;
        relativeLayout.addView(headerTextView);

        View arrow = Utils.getArrow(getContext(), ids);
        ids++;
        relativeLayout.addView(arrow);

        valueTextView = new TextViewCustom(getContext());
        valueTextView.setTextAppearance(getContext(), R.style.myTextView);
        valueTextView.setPadding(getPadding(), 0, getPadding(), 0);
        valueTextView.setText(value);
        LayoutParams paramValue = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The value sits between the header and the arrow, and long text is cut with an ellipsis
        // on a single line.
        paramValue.addRule(RelativeLayout.LEFT_OF, arrow.getId());
        paramValue.addRule(RelativeLayout.RIGHT_OF, headerTextView.getId());
        paramValue.addRule(RelativeLayout.CENTER_VERTICAL);
        valueTextView.setLayoutParams(paramValue);
        valueTextView.setGravity(Gravity.RIGHT);
        valueTextView.setSingleLine(true);
        valueTextView.setMaxLines(1);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setId(ids);
        ids++;
        relativeLayout.addView(valueTextView);
        return relativeLayout;
    }

    @Override
    public void resetValue() {
        super.resetValue();
        // Restores the saved id too, so valueChanged is false again.
        id = oldId;
        if (valueTextView != null) {
            valueTextView.setText(value);
        }
        if (listener != null) {
            listener.onValueChanged(this);
        }
    }

    @Override
    public boolean valueChanged() {
        // Only the id counts here: changing the displayed text alone does not mark the item as
        // changed.
        return !id.equals(oldId);
    }

    /**
     * Requires getCustomView to have run, since valueTextView is dereferenced without a check.
     */
    public void setNewValue(String id, String value) {
        this.id = id;
        this.value = value;
        valueTextView.setText(value);
        Timber.i("listener: %s", listener);
        if (listener != null) {
            listener.onValueChanged(this);
        }
    }

    @Override
    public String getValue() {
        return id;
    }

    @Override
    public void clearValue() {
        super.clearValue();
        // oldId is kept, so after clearing a non-empty saved id, valueChanged reports true.
        id = "";
        if (valueTextView != null) {
            valueTextView.setText(value);
        }
        if (listener != null) {
            listener.onValueChanged(this);
        }
    }

    @Override
    public void saveValueChanged() {
        // super notifies the listener before oldId is updated, so during that callback
        // valueChanged still compares against the previous saved id.
        super.saveValueChanged();
        oldId = id;
    }
}
