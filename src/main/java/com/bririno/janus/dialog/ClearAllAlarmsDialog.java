/*
 * Builds a confirmation dialog for clearing all alarms, and the dialog requires a typed reason
 * before its action button is enabled. The constructor loads the loader layout. Then init adds a
 * message view, lets DialogConfirmation.init fill in the title, message and buttons, relabels the
 * buttons and appends a mandatory reason field. A text watcher keeps the action button enabled
 * only while the field holds text. Callers read the reason with getReason, lock the form with
 * enableView and toggle the loading view with showLoader while work runs.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.form.EditTextCustom;
import com.faac.jms.R;

import java.util.Objects;

public class ClearAllAlarmsDialog extends DialogConfirmation {

    /**
     * Created by addReasonEditText during init. getReason and enableView dereference it, so they
     * need the constructor to have finished.
     */
    private EditTextCustom editTextCustom;



    public ClearAllAlarmsDialog(Activity activity, String message, View.OnClickListener okListener, final String title) {
        super(activity, R.style.myDialog);
        setOwnerActivity(activity);

        setCanceledOnTouchOutside(false);

        // Must come before init, which looks up the container, title and buttons in this layout.
        setContentView(R.layout.dialog_generic_loader);

        init(message, title);

        // setOkClickListener skips a null listener, so passing null leaves the action button with
        // whatever listener it already had.
        setOkClickListener(okListener);
    }

    void init(String message, final String title) {

        TextViewCustom messageView = new com.bririno.janus.TextViewCustom(getContext(), null, R.style.myTextView);
        messageView.setTextColor(getContext().getResources().getColor(R.color.grey_words));
        messageView.setTextAppearance(getContext(), R.style.myTextView);
        messageView.setCustomFont(getContext(), "fonts/opensans-light.ttf");

        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
        messageView.setPadding(padding, padding, padding, padding);
        // Gives the view the id that DialogConfirmation.init looks up to set the message text, so
        // the view must be in the container before super.init runs.
        messageView.setId(com.jalvovan.R.id.message);
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        container.addView(messageView);

        super.init(message, title);

        ((TextView) closeButton).setText(LocalizationManager.getLocalizedValue(getContext(),R.string.generic_close));
        ((TextView) okButton).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_execute)));
        addReasonEditText();
        // Starts disabled because the reason field is empty. The watcher added in
        // addReasonEditText turns it back on once text is typed.
        okButton.setEnabled(false);
    }

    private void addReasonEditText() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        editTextCustom = new EditTextCustom(getOwnerActivity(), "alarm.clear_all_alarms_alarm.reason", "",LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.alarm_reason)));
        editTextCustom.setDimensions();
        editTextCustom.setMandatory(true);
        container.addView(editTextCustom);
        EditText edit = editTextCustom.getEditText();

        InputFilter[] FilterArrayList = new InputFilter[1];
        int maxCharacterSize = 256;
        // Caps the reason at 256 characters. Longer typed or pasted input is truncated by the
        // filter rather than rejected.
        FilterArrayList[0] = new InputFilter.LengthFilter(maxCharacterSize);
        edit.setFilters(FilterArrayList);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, enables the action button. Clearing the
                // field disables it again.
                if (s.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setOkClickListener(final View.OnClickListener onOkClick) {
        if (onOkClick != null) {
            this.setOkListener(onOkClick);
        }
    }

    /**
     * Returns the field's raw text with no trimming.
     */
    public String getReason() {
        return editTextCustom.getEditText().getText().toString();
    }

    /**
     * Toggles the field and both buttons together. Passing true enables the action button even
     * when the field is empty, because the watcher only reacts to text changes.
     */
    public void enableView(boolean isEnabled) {
        editTextCustom.getEditText().setEnabled(isEnabled);
        okButton.setEnabled(isEnabled);
        closeButton.setEnabled(isEnabled);
    }

    public void showLoader(final boolean showLoader) {
        // Posts to the UI thread so it can be called from a background callback. requireNonNull
        // throws if no owner activity is set.
        Objects.requireNonNull(getOwnerActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View loadingView = findViewById(R.id.loading);
                if (showLoader) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
