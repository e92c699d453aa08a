/*
 * Builds the bars that frame a settings detail screen inside a RelativeLayout: a top-aligned
 * header with an upper-cased title, and a bottom-aligned footer with ok and cancel buttons
 * inflated from a row layout. Which bars exist depends on the constructor used. The button methods
 * and title setters look views up in footer, so a footer must exist first, built either by a
 * constructor that takes a listener or by setListener. Every new footer starts with both buttons
 * disabled, and callers enable them, for example when a form value changes.
 */
package com.bririno.janus.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.faac.jms.R;

/**
 * manages the header and footer part of the settings screens
 */
public class SettingsHeaderFooterManager {

    private LinearLayout header;
    protected LinearLayout footer;
    /**
     * Set only by setListener. The constructors pass their listener straight to setFooter without
     * storing it, so for them getListener returns null.
     */
    private Listener listener; // listener for the ok and cancel button

    // used, when we don't need ok/cancel buttons
    public SettingsHeaderFooterManager(Context context, String title) {
        // footer stays null with this constructor, so setListener must run before getFooter or any
        // button method is used.
        setHeader(context, title);
    }

    // used, when we need an ok/cancel button but no title
    protected SettingsHeaderFooterManager(Context context, Listener listener) {
        // header stays null here, so getHeader returns null.
        setFooter(context, listener);
    }

    protected SettingsHeaderFooterManager(Context context, String title, Listener listener) {
        setHeader(context, title);
        setFooter(context, listener);
    }

    /**
     * title must be non-null because it is upper-cased. The header gets the id settings_header,
     * which a screen's layout rules can use to place content below it.
     */
    private void setHeader(Context context, String title) {
        // creating the header layout
        header = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setLayoutParams(layoutParams);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(context.getResources().getColor(R.color.occupancy_container));
        header.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        // The divider is drawn only after the last child, which puts it along the header's bottom
        // edge.
        header.setShowDividers(LinearLayout.SHOW_DIVIDER_END);

        TextViewCustom headerTitle = new TextViewCustom(context);
        headerTitle.setText(title.toUpperCase());
        headerTitle.setTextAppearance(context, R.style.myTextViewTitles);
        int padding = (int) Utils.convertDpToPixels(context, 10f);
        headerTitle.setPadding(padding, padding, padding, padding);
        headerTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setId(R.id.settings_header);
        header.addView(headerTitle);
    }

    /**
     * Each call creates a new footer and replaces the field, but a footer already added to a
     * parent stays in that parent. The buttons call the listener passed to this call, not the
     * stored field.
     */
    protected void setFooter(Context context, Listener listener) {

        // create the footer layout
        footer = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(layoutParams);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setBackgroundColor(context.getResources().getColor(R.color.occupancy_container));
        footer.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        // The divider is drawn only before the first child, which puts it along the footer's top
        // edge.
        footer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        // adding the ok/cancel buttons
        final View buttonRow = LayoutInflater.from(context).inflate(R.layout.ok_cancel_row, null);
        // The row is inflated without a parent, so the layout params of its root in the XML are
        // not applied. The 10 dp padding is converted to pixels for the current screen density.
        int padding = (int) Utils.convertDpToPixels(context, 10f);
        buttonRow.setPadding(padding, padding, padding, padding);
        footer.setId(R.id.settings_footer);
        footer.addView(buttonRow);

        // button initialization cancel
        TextViewCustom cancelButton = (TextViewCustom) buttonRow.findViewById(R.id.ok_cancel_cancel);
        cancelButton.setText(LocalizationManager.getLocalizedValue(context, "generic.cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClick();
            }
        });

        // button initializaiton ok button
        TextViewCustom okButton = (TextViewCustom) buttonRow.findViewById(R.id.ok_cancel_ok);
        okButton.setText(LocalizationManager.getLocalizedValue(context, "generic.ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClick();
            }
        });
        // A freshly built footer always starts with both buttons disabled until a caller enables
        // them.
        disableButtons(context);
    }

    public LinearLayout getHeader() {
        return header;
    }

    public LinearLayout getFooter() {
        return footer;
    }

    /**
     * Makes the ok button non-clickable, disabled and 60% opaque. enableOkButton undoes this by
     * restoring the selector background at full alpha 255.
     */
    public void disableOkButton(Context context) {
        View okButton = footer.findViewById(R.id.ok_cancel_ok);
        okButton.setClickable(false);
        okButton.setEnabled(false);
        okButton.getBackground().setAlpha(153);  // 60% opacity (255*0.6)
    }

    public void enableOkButton(Context context) {
        View okButton = footer.findViewById(R.id.ok_cancel_ok);
        okButton.setEnabled(true);
        okButton.setBackgroundResource(R.drawable.button_background_selector);
        okButton.setClickable(true);
        okButton.getBackground().setAlpha(255);
    }

    /**
     * Only clickability and background colour change here; setEnabled is not called on the cancel
     * button, unlike the ok button.
     */
    public void disableCancelButton(Context context) {
        View cancelButton = footer.findViewById(R.id.ok_cancel_cancel);
        cancelButton.setClickable(false);
        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.grey_login_over));
    }

    public void enableCancelButton(Context context) {
        View cancelButton = footer.findViewById(R.id.ok_cancel_cancel);
        cancelButton.setBackgroundResource(R.drawable.selector_gray_button);
        cancelButton.setClickable(true);
    }

    /**
     * disables the ok button and the cancel button
     * @param context the current context
     */
    public void disableButtons(Context context) {
        disableCancelButton(context);
        disableOkButton(context);
    }

    public void enableButtons(Context context) {
        enableCancelButton(context);
        enableOkButton(context);
    }

    private void setOkButton(String title) {
        TextView okButton = (TextView) footer.findViewById(R.id.ok_cancel_ok);
        okButton.setText(title);
    }

    private void setCancelButton(String title) {
        TextView cancelButton = (TextView) footer.findViewById(R.id.ok_cancel_cancel);
        cancelButton.setText(title);
    }

    public void setOkCancelButton(String okTitle, String cancelTitle) {
        setOkButton(okTitle);
        setCancelButton(cancelTitle);
    }

    /**
     * Stores the listener and rebuilds the footer with it. A footer fetched earlier through
     * getFooter is then no longer the one the button methods act on.
     */
    public void setListener(Context context, Listener listener) {
        this.listener = listener;
        setFooter(context, listener);
    }

    public Listener getListener() {
        return listener;
    }

    public interface Listener {

        void onCancelClick();

        void onOkClick();
    }
}
