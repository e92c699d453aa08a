/*
 * Draws one selectable row of a GenericList, sized to the given height: a label on the left and a
 * check or no-check icon on the right. setSelected changes both the item's selected flag and the
 * icon, so the model and the row stay in step.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

public class GenericListItemView extends RelativeLayout {
    private GenericListItem item;

    /**
     * Leaves item null; only the three-argument constructor sets it and builds the row.
     */
    public GenericListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GenericListItemView(Context context, int elementHeight, GenericListItem genericItem) {
        super(context);
        item = genericItem;
        init(elementHeight);
    }

    private void init(int elementHeight) {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, elementHeight));
        setBackgroundResource(R.drawable.selector_form_list_item);
        ImageView imgView = new ImageView(getContext());
        // The fixed id lets the label sit left of the icon and lets setSelected find the icon.
        imgView.setId(R.id.form_selected_item);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!item.selected) {
            imgView.setImageResource(R.drawable.btn_settings_no_check);
        } else {
            imgView.setImageResource(R.drawable.btn_settings_check);
        }
        LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsImg.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int padding = (int) Utils.convertDpToPixels(getContext(), FormItem.MARGINS_DP);
        imgView.setPadding(padding, padding, 0, padding);
        imgView.setLayoutParams(paramsImg);
        addView(imgView);
        TextViewCustom textView = new TextViewCustom(getContext());
        textView.setTextAppearance(getContext(), R.style.myTextView);
        textView.setPadding(padding, 0, padding, 0);
        LayoutParams paramsText = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Together with ALIGN_PARENT_LEFT, this makes the label span from the left edge up to the
        // icon.
        paramsText.addRule(RelativeLayout.LEFT_OF, R.id.form_selected_item);
        textView.setLayoutParams(paramsText);
        textView.setText(item.getLabel());
        addView(textView);
    }

    public GenericListItem getItem() {
        return item;
    }

    @Override
    public void setSelected(boolean selected) {
        ImageView imgView = (ImageView) findViewById(R.id.form_selected_item);
        Timber.i("selected: %s", selected);
        if (selected) {
            item.selected = true;
            imgView.setImageResource(R.drawable.btn_settings_check);
        } else {
            item.selected = false;
            imgView.setImageResource(R.drawable.btn_settings_no_check);
        }
    }
}
