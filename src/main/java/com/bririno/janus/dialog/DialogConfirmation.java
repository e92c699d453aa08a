/*
 * A generic two-button confirmation dialog that other dialogs extend. The package-private
 * two-argument constructor only applies the theme and owner, leaving layout and init to
 * subclasses. The public constructors load the confirmation layout, show the close/action button
 * row and run init. init sets the message and title, labels both buttons and makes close dismiss
 * the dialog. okButton and closeButton are assigned only in init, so setOkListener and
 * hideOkButton need init to have run first.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;

public class DialogConfirmation extends Dialog {

    /**
     * Package-private so subclasses can relabel and enable these buttons after init.
     */
    View closeButton;
    View okButton;

    DialogConfirmation(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public DialogConfirmation(Context context, int themeResId, String message, String title) {
        this(context, themeResId);
        setContentView(R.layout.settings_dialog_confirmation);
        // The layout holds two button rows. Only the close/action row is shown.
        findViewById(R.id.ok_cancel_buttons).setVisibility(View.GONE);
        findViewById(R.id.close_action_buttons).setVisibility(View.VISIBLE);

        init(message,title);
    }

    void init(String message, String title) {
        ((TextView) findViewById(com.jalvovan.R.id.message)).setText(message);
        ((TextView) findViewById(R.id.title)).setText(title);
        closeButton = findViewById(R.id.close_btn);
        ((TextView) closeButton).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_cancel)));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = findViewById(R.id.action_btn);
        ((TextView) okButton).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_ok)));
    }

    public DialogConfirmation(Context context, String message, View.OnClickListener okListener, String title) {
        this(context, R.style.myDialog, message,title);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // A null listener is passed straight through, which clears any click handler on the action
        // button.
        setOkListener(okListener);
    }

    public void hideOkButton(String message) {
        okButton.setVisibility(View.GONE);
        ((TextView) findViewById(com.jalvovan.R.id.message)).setText(message);
        // The close button is left alone on the row, so its right margin is removed.
        setMarginEnable(false);
    }

    private void setMarginEnable(boolean isEnable) {
        View closeButton = findViewById(R.id.close_btn);
        LinearLayout.LayoutParams closeButtonParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        // The margin is 10dp converted to pixels, for example 20px at density 2. Passing false
        // sets it to 0.
        int margin = (int) Utils.convertDpToPixels(getContext(), 10);
        closeButtonParams.rightMargin = isEnable ? margin : 0;
        closeButton.setLayoutParams(closeButtonParams);
    }

    public void setOkListener(View.OnClickListener okListener) {
        okButton.setOnClickListener(okListener);
    }
}
