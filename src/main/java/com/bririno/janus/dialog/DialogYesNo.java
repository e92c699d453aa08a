/*
 * Shows a confirmation dialog with a title, a message and OK and cancel buttons, whose labels are
 * read through LocalizationManager. The public constructor sets the layout and then finds and
 * fills the views, so the button helpers depend on it. The protected constructor only records the
 * owner activity and leaves the content to subclasses. The loader helpers post their visibility
 * change to the owner activity's UI thread, so they need the dialog to be built with an Activity
 * context.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

public class DialogYesNo extends Dialog {

    /**
     * Protected so subclasses can reach the cancel button. init casts it to TextViewCustom.
     */
    protected View noButton;
    private View okButton;

    /**
     * The owner activity is recorded only for an Activity context. With any other context
     * getOwnerActivity returns null, and showLoader and hideLoader would fail.
     */
    protected DialogYesNo(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public DialogYesNo(Context context, int themeResId, String message, String title) {
        this(context, themeResId);
        // The layout has to be set before init, because init looks up views inside it.
        setContentView(R.layout.settings_dialog_confirmation);
        init(message, title);
    }

    private void init(String message, String title) {
        setMessage(message);
        setTitle(title);
        noButton = findViewById(R.id.cancel);
        ((TextViewCustom) noButton).setText(LocalizationManager.getLocalizedValue(getContext(),"generic.no"));
        okButton = findViewById(R.id.ok);
        ((TextViewCustom) okButton).setText(LocalizationManager.getLocalizedValue(getContext(),"generic.true"));
    }

    public void setTitle(String title) {
        TextView textView = findViewById(R.id.title);
        textView.setText(title);
    }

    /**
     * Used for set the message of the message
     * @param message message to set and to show into TextView element
     */
    public void setMessage(String message) {
        // The message view id comes from the com.jalvovan R class, so the layout must
        // contain a view with that id.
        TextView textView = findViewById(com.jalvovan.R.id.message);
        textView.setText(message);
    }

    public void hideButtons(){
        okButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
    }

    public void hideButtonOk(){
        okButton.setVisibility(View.GONE);
        noButton.setVisibility(View.VISIBLE);
        setMarginEnable(false);
    }

    public void hideButtonNo(){
        okButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.GONE);
        setMarginEnable(false);
    }

    public void showButtons(){
        okButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the cancel button's right margin to 10 dp converted to pixels, or to 0. The hide
     * helpers pass false, removing the gap when a single button is shown.
     */
    private void setMarginEnable(boolean enable){
        View view = findViewById(R.id.cancel);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        int pxMargin = (int) Utils.convertDpToPixels(getContext(), 10);
        params.rightMargin = enable ? pxMargin : 0;
        view.setLayoutParams(params);
    }

    /**
     * Used for set click listener to a dialog object
     * @param listener listener to set on ok button of dialog
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void showLoader() {
        // Posting through runOnUiThread lets this be called from a worker thread; on the UI thread
        // it runs at once.
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoader() {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }
}
