/*
 * Base for reporting form rows: it keeps a key, the current value, the value it was loaded or last
 * saved with, a header and an optional change listener. The two- and three-argument constructors
 * compute shared pixel sizes and then call the subclass's getCustomView and customItemClick. Those
 * calls run before subclass constructors and field initializers, so subclasses keep what they
 * build there in fields without initializers. valueChanged compares the value with the saved one,
 * saveValueChanged commits it and resetValue rolls it back.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * Abstract class to contain a form item for the reporting page.
 */
public abstract class FormItem extends RelativeLayout {
    public static final int MARGINS_DP = 10;
    public static final int HEIGHT_DP_TABLET = 50;
    public static final int HEIGHT_DP_SMARTPHONE = 50;
    @SuppressWarnings("unused")
    static final String TAG = "FormItem";
    /**
     * Shared by all items and computed once, when an item is built while heightPx is still 0.
     */
    private static int marginsPx;
    static int heightPx;
    String key;
    String value;
    String header;
    private String initialValue;
    Listener listener;
    private boolean isMandatory;

    /**
     * Builds no view and computes no sizes.
     */
    public FormItem(Context context) {
        super(context);
    }

    public FormItem(Context context, String key, String value) {
        super(context);
        this.key = key;
        this.value = value;
        this.initialValue = this.value;
        // Must run before init, because subclasses read heightPx in getCustomView.
        calculateElementDimensions();
        init();
    }

    FormItem(Context context, String key, String value, String header) {
        super(context);
        this.key = key;
        this.value = value;
        this.initialValue = this.value;
        this.header = header;
        Timber.i("header: %s", header);
        calculateElementDimensions();
        init();
    }

    private void calculateElementDimensions() {
        synchronized (this) {
            if (heightPx == 0) {
                // Both constants are 50 dp, so either branch gives the same height.
                if (Utils.isSmartphone()) {
                    heightPx = (int) Utils.convertDpToPixels(getContext(), HEIGHT_DP_SMARTPHONE);
                } else {
                    heightPx = (int) Utils.convertDpToPixels(getContext(), HEIGHT_DP_TABLET);
                }
                marginsPx = (int) Utils.convertDpToPixels(getContext(), MARGINS_DP);
            }
        }
    }

    private void init() {
        // The top padding separates consecutive rows by the margin.
        setPadding(0, marginsPx, 0, 0);
        View customView = getCustomView();
        customView.setOnClickListener(customItemClick());
        addView(customView);
    }

    protected abstract OnClickListener customItemClick();

    /**
     * @return Returns the view of the list item
     */
    protected abstract View getCustomView();

    /**
     * value must be non-null here; SelectCustom overrides this to compare ids instead.
     */
    public boolean valueChanged() {
        return !value.equals(initialValue);
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    /**
     * Unlike saveValueChanged, this does not notify the listener or touch the saved value.
     */
    public void setNewValue(String newValue) {
        this.value = newValue;
    }

    public void saveValueChanged() {
        initialValue = value;
        if (listener != null) {
            listener.onValueChanged(this);
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Equals marginsPx, but is recomputed on each call.
     */
    int getPadding() {
        return (int) Utils.convertDpToPixels(getContext(), MARGINS_DP);
    }

    public void resetValue() {
        value = initialValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearValue() {
        // Both fields are emptied, so valueChanged is false right after.
        value = "";
        initialValue = value;
    }

    /**
     * Any " * " marker is stripped first, so repeated calls never stack it: a header "Name"
     * becomes " * Name" when mandatory and goes back to "Name" when not.
     */
    static void setMandatory(boolean isMandatory, TextView headerView, Context context) {
        String header = headerView.getText().toString().replace(" * ", "");
        if (isMandatory) {
            headerView.setTextColor(context.getResources().getColorStateList(R.color.red));
            headerView.setText(" * " + header);
        } else {
            headerView.setTextColor(context.getResources().getColorStateList(R.color.grey_words));
            headerView.setText(header);
        }
    }

    public String getKey() {
        return key;
    }

    boolean isMandatory() {
        return isMandatory;
    }

    void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public interface Listener {
        void onValueChanged(FormItem item);
    }
}
