/*
 * A form item whose custom view is a RelativeLayout: the switch is pinned right, and the header
 * fills the left up to the switch. Toggling writes "true" or "false" into value and then tells the
 * listener. setChecked and resetValue keep value and the switch in step from code. isChecked,
 * setChecked, setEnable, setHeader and resetValue all use views created in getCustomView.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bririno.janus.CustomSwitch;
import com.bririno.janus.TextViewCustom;
import com.faac.jms.R;

/**
 * A form item made of a header and an on/off switch. The value is "true" or "false".
 */
public class SwitchCustom extends FormItem {
    // Assigned in getCustomView during the super constructor; no initializers.
    private TextViewCustom headerView;
    private CustomSwitch switchView;

    public SwitchCustom(Context context, String key, String value, String header) {
        super(context, key, value, header);
    }

    @Override
    protected View getCustomView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPx));
        layout.setBackgroundResource(R.drawable.bkg_reporting_edit_text);

        switchView = new CustomSwitch(getContext());
        // The id lets the header's LEFT_OF rule refer to the switch.
        switchView.setId(R.id.switch2);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchView.setLayoutParams(switchParams);
        switchView.setPadding(0, 0, getPadding(), 0);
        // parseBoolean gives true only for "true" ignoring case. Null or any other text starts the
        // switch unchecked.
        switchView.setChecked(Boolean.parseBoolean(value));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Value is updated before the listener runs, so the listener reads the new state.
                value = String.valueOf(isChecked);
                if (listener != null) {
                    listener.onValueChanged(SwitchCustom.this);
                }
            }
        });
        layout.addView(switchView);

        headerView = new TextViewCustom(getContext());
        headerView.setTextAppearance(getContext(), R.style.myTextView);
        headerView.setPadding(getPadding(), 0, getPadding(), 0);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setText(header);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The header ends at the switch's left edge, so long text wraps instead of running under
        // the switch.
        headerParams.addRule(RelativeLayout.LEFT_OF, R.id.switch2);
        headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerView.setLayoutParams(headerParams);
        layout.addView(headerView);
        return layout;
    }

    @Override
    protected OnClickListener customItemClick() {
        // The row has no click action of its own; the state changes only through the switch.
        return null;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
        // Value is written directly as well, so it matches the switch whether or not a change
        // callback runs.
        value = String.valueOf(checked);
    }

    public void setEnable(boolean enable) {
        switchView.setEnabled(enable);
        if (!enable) {
            // A disabled item greys only the header text. The switch's own look depends on
            // setEnabled.
            headerView.setTextColor(getResources().getColor(R.color.grey_login_over));
        } else {
            // Re-enabling reapplies the text style instead of a stored colour, which undoes the
            // grey set above.
            headerView.setTextAppearance(getContext(), R.style.myTextView);
        }
    }

    /**
     * Shows the header text again.
     */
    public void setHeader() {
        headerView.setText(header);
    }

    @Override
    public void resetValue() {
        super.resetValue();
        // Moves the switch to whatever value holds after super.resetValue, using the same
        // parseBoolean rule as the initial state.
        switchView.setChecked(Boolean.parseBoolean(value));
    }
}
