/*
 * Shows a non-cancelable confirmation dialog with an info title, a message, an OK button that runs
 * the caller's listener and a close button that dismisses. init sets the layout and then wires OK
 * before close; the theme-only constructor skips all of this.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

public class GenericDialogOkCancel extends Dialog {
    private TextView okBtn;
    private TextView closeDialog;

    /**
     * Skips init, so no layout is set and okBtn and closeDialog stay null.
     */
    public GenericDialogOkCancel(Context context, int theme) {
        super(context, theme);
    }

    public GenericDialogOkCancel(Context context, String message,
                                 final View.OnClickListener onClickListener) {
        super(context, R.style.myDialog);
        init(message, LocalizationManager.getLocalizedValue(context, R.string.generic_info), context, onClickListener);
    }

    /**
     * Passes a null listener, so OK has no click action until setOkButton is called again.
     */
    public GenericDialogOkCancel(Context context, String message) {
        this(context, message, null);
    }


    private void init(String message, String title, Context context, View.OnClickListener onClickListener) {
        setContentView(R.layout.generic_dialog_ok_cancel);
        setCanceledOnTouchOutside(false);
        TextView text = (TextView) findViewById(R.id.message);
        text.setText(message);
        setOwnerActivity((Activity) context);
        TextView mainTitle = (TextView) findViewById(R.id.dialog_title);
        mainTitle.setText(title);
        setCancelable(false);
        setOkButton(onClickListener);
        setCancelButton();
    }

    /**
     * closeDialog is assigned only here, so setCloseButton has an effect only after init.
     */
    private void setCancelButton() {
        closeDialog = (TextView) findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }

        });
        closeDialog.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.close));
    }

    public void setOkButton(final View.OnClickListener onClickListener) {
        okBtn = (TextView) findViewById(R.id.action);
        okBtn.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.generic_ok));
        okBtn.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the default dismiss listener; the null check covers the theme-only constructor.
     */
    public void setCloseButton(View.OnClickListener onClickListener){
        if (closeDialog != null) {
            closeDialog.setOnClickListener(onClickListener);
        }
    }

    public void setOkBtnText(String text) {
        okBtn.setText(text);
    }
}
