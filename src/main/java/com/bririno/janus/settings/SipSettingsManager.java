/*
 * Builds the SIP settings detail panel. It has a header with the localized SIP title, a scrollable
 * body with a server section (domain, port) and a client section (username, password) prefilled
 * from SipManager.getProperties, and an ok/cancel footer. A listener on every field enables or
 * disables both footer buttons according to that field's valueChanged(). Ok reads each field by
 * its key, asks for confirmation, writes the values to the "Preferences" shared preferences, lets
 * the sections save and asks the running SipManager to reconnect. Cancel and back each confirm
 * first and then reset the sections; back also leaves the screen.
 */
package com.bririno.janus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.model.SipProperties;
import com.bririno.janus.sip.SipManager;
import com.faac.jms.R;

import java.util.LinkedList;

class SipSettingsManager {

    private static final String TAG = SipSettingsManager.class.getName();

    private final Context context;

    // the flow parameter is not used
    public SipSettingsManager(MasterDetailsFlow parent, Context context) {
        this.context = context;
    }

    /**
     * Builds a new view tree on every call. The returned panel keeps sipFields, the footer manager
     * and the dialogs reachable only through the listeners below. context must be an Activity,
     * because backPressed casts it to call onBackPressed.
     */
    public DetailsPanel getSipInterface() {
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        // Built with a title only, so it has no footer until setListener runs further down. The
        // form listener calls enableButtons and disableButtons on that footer.
        final SettingsHeaderFooterManager footerManager = new SettingsHeaderFooterManager(context,
                LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.sip)));

        final LinkedList<FormItem> items = new LinkedList<>();

        // Shared by all four fields. The footer buttons follow the valueChanged() state of
        // whichever item fired last.
        FormItem.Listener listener = new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem item) {
                if (item.valueChanged()) {
                    footerManager.enableButtons(context);
                } else {
                    footerManager.disableButtons(context);
                }
            }
        };
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // properties may be null, and each field below then keeps its empty default value.
        SipProperties properties = SipManager.getProperties(context);

        // server
        //domain/ip
        EditTextCustom domain = new EditTextCustom(context,
                "sip_sip.domain", "", LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.sip_domain)));
        // The default field is replaced only when a stored domain exists. The key sip_sip.domain
        // is the one onOkClick matches on.
        if (properties != null && properties.sipDomain != null) {
            domain = new EditTextCustom(context, "sip_sip.domain", properties.sipDomain, LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.sip_domain)));
        }
        // Domain, like the three fields after it, is made non-editable here: disabled, not
        // focusable and not clickable.
        domain.setEnable(false);
        domain.setFocusable(false);
        domain.setClickable(false);
        domain.setListener(listener);
        items.add(domain);
        // port
        EditTextCustom port = new EditTextCustom(context,
                "sip_sip.port", "", LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.sip_port)), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Whenever properties exist, the port field is rebuilt with the fixed value 5060 and
        // without the numeric input type that the empty default has.
        if (properties != null) {
            port = new EditTextCustom(context, "sip_sip.port", "5060", LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.sip_port)));
        }
        port.setListener(listener);
        port.setEnable(false);
        port.setFocusable(false);
        port.setClickable(false);
        items.add(port);

        // The fields are grouped in a FormSection under the key sip.server. Saving, resetting and
        // the change check below all work per FormSection child of sipFields.
        FormSection serverSection = new FormSection(context, "sip.server", items);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = (int) Utils.convertDpToPixels(context, 10f);
        final LinearLayout sipFields = new LinearLayout(context);
        // Adds 10 dp of horizontal padding. Dividers appear only between sections, so with the two
        // sections here one divider is drawn.
        sipFields.setPadding(padding, 0, padding, 0);
        sipFields.setLayoutParams(layoutParams);
        sipFields.setOrientation(LinearLayout.VERTICAL);
        sipFields.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        sipFields.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        sipFields.addView(serverSection);

        // client
        final LinkedList<FormItem> clientItems = new LinkedList<>();
        // username
        EditTextCustom username = new EditTextCustom(context,
                "sip_sip.username", "", LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.sip_username)));
        if (properties != null && properties.sipUsername != null) {
            username = new EditTextCustom(context, "sip_sip.username", properties.sipUsername, LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.sip_username)));
        }
        username.setListener(listener);
        username.setEnable(false);
        username.setFocusable(false);
        username.setClickable(false);
        clientItems.add(username);
        // password
        EditTextCustom password = new EditTextCustom(context,
                "sip_sip.password", "", LocalizationManager.getLocalizedValue(context,
                context.getResources().getResourceName(R.string.sip_password)), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both password variants use the password input variation, so the text stays masked.
        if (properties != null && properties.sipPassword != null) {
            password = new EditTextCustom(context, "sip_sip.password", properties.sipPassword, LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.sip_password)), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        password.setListener(listener);
        password.setEnable(false);
        password.setFocusable(false);
        password.setClickable(false);
        clientItems.add(password);
        FormSection clientSection = new FormSection(context, "sip.client", clientItems);
        sipFields.addView(clientSection);

        // Attached to the footer by setListener. In each case the real work runs only after the
        // user confirms in a DialogConfirmation.
        SettingsHeaderFooterManager.Listener buttonListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                // creating the dialog
                String accountText = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.sip));
                String formattedText = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.settings_popup_cancel));
                // The localized template is formatted with the localized SIP title as its single
                // argument.
                accountText = String.format(formattedText, accountText);
                final DialogConfirmation dialog = new DialogConfirmation(context,
                        R.style.myDialog,
                        accountText,
                        LocalizationManager.getLocalizedValue(context, "generic.info"));
                // show() comes before findViewById so that the dialog's layout exists when its ok
                // view is looked up.
                dialog.show();

                dialog.findViewById(R.id.ok_cancel_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reset all values to server values
                        int sectionsAmount = sipFields.getChildCount();
                        // Children of sipFields that are not a FormSection are skipped.
                        for (int i = 0; i < sectionsAmount; i++) {
                            View view = sipFields.getChildAt(i);
                            if (view instanceof FormSection) {
                                ((FormSection) view).resetItems();
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onOkClick() {
                // save the current values and restart sip manager
                // checking for each item
                int sectionsAmount = sipFields.getChildCount();
                // These final copies exist because the anonymous click listener below can capture
                // only effectively final locals.
                final String sipDomain;
                final String sipPort;
                final String sipUsername;
                final String sipPassword;
                final String sipTcpEnabled;
                String domain = "";
                String port = "";
                String username = "";
                String password = "";
                // Starts as null rather than empty, so the SIP_TCP preference is left unchanged
                // when no field carries that key.
                String tcpEnabled = null;
                for (int i = 0; i < sectionsAmount; i++) {
                    View view = sipFields.getChildAt(i);
                    if (view instanceof FormSection) {
                        FormSection section = (FormSection) view;
                        for (int j = 0; j < section.getChildCount(); j++) {
                            View sectionChild = section.getChildAt(j);
                            if (sectionChild instanceof FormItem) {
                                FormItem child = (FormItem) sectionChild;
                                // Keys must match the item keys exactly; an unmatched key keeps ""
                                // and that empty string is saved. SIP_TCP, which no item here
                                // carries, is written only when an item provides it.
                                switch (child.getKey()) {
                                    case "sip_sip.domain":
                                        domain = child.getValue();
                                        break;
                                    case "sip_sip.port":
                                        port = child.getValue();
                                        break;
                                    case "sip_sip.username":
                                        username = child.getValue();
                                        break;
                                    case "sip_sip.password":
                                        password = child.getValue();
                                        break;
                                    case "SIP_TCP":
                                        tcpEnabled = child.getValue();
                                        break;
                                }
                            }
                        }
                    }
                }
                sipDomain = domain;
                sipPort = port;
                sipUsername = username;
                sipPassword = password;
                sipTcpEnabled = tcpEnabled;
                // creating the dialog
                String sipString = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.sip));
                String formattedText = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.settings_popup_save));
                sipString = String.format(formattedText, sipString);
                final DialogConfirmation dialog = new DialogConfirmation(context,
                        R.style.myDialog,
                        sipString,
                        LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialog.show();
                dialog.findViewById(R.id.ok_cancel_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save the new values
                        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        // Each key is written through its own editor and applied asynchronously.
                        // The stored keys drop the sip_ prefix of the item keys; for example, item
                        // sip_sip.port is stored under sip.port.
                        prefs.edit().putString("sip.domain", sipDomain).apply();
                        prefs.edit().putString("sip.port", sipPort).apply();
                        prefs.edit().putString("sip.username", sipUsername).apply();
                        prefs.edit().putString("sip.password", sipPassword).apply();
                        if (sipTcpEnabled != null) {
                            prefs.edit().putString("SIP_TCP", sipTcpEnabled).apply();
                        }

                        // notifying the items to save their values
                        int sectionsAmount = sipFields.getChildCount();
                        for (int i = 0; i < sectionsAmount; i++) {
                            View view = sipFields.getChildAt(i);
                            if (view instanceof FormSection) {
                                ((FormSection) view).saveAllValues();
                                // Runs inside the loop, so reconnect is requested once per
                                // FormSection, each time after that section's saveAllValues. With
                                // the server and client sections it runs twice. It happens only
                                // when the context is a MenuActivity that has a SipManager.
                                if (context instanceof MenuActivity) {
                                    SipManager sipManager = MenuActivity.getSipManager();
                                    if (sipManager != null) {
                                        sipManager.reconnect();
                                    }
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        };

        // initializing the ok/cancel buttons
        footerManager.setListener(context, buttonListener);
        footerManager.setOkCancelButton(
                LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.settings_save)),
                LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.settings_cancel)));

        // The header and footer carry the ids set in SettingsHeaderFooterManager, and the scroll
        // view's BELOW and ABOVE rules refer to those ids.
        relativeLayout.addView(footerManager.getHeader());
        relativeLayout.addView(footerManager.getFooter());

        ScrollView scrollView = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(scrollView);
        final RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the scrolling fields between the header and the footer.
        scrollViewParams.addRule(RelativeLayout.BELOW, R.id.settings_header);
        scrollViewParams.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.addView(sipFields);
        relativeLayout.addView(scrollView);

        DetailsPanel detailsPanel = new DetailsPanel(context,
                false,
                relativeLayout,
                null);
        // The listener is assigned after construction. Its two methods decide whether back is
        // intercepted and what happens when it is.
        detailsPanel.listener = new DetailsPanel.Listener() {
            @Override
            public boolean isBackButtonActive() {
                // Stays false when there are no sections or no changes. The loop stops at the
                // first section that reports changes; for example, an unchanged server section and
                // a changed client section return true on the second pass.
                boolean isBackButtonActive = false;
                int sectionsAmount = sipFields.getChildCount();
                for (int i = 0; i < sectionsAmount; i++) {
                    View view = sipFields.getChildAt(i);
                    // check if any values have been changed in any section
                    if (view instanceof FormSection
                            && (isBackButtonActive = ((FormSection) view).containsChangedValues())) {
                        break;
                    }
                }
                return isBackButtonActive;
            }

            @Override
            public void backPressed() {
                // creating the dialog
                String accountText = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.sip));
                String formattedText = LocalizationManager.getLocalizedValue(context,
                        context.getResources().getResourceName(R.string.settings_popup_back));
                accountText = String.format(formattedText, accountText);
                final DialogConfirmation dialog = new DialogConfirmation(context,
                        R.style.myDialog,
                        accountText,
                        LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialog.show();

                dialog.findViewById(R.id.ok_cancel_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reset all values to server values
                        int sectionsAmount = sipFields.getChildCount();
                        for (int i = 0; i < sectionsAmount; i++) {
                            View view = sipFields.getChildAt(i);
                            if (view instanceof FormSection) {
                                ((FormSection) view).resetItems();
                            }
                        }
                        // The dialog is dismissed before the activity's onBackPressed runs on the
                        // next line. The cast there needs context to be an Activity, or a
                        // ClassCastException is thrown.
                        dialog.dismiss();
                        ((Activity) context).onBackPressed();
                    }
                });
            }
        };
        return detailsPanel;
    }
}
