/*
 * Builds a dialog from a layout resource given by the caller, sized to the screen, and wires its
 * close and action buttons to the empty hooks onClickCloseDialog and onClickOkDialog. Callers add
 * their own views to the layout's container through setContent, or use the warning variant, which
 * clears the container and sets the title first. The layout is expected to hold close_dialog,
 * action, container and dialog_title views.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

public class GenericDialogContents extends Dialog {
    final View closeDialog;
    final View okDialog;

    /**
     * contentArea is a layout resource inflated as the whole dialog body; contextActivity must be
     * an Activity for the tablet check.
     */
    public GenericDialogContents(Context contextActivity, final int theme, final int contentArea) {
        super(contextActivity, theme);
        LayoutInflater factory = LayoutInflater.from(contextActivity);
        View contentView = factory.inflate(contentArea, null);
        setContentView(contentView);

        FrameLayout.LayoutParams contentDimensions = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        Point point = Utils.getScreenDimensions(contextActivity);
        // Tablets get two thirds of the screen height, wrap width and a minimum height of 400dp
        // capped at the screen height; phones get 80% of the height and 13/14 of the width.
        if(Utils.isTablet((Activity) contextActivity)) {
            Timber.d("set alarm details dialog dimensions");
            contentDimensions.height = point.y * 2/3;
            contentDimensions.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(contextActivity , 400) , point.y));
        } else {
            contentDimensions.height = point.y * 8/10;
            contentDimensions.width = point.x * 13/14;
        }
        setCanceledOnTouchOutside(false);
        // Both buttons only forward to hooks, so neither dismisses the dialog unless a subclass
        // does.
        closeDialog = findViewById(R.id.close_dialog);
        ((TextView)closeDialog).setText(LocalizationManager.getLocalizedValue(getContext(), "generic.close"));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickCloseDialog();
            }

        });

        okDialog = findViewById(R.id.action);
        ((TextView)okDialog).setText(LocalizationManager.getLocalizedValue(getContext(), "generic.ok"));
        okDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickOkDialog();
            }

        });
    }

    public View getOnClickButton() {
        return this.okDialog;
    }

    /**
     * Appends without clearing the container, so repeated calls stack views.
     */
    public void setContent(final View content) {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);

        // a view can only have one parent
        if(content.getParent() != null)
        {
            ((ViewGroup)content.getParent()).removeView(content);
        }

        layout.addView(content);
    }

    /**
     * Leaves only the action button visible.
     */
    public void setContentWarning(final View content, String title) {
        setContentWarningTwoButtons(content, title);
        closeDialog.setVisibility(View.GONE);
    }

    /**
     * Clears the container first, so the warning content replaces anything added before.
     */
    private void setContentWarningTwoButtons(final View content, String title) {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);
        layout.removeAllViews();
        TextView mainTitle = (TextView) findViewById(R.id.dialog_title);
        mainTitle.setText(title);
        mainTitle.setVisibility(View.VISIBLE);
        setContent(content);
    }

    void setTitle(String title) {
        TextView mainTitle = (TextView) findViewById(R.id.dialog_title);
        mainTitle.setText(title);
        mainTitle.setVisibility(View.VISIBLE);
    }

    protected void onClickCloseDialog() {
    }
    protected void onClickOkDialog() {
    }

    /**
     * Any exception while setting the text is logged through Timber and not rethrown.
     */
    public void setTextCloseButton(String text) {
        try {
            ((TextView) closeDialog).setText(text);
        }catch (Exception e) {
            Timber.e(e);
        }

    }
}
