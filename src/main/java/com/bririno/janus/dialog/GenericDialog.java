/*
 * Shows a non-cancelable dialog with a title, a message and one button. init fills the
 * generic_dialog layout and wires that button to onClickCloseDialog, an empty hook for subclasses.
 * setOkButton and setCancelButton only change the button's label and background.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

import java.util.Objects;

public class GenericDialog extends Dialog {
    private TextView closeDialog;

    /**
     * Skips init, so no layout is set and closeDialog stays null.
     */
    public GenericDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    public GenericDialog(Context context, String message, String title) {
        super(context, R.style.myDialog);
        init(message, title, context);
    }

    /**
     * The title comes from the "generic.info" localization key.
     */
    public GenericDialog(Context context, String message) {
        this(context, message, LocalizationManager.getLocalizedValue(context, "generic.info"));
    }


    private void init(String message, String title, Context context) {
        setContentView(R.layout.generic_dialog);
        setCanceledOnTouchOutside(false);
        TextView text = (TextView) findViewById(R.id.message);
        text.setText(message);
        // context must be an Activity, and the owner activity set here is read through
        // requireNonNull below.
        setOwnerActivity((Activity) context);
        TextView mainTitle = (TextView) findViewById(R.id.dialog_title);
        mainTitle.setText(title);
        closeDialog = (TextView) findViewById(R.id.close_dialog);
        closeDialog.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.close"));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickCloseDialog();
            }

        });
        setCancelable(false);
        // Order matters: setOkButton sets the ok label and background, then setCancelButton
        // overwrites both, so after init the button shows the "generic.close" text on the gray
        // background.
        setOkButton();
        setCancelButton();
    }

    public View getCloseDialog() {
        return closeDialog;
    }


    public void setCancelButton() {
        closeDialog.setText(LocalizationManager.getLocalizedValue(getContext(), "generic.close"));
        closeDialog.setBackgroundResource(R.drawable.selector_gray_button);
    }

    /**
     * Replaces the click listener, so onClickCloseDialog no longer runs; the ok background stays,
     * but the label is set back to the "generic.close" text.
     */
    public void setOkButton(final View.OnClickListener onClickListener) {
        setOkButton();
        closeDialog.setOnClickListener(onClickListener);
        closeDialog.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.close"));
    }

    private void setOkButton() {
        closeDialog.setText(LocalizationManager.getLocalizedValue(getContext(), "generic.ok"));
        closeDialog.setBackgroundResource(R.drawable.button_background_selector);
    }

    /**
     * Empty by default, so clicking the button does not dismiss the dialog unless a subclass does.
     */
    protected void onClickCloseDialog() {
    }

}
