/*
 * A confirmation dialog that collects a log message of up to 256 characters from the user. The
 * constructor loads a layout with a loader, and init builds the content. init adds a message view
 * and runs the base init, then hides that view and relabels the close and execute buttons. Finally
 * it adds a multi-line mandatory input, and a text watcher enables the OK button only while the
 * input has text. Callers read the text with getReason, lock the dialog with enableView while
 * sending, and can toggle the loading indicator with showLoader from any thread.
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

public class AddLogDialog extends DialogConfirmation
{

    /**
     * The reason input; it is created in init, so getReason and enableView need init to have run.
     */
    private EditTextCustom editTextCustom;

	public AddLogDialog(Activity activity, String message, View.OnClickListener okListener, String okLabel)
	{
		super(activity, R.style.myDialog);
        setOwnerActivity(activity);
        // Touching outside does not cancel, so a message being typed or sent is not lost by a
        // stray tap.
        setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_generic_loader);
		init(message, okLabel);
		setOkClickListener(okListener);
	}

	@Override
	void init(String message, String okText)
	{
		// A message text view is added to the container before super.init and hidden after it, so
		// the message passed in is never visible.
		TextViewCustom textViewCustom = new TextViewCustom(getContext(), null, R.style.myTextView);
		textViewCustom.setTextColor(getContext().getResources().getColor(R.color.grey_words));
		textViewCustom.setTextAppearance(getContext(), R.style.myTextView);
		textViewCustom.setCustomFont(getContext(), "fonts/opensans-light.ttf");
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
		textViewCustom.setPadding(padding, padding, padding, padding);
		textViewCustom.setId(com.jalvovan.R.id.message);
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		container.addView(textViewCustom);

		super.init(message, okText);

		findViewById(com.jalvovan.R.id.message).setVisibility(View.GONE);

		((TextView) closeButton).setText(LocalizationManager.getLocalizedValue(getContext(), R.string.generic_close));
		((TextView) okButton).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_execute)));

        addReasonEditText();

        // OK starts disabled, because the input is empty until the user types.
        okButton.setEnabled(false);
	}

    /**
	 * Add a EditTextCustom to the container
	 */
    private void addReasonEditText()
	{

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        editTextCustom = new EditTextCustom(getOwnerActivity(), "alarm.clear_all_alarms_alarm.reason", "",
                LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()),
                        Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.popup_add_log_message_message)));
        editTextCustom.setDimensions();
        editTextCustom.setMandatory(true);

		// The 30 px top and bottom padding separates the input from the other container contents.
		editTextCustom.setPadding(0, 30, 0, 30);
        container.addView(editTextCustom);

        EditText editText = editTextCustom.getEditText();
        editText.setMaxLines(5);
        editText.setSingleLine(false);
        editText.invalidate();
        editText.requestLayout();
		// Input is capped at 256 characters, and up to 5 lines are shown.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});

        editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Any non-empty text, even only spaces, enables OK; deleting everything disables
				// it again.
				if (cs.length() > 0){
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, 	int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});
	}

    private void setOkClickListener(View.OnClickListener okClickListener)
    {
        // A null listener is skipped, so callers can pass null and attach the OK handler later
        // with setOkListener.
        if (okClickListener != null)
        {
            setOkListener(okClickListener);
        }
    }

    public String  getReason()
    {
        return editTextCustom.getEditText().getText().toString();
    }

    /**
     * Passing false locks the input and both buttons, so the dialog can be neither edited nor
     * closed during a request.
     */
    public void enableView(boolean enable)
    {

        editTextCustom.getEditText().setEnabled(enable);
        okButton.setEnabled(enable);
        closeButton.setEnabled(enable);
    }

    public void showLoader(final boolean show)
    {

        // The loader is toggled on the UI thread, so this can be called from a network callback.
        // It needs a non-null owner activity.
        Objects.requireNonNull(getOwnerActivity()).runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                View loader = findViewById(R.id.loading);
                if (show) {
                    loader.setVisibility(View.VISIBLE);
                } else {
                    loader.setVisibility(View.GONE);
                }

            }
        });

    }

}
