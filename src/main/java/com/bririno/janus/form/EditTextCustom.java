/*
 * Builds a form item made of a grey header label stacked over an editable text field, each taking
 * half of a box twice the standard row height. Every edit copies the text into the inherited value
 * and notifies the FormItem listener. Reset, clear and setValue push the value back into the
 * field. The field is created in getCustomView, which FormItem's constructor calls, so it already
 * exists when the constructors here run their own statements.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * Contains a form item composed by an editText field with a fixed header.
 */
public class EditTextCustom extends FormItem {
    /**
     * Has no initializer, so the instance created during the superclass constructor survives;
     * adding one would reset it to null after super returns.
     */
    private EditText editText;
    private TextViewCustom headerView;
    private LinearLayout view;
    /**
     * Assigned only after super returns, which is why getCustomView uses getContext() instead.
     */
    private final Context context;

    public EditTextCustom(Context context, String key, String value, String header, int inputType) {
        super(context, key, value, header);
        this.context = context;
        Timber.i("input type: " + inputType + " input type password: " + InputType.TYPE_TEXT_VARIATION_PASSWORD + " input type number: " + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Overrides the plain text input type set in getCustomView.
        editText.setInputType(inputType);
    }

    public EditTextCustom(Context context, String key, String value, String header) {
        super(context, key, value, header);
        this.context = context;
    }

    @Override
    public View getCustomView() {
        view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_form));
        view.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Header and field each get weight 1 with zero height, so they split this height evenly.
        // With heightPx 150, the box is 300 pixels and each child gets about 150, less the
        // divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPx * 2);
        view.setLayoutParams(params);

        headerView = new TextViewCustom(getContext());
        headerView.setTextAppearance(getContext(), R.style.myTextView);
        // The same params object is shared by the header and the field.
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        headerView.setLayoutParams(paramText);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setBackgroundResource(R.drawable.rounded_background_light_gray);
        headerView.setText(header);
        int paddingDp = (int) Utils.convertDpToPixels(getContext(), MARGINS_DP);
        headerView.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        view.addView(headerView);

        editText = new EditText(getContext());
        editText.setLayoutParams(paramText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setBackgroundResource(R.drawable.rounded_background);
        editText.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        editText.setText(value);
        if (Utils.isSmartphone()) {
            editText.setTextAppearance(getContext(), R.style.myTextViewEditext);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs for user edits and also for setText from resetValue, clearValue and setValue,
            // so those calls notify the listener as well.
            @Override
            public void afterTextChanged(Editable s) {
                value = s.toString();
                if (listener != null) {
                    listener.onValueChanged(EditTextCustom.this);
                }
            }
        });
        view.addView(editText);

        return view;
    }

    /**
     * Only disabling changes the text color; enabling again keeps the grey.
     */
    public void setEnable(boolean b) {
        editText.setEnabled(b);
        if (!b) {
            editText.setTextColor(context.getResources().getColor(R.color.grey_select_language_list));
        }
    }

    @Override
    public void resetValue() {
        // The superclass restores the saved value, and setText then shows it and triggers the
        // watcher's notification.
        super.resetValue();
        editText.setText(value);
    }

    @Override
    public void clearValue() {
        super.clearValue();
        editText.setText(value);
    }

    /**
     * Replaces the double-height layout params with wrap-content RelativeLayout params.
     */
    public void setDimensions() {
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void setMandatory(boolean isMandatory) {
        super.setMandatory(isMandatory);
        // Restyles the header with the flag just stored, adding or removing the red asterisk
        // prefix.
        setMandatory(isMandatory(), headerView, context);
    }

    public void setViewEnabled(boolean isEnable) {
        setViewEnabled(isEnable, true);
    }

    /**
     * Passing withColor false keeps the current color when disabling; this grey differs from the
     * one setEnable uses.
     */
    public void setViewEnabled(boolean isEnable, boolean withColor) {
        editText.setEnabled(isEnable);
        if (!isEnable && withColor) {
            editText.setTextColor(getResources().getColor(R.color.grey_login_over));
        }
    }

    public void setHeader(String header) {
        headerView.setText(header);
    }

    public void setValue(String value) {
        this.value = value;
        editText.setText(value);
    }

    public void setImeOptios(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * There is no tap action, so FormItem.init sets this null listener on the custom view.
     */
    @Override
    public OnClickListener customItemClick() {
        return null;
    }
}
