/*
 * Builds a single-choice list form item: a header row followed by one GenericListItemView per list
 * entry. FormItem's constructor creates the container and header through getCustomView. The rows
 * are appended afterwards in addListElements, because the list is assigned only after super
 * returns. Tapping a row stores its key as the value, checks it, unchecks the previously checked
 * row and calls the list listener. resetValue re-checks the row matching the saved key and
 * notifies the FormItem listener.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * Contains a LinearLayout composed of a fixed header and a list of elements from which one can be selected.
 */
public class GenericListViewForm extends FormItem {
    /**
     * Has no initializer, so the container made during the superclass constructor is kept.
     */
    private LinearLayout listView;
    private final GenericList genericList;
    /**
     * Shadows the inherited FormItem listener: taps call this one, while resetValue calls the
     * inherited one.
     */
    private GenericListViewForm.Listener listener;
    /**
     * Holds the row currently shown as checked, so that a tap can uncheck it.
     */
    private GenericListItemView previousView;

    public GenericListViewForm(Context context, String key, String codiceDecodificaTypesDefault, String header, GenericList list) {
        super(context, key, codiceDecodificaTypesDefault, header);
        genericList = list;
        addListElements();
    }

    public GenericListViewForm(Context context, String key, String codiceDecodificaTypesDefault, String header, GenericList list, GenericListViewForm.Listener listener) {
        super(context, key, codiceDecodificaTypesDefault, header);
        genericList = list;
        this.listener = listener;
        addListElements();
    }

    /**
     * The rows handle their own taps, so the container gets no listener.
     */
    @Override
    public OnClickListener customItemClick() {
        return null;
    }


    @Override
    public View getCustomView() {
        listView = new LinearLayout(getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_form));
        listView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        listView
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        TextViewCustom textView = new TextViewCustom(getContext());
        textView.setTextAppearance(getContext(), R.style.myTextView);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, heightPx));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.rounded_background_light_gray);
        textView.setText(header);
        int paddingDp = (int) Utils.convertDpToPixels(getContext(), MARGINS_DP);
        textView.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        listView.addView(textView);
        return listView;
    }

    private void addListElements() {
        for (int i = 0; i < genericList.getItems().size(); i++) {
            final GenericListItem item = genericList.getItems().get(i);
            final GenericListItemView elem = new GenericListItemView(getContext(), heightPx, item);
            // Only the last row gets this background; with three entries, that is the row at index
            // 2.
            if (i == genericList.getItems().size() - 1) {
                elem.setBackgroundResource(R.drawable.rounded_background_select);
            }
            listView.addView(elem);
            // If several items start selected, the last one becomes previousView.
            if (item.selected) {
                previousView = elem;
            }
            elem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View currentView) {
                    GenericListItemView view = (GenericListItemView) currentView;
                    // Only value changes; the saved value stays, so valueChanged becomes true when
                    // a different key is tapped. The FormItem listener is not called here.
                    value = view.getItem().getKey();
                    view.setSelected(true);
                    // Tapping the already-checked row leaves previousView as it is.
                    if (previousView != currentView) {
                        if (previousView != null) {
                            previousView.setSelected(false);
                        }
                        previousView = view;
                    }
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });
        }


    }

    public void setListListener(GenericListViewForm.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick();
    }

    @Override
    public void resetValue() {
        super.resetValue();
        // Child 0 is the header text view, which the instanceof check skips.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = listView.getChildAt(i);
            if (childAt instanceof GenericListItemView) {
                GenericListItemView view = (GenericListItemView) childAt;
                GenericListItem item = view.getItem();
                Timber.i("item key: " + item.getKey() + " old value: " + value);
                // Every row whose key equals the restored value is checked, and the last match
                // becomes previousView.
                if (item.getKey().equals(value)) {
                    view.setSelected(true);
                    previousView = view;
                } else {
                    view.setSelected(false);
                }
            }
        }
        if (super.listener != null) {
            super.listener.onValueChanged(this);
        }
    }
}
