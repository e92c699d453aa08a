/*
 * Stacks an optional upper-cased, localized title and a list of form items vertically, and
 * forwards batch operations to every item. The title is looked up with the section key and added
 * only when the lookup gives non-empty text. Only the three-argument constructor stores the item
 * list, by reference; the one-argument constructor leaves it null.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.widget.LinearLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import java.util.LinkedList;

/**
 * Contains a LinearLayout which contains the elements of a list to compile as part of the reporting page.
 */
public class FormSection extends LinearLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "com.bririno.janus.for.FormSection";
    private String key;
    private LinkedList<? extends FormItem> items;

    public FormSection(Context context) {
        super(context);
    }

    public FormSection(Context context, String key, LinkedList<? extends FormItem> items) {
        super(context);
        this.key = key;
        this.setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The bottom padding spaces this section from the next one.
        setPadding(0, 0, 0, (int) Utils.convertDpToPixels(context, FormItem.MARGINS_DP));
        init(items);
    }

    private void init(LinkedList<? extends FormItem> items) {
        this.items = items;
        TextViewCustom textView = new TextViewCustom(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        int paddingDp = (int) Utils.convertDpToPixels(getContext(), FormItem.MARGINS_DP);
        textView.setPadding(0, paddingDp, 0, 0);
        textView.setTextAppearance(getContext(), R.style.myTextViewTitles);
        String text = LocalizationManager.getLocalizedValue(getContext(), key);
        // A null lookup sets null text, but in that case the view is not added.
        textView.setText(text == null ? null : text.toUpperCase());

        if (text != null && text.compareTo("") != 0)
            addView(textView);

        // Items are added in list order as child views; Android rejects adding a view that already
        // has a parent, so an item can sit in only one section.
        for (int i = 0; i < items.size(); i++) {
            addView(items.get(i));
        }

    }

    /**
     * Stops at the first changed item; returns false when items is null or empty.
     */
    public boolean containsChangedValues() {
        boolean hasChangedValue = false;
        if (items != null) {
            for (int i = 0; i < items.size() && !hasChangedValue; i++) {
                if (items.get(i).valueChanged())
                    hasChangedValue = true;
            }
        }
        return hasChangedValue;
    }

    public void resetItems() {
        for (FormItem formItem : items) {
            formItem.resetValue();
        }
    }

    /**
     * Each item notifies its own listener as it saves.
     */
    public void saveAllValues() {
        for (FormItem formItem : items) {
            formItem.saveValueChanged();
        }
    }

    public void clearItems() {
        for (FormItem formItem : items) {
            formItem.clearValue();
        }
    }


    /**
     * Returns the first item whose key equals the argument, or null if none matches.
     */
    public FormItem getFormItemById(String key) {
        FormItem formItem = null;
        boolean found = false;
        for (int i = 0; i < items.size() && !found; i++) {
            if (items.get(i).getKey().equals(key)) {
                formItem = items.get(i);
                found = true;
            }
        }
        return formItem;
    }
}
