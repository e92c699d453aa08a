/*
 * Builds the account settings screen: a personal-info form with first name, last name and email
 * fields filled from the current user, plus a language section that is added only once the culture
 * list arrives from the server. Save and Cancel in the header/footer are enabled only while some
 * field differs from its saved value, and every action first asks for confirmation in a dialog.
 * Saving URL-encodes the text fields and sends them with a culture id to the server. On success,
 * the user model is replaced from the response and the form takes the new values as its baseline.
 * If the language changed, the app is also relaunched. Choosing a language opens a second panel,
 * built by getLanguagesPanel, whose confirm writes the choice back into the language select and
 * pops that panel. The form and languageSection fields are shared by all these callbacks.
 */
package com.bririno.janus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LocalizationAction;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.asynctask.AsyncGetLoginCultures;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.form.GenericList;
import com.bririno.janus.form.GenericListItem;
import com.bririno.janus.form.GenericListViewForm;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.model.Culture;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.User;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

class AccountManager {

    private static final String TAG = "jms.AccountManager";

    /**
     * Passed to the language select so it can open the language panel, and used to pop that panel
     * once a language is confirmed.
     */
    private final MasterDetailsFlow masterInterface;
    private final Context context;
    /**
     * Stays null until culturesSuccess runs, then holds the section with the single language
     * select; the callbacks that build change checks and the save payload test it for null.
     */
    private FormSection languageSection;
    /**
     * Assigned in getAccountInterface before any field can fire a change; refreshApplicationInfo
     * only touches it when non-null.
     */
    private FormSection form;

    public AccountManager(MasterDetailsFlow master, Context context) {
        this.masterInterface = master;
        this.context = context;
    }

    /**
     * Assembles a page with the header, footer and a scrolling form container between them, starts
     * the culture request, and wraps everything in a DetailsPanel with showHistory false whose
     * back listener is attached after construction.
     */
    public DetailsPanel getAccountInterface() {
        RelativeLayout page = new RelativeLayout(context);
        final SettingsHeaderFooterManager headerFooter = new SettingsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, "settings.account"));

        LinkedList<FormItem> formItems = new LinkedList<>();

        // One listener is shared by every field, including the language select added later, and it
        // reads form and languageSection at call time, so a change in any section re-evaluates
        // both.
        final FormItem.Listener listener = new FormItem.Listener() {

            @Override
            public void onValueChanged(FormItem item) {
                // The buttons stay enabled while any field differs from its saved value.
                if (form.containsChangedValues() || (languageSection != null && languageSection.containsChangedValues())) {
                    headerFooter.enableButtons(context);
                } else {
                    headerFooter.disableButtons(context);
                }
            }
        };

        // The first argument is the item id that onOkClick and the reset paths later pass to
        // getFormItemById, so these strings must match exactly.
        EditTextCustom editTextFirstName = new EditTextCustom(context, "settings.account_settings.account.first_name", MenuActivity.getUser_2().firstName, LocalizationManager.getLocalizedValue(context, "settings.account.first_name"));
        editTextFirstName.setListener(listener);
        formItems.add(editTextFirstName);

        EditTextCustom editTextLastName = new EditTextCustom(context, "settings.account_settings.account.last_name", MenuActivity.getUser_2().lastName, LocalizationManager.getLocalizedValue(context, "settings.account.last_name"));
        editTextLastName.setListener(listener);
        formItems.add(editTextLastName);

        EditTextCustom mail = new EditTextCustom(context, "settings.account_settings.account.email", MenuActivity.getUser_2().email, LocalizationManager.getLocalizedValue(context, "settings.account.email"));
        mail.setListener(listener);
        formItems.add(mail);


        form = new FormSection(context, "settings.account.personal_info", formItems);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp converted to pixels for the current screen density, applied as left and right
        // padding only.
        final int padding = (int) Utils.convertDpToPixels(context, 10);

        final LinearLayout formContainer = new LinearLayout(context);
        formContainer.setPadding(padding, 0, padding, 0);
        formContainer.setLayoutParams(linearLayoutParams);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        // The middle divider separates the personal-info section from the language section once
        // the latter is appended.
        formContainer.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        formContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        formContainer.addView(form);

        LocalizationAction localizationAction = new LocalizationAction();
        String server = Utils.getServerUrl(context);
        // The language section is built inside this callback rather than inline, so until it runs
        // languageSection is null and saving falls back to the user's stored culture id.
        AsyncGetLoginCultures.Listener culturesListener = new AsyncGetLoginCultures.Listener() {
            @Override
            public void culturesSuccess(Context context, List<Culture> cultures) {

                Long cultureId = MenuActivity.getUser_2().cultureId;


                // If the user's culture id is null or not in the list, culture is null and the
                // select starts with an empty description and an empty id.
                Culture culture = Culture.findCultureById(cultures, cultureId);

                String description  = "";
                String id = "";

                if (culture != null) {
                    description = culture.description;
                    // The id becomes a string, e.g. culture id 3 gives "3", the same form used for
                    // GenericListItem ids in getLanguagesPanel, so the select's value and the
                    // list's value can be compared.
                    id = "" + culture.id;
                }

                LinkedList<FormItem> formItemsLanguage = new LinkedList<>();
                // The nested language panel is built now from the same cultures list and handed to
                // the select together with masterInterface, which the select uses to show it.
                SelectCustomNewPanel select = new SelectCustomNewPanel(context, "settings.account_settings.account.select_language", description, LocalizationManager.getLocalizedValue(context,
                        "settings.account.select_language"), masterInterface, getLanguagesPanel(context, cultures), id);
                // Uses the shared listener so a changed language also enables Save and Cancel.
                select.setListener(listener);
                formItemsLanguage.add(select);
                Timber.i("add culture list");


                languageSection = new FormSection(context, "settings.account.language", formItemsLanguage);
                formContainer.addView(languageSection);

            }
        };
        localizationAction.getCultures(context, server, culturesListener);

        SettingsHeaderFooterManager.Listener confirmationListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                // The localized pattern is looked up by the string resource's full name and takes
                // the localized screen name as its format argument.
                String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_cancel)),
                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account)));
                final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialogConfirmation.show();
                dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reverting means resetting both sections and also the list inside the
                        // language panel, found through its container id and first child as laid
                        // out in getLanguagesPanel; if that lookup throws, the list reset is
                        // skipped and the dialog still closes.
                        form.resetItems();
                        if (languageSection != null) {
                            languageSection.resetItems();
                            SelectCustomNewPanel select = (SelectCustomNewPanel) languageSection.getFormItemById("settings.account_settings.account.select_language");
                            DetailsPanel panel = select.getPanel();
                            try {
                                LinearLayout scroll = (LinearLayout) panel.findViewById(R.id.scrollview_linearlayout);
                                GenericListViewForm listViewForm = (GenericListViewForm) scroll.getChildAt(0);
                                listViewForm.resetValue();
                            } catch (Exception e) {
                            }


                        }
                        dialogConfirmation.dismiss();
                    }
                });

            }

            @Override
            public void onOkClick() {
                // Fields are fetched back by the ids they were created with, then cast to the
                // types used at creation.
                final EditTextCustom firstNameFormItem = (EditTextCustom) form.getFormItemById("settings.account_settings.account.first_name");
                final EditTextCustom lastNameFormItem = (EditTextCustom) form.getFormItemById("settings.account_settings.account.last_name");
                final EditTextCustom mailFormItem = (EditTextCustom) form.getFormItemById("settings.account_settings.account.email");
                final SelectCustomNewPanel cultureIdFormAction = languageSection != null ? (SelectCustomNewPanel) languageSection.getFormItemById("settings.account_settings.account.select_language") : null;
                final Long userCultureId = MenuActivity.getUser_2().cultureId;
                // Uses the select's value when the section exists; otherwise the stored culture id
                // as a string, or "" when that is null. For example, no section and stored id 5
                // gives "5".
                final String cultureId = cultureIdFormAction != null ? cultureIdFormAction.getValue() : (userCultureId != null ? "" + userCultureId : "");

                // A changed language gets its own dialog text and a listener that relaunches the
                // app; any other change only refreshes the user data.
                if (cultureIdFormAction != null && cultureIdFormAction.valueChanged()) {
                    String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_save_change_language)),
                            LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account)));
                    final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                    dialogConfirmation.show();
                    dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UserAction.Listener restartApplicationInfoListener = getRestartApplicationListener(context);
                            try {
                                // The three text values are URL-encoded as UTF-8, so "Anne Marie"
                                // is sent as "Anne+Marie"; the culture id is passed as it is.
                                saveNewAccountParams(context, URLEncoder.encode(firstNameFormItem.getValue(), "UTF-8"), URLEncoder.encode(lastNameFormItem.getValue(), "UTF-8"),
                                        URLEncoder.encode(mailFormItem.getValue(), "UTF-8"), cultureIdFormAction.getValue(), restartApplicationInfoListener);
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // branch only logs.
                                Timber.e(e, "error encoding values");
                            }
                            dialogConfirmation.dismiss();
                        }
                    });
                } else {
                    String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_save)),
                            LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account)));
                    final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                    dialogConfirmation.show();
                    dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This listener updates the user and the form baseline without
                            // restarting.
                            UserAction.Listener applicationInfoListener = refreshApplicationInfo();
                            try {
                                saveNewAccountParams(context, URLEncoder.encode(firstNameFormItem.getValue(), "UTF-8"), URLEncoder.encode(lastNameFormItem.getValue(), "UTF-8"),
                                        URLEncoder.encode(mailFormItem.getValue(), "UTF-8"), cultureId, applicationInfoListener);
                            } catch (UnsupportedEncodingException e) {
                                Timber.e(e, "error encoding values");
                            }
                            dialogConfirmation.dismiss();
                        }
                    });


                }
            }
        };
        headerFooter.setListener(context, confirmationListener);
        headerFooter.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_save)), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_cancel)));


        page.addView(headerFooter.getHeader());
        page.addView(headerFooter.getFooter());

        // The scroll view is placed between the header and footer through BELOW and ABOVE rules on
        // their view ids, so both must be added to the same RelativeLayout page.
        ScrollView scrollView = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(scrollView);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.settings_header);
        relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(relativeLayoutParams);
        scrollView.addView(formContainer);
        page.addView(scrollView);

        // A null listener is passed here because the back listener below needs the finished
        // panel's surrounding state and is assigned right after.
        DetailsPanel panel = new DetailsPanel(context, false, page, null);

        panel.listener = new DetailsPanel.Listener() {
            @Override
            public void backPressed() {
                String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_back)),
                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account)));
                final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialogConfirmation.show();
                dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same revert as Cancel, followed by the Activity's own back handling;
                        // this requires context to be an Activity.
                        form.resetItems();
                        if (languageSection != null) {
                            languageSection.resetItems();
                            SelectCustomNewPanel select = (SelectCustomNewPanel) languageSection.getFormItemById("settings.account_settings.account.select_language");
                            DetailsPanel panel = select.getPanel();
                            try {
                                LinearLayout scroll = (LinearLayout) panel.findViewById(R.id.scrollview_linearlayout);
                                GenericListViewForm listViewForm = (GenericListViewForm) scroll.getChildAt(0);
                                listViewForm.resetValue();
                            } catch (Exception e) {
                            }


                        }
                        dialogConfirmation.dismiss();
                        ((Activity) context).onBackPressed();
                    }
                });


            }


            @Override
            public boolean isBackButtonActive() {
                // Reports whether either section holds unsaved changes, reading languageSection
                // only once it exists.
                return form.containsChangedValues() || (languageSection != null && languageSection.containsChangedValues());
            }
        };
        return panel;
    }

    /**
     * Builds the panel for choosing the account language.
     */

    private DetailsPanel getLanguagesPanel(final Context context, final List<Culture> cultures) {
        // Builds a list with one entry per culture, marking the user's current culture as checked.
        // The panel has its own header buttons and a back handler that reverts the list.
        RelativeLayout page = new RelativeLayout(context);
        final SettingsHeaderFooterManager headerFooter = new SettingsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, "settings.account.language"));

        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.settings_header);
        relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(relativeLayoutParams);
        int padding = (int) Utils.convertDpToPixels(context, 10);
        scrollView.setPadding(padding, padding, padding, padding);

        LinkedList<GenericListItem> itemsList = new LinkedList<>();
        String current = "";
        // Objects.equals tolerates null ids. If no culture matches, current stays "" and nothing
        // is checked; if several match, current keeps the last one.
        for (Culture c : cultures) {
            boolean checked = false;
            if (Objects.equals(c.id, MenuActivity.getUser_2().cultureId)) {
                checked = true;
                current = "" + c.id;
            }
            itemsList.add(new GenericListItem("" + c.id, checked, c.description));
        }
        GenericList list = new GenericList(itemsList);


        final GenericListViewForm listViewForm = new GenericListViewForm(context, "settings.account_settings.account.select_language", "" + current, LocalizationManager.getLocalizedValue(context,
                "settings.account.select_language"), list);
        // Item clicks and value changes both toggle the buttons by whether the list differs from
        // its starting value.
        listViewForm.setListListener(new GenericListViewForm.Listener() {
            @Override
            public void onItemClick() {
                if (listViewForm.valueChanged()) {
                    headerFooter.enableButtons(context);
                } else {
                    headerFooter.disableButtons(context);
                }
            }
        });
        listViewForm.setListener(new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem item) {
                if (item.valueChanged()) {
                    headerFooter.enableButtons(context);
                } else {
                    headerFooter.disableButtons(context);
                }
            }
        });
        LinearLayout tcontainer = new LinearLayout(context);
        // This id, with listViewForm as first child, is what the account panel's Cancel and back
        // handlers look up to reset the list.
        tcontainer.setId(R.id.scrollview_linearlayout);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tcontainer.setLayoutParams(llParams);


        tcontainer.addView(listViewForm);
        Utils.hideScrollbars(scrollView);
        scrollView.addView(tcontainer);
        page.addView(scrollView);

        DetailsPanel.Listener listener = new DetailsPanel.Listener() {
            @Override
            public void backPressed() {
                String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_back)),
                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account_language)));
                final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialogConfirmation.show();
                dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reverts the list and the language section, so the select returns to its
                        // saved culture before the panel is left.
                        listViewForm.resetValue();
                        if (languageSection != null) {
                            languageSection.resetItems();
                        }
                        dialogConfirmation.dismiss();
                        ((Activity) context).onBackPressed();
                    }
                });

            }

            @Override
            public boolean isBackButtonActive() {
                // Counts pending changes in the list and in the language section.
                return listViewForm.valueChanged() || (languageSection != null && languageSection.containsChangedValues());
            }
        };
        // Unlike the account panel, this one passes showHistory true and its listener directly at
        // construction.
        DetailsPanel panel = new DetailsPanel(context, true, page, listener);

        SettingsHeaderFooterManager.Listener confirmationListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_cancel)),
                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account_language)));
                final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialogConfirmation.show();
                dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listViewForm.resetValue();
                        languageSection.resetItems();
                        dialogConfirmation.dismiss();
                    }
                });

            }

            @Override
            public void onOkClick() {

                String msg = String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_popup_save)),
                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_account_language)));
                final DialogConfirmation dialogConfirmation = new DialogConfirmation(context, R.style.myDialog, msg, LocalizationManager.getLocalizedValue(context, "generic.info"));
                dialogConfirmation.show();
                dialogConfirmation.findViewById(R.id.rl_dialog_confirmation_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the chosen id back to its description by a scan over every culture;
                        // if none matches, the description stays "", and a later match overwrites
                        // an earlier one.
                        String selectedId = listViewForm.getValue();
                        String description = "";
                        for (int i = 0; i < cultures.size(); i++) {
                            Culture culture = cultures.get(i);
                            if (selectedId.equals("" + culture.id)) {
                                description = culture.description;
                            }
                        }
                        SelectCustomNewPanel select = (SelectCustomNewPanel) languageSection.getFormItemById("settings.account_settings.account.select_language");
                        // The choice lands only in the account panel's select; nothing is sent to
                        // the server until Save is confirmed there.
                        select.setNewValue(selectedId, description);

                        dialogConfirmation.dismiss();
                        // Pops this panel so the account panel is shown again.
                        masterInterface.removeCurrentPanel();

                    }
                });


            }
        };

        headerFooter.setListener(context, confirmationListener);


        // The OK button here is labelled with the select-option string rather than Save.
        headerFooter.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_select_option)), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_cancel)));
        page.addView(headerFooter.getHeader());
        page.addView(headerFooter.getFooter());

        panel.requestFocus();
        return panel;
    }

    /**
     * Refreshes user info and then restarts the application
     *
     * @return the listener
     */
    private UserAction.Listener getRestartApplicationListener(final Context context) {
        // On success, refreshes the user first, then stops SIP and destroys LinphoneManager before
        // relaunching. The launch intent for this package gets FLAG_ACTIVITY_CLEAR_TOP, and
        // System.exit(0) ends the current process after the start request.
        return new UserAction.Listener() {

            @Override
            public void onActionSuccess(String result) {
                refreshApplicationInfo(result);

                MenuActivity.stopSIP();
                LinphoneManager.destroy();

                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                System.exit(0);


            }
        };
    }

    /**
     * The success listener used for saves without a language change; it only refreshes user data.
     */
    private UserAction.Listener refreshApplicationInfo() {
        return new UserAction.Listener() {

            @Override
            public void onActionSuccess(String result) {
                refreshApplicationInfo(result);
            }
        };
    }


    /**
     * Refresh user info
     *
     * @param result response
     */
    private void refreshApplicationInfo(String result) {
        // The response is parsed twice: Gson reads the status, and JSONObject reaches the nested
        // item.user object. The status enum's name is compared ignoring case, so OK and ok both
        // match. Any exception, such as missing item or user keys, is logged and the remaining
        // steps are skipped.
        try {
            Timber.i("result: %s", result);
            JSONObject jsonObject = new JSONObject(result);
            Gson gson = new Gson();
            ResponseStatus rs = gson.fromJson(result, ResponseStatus.class);
            if (rs.getStatus().name().equalsIgnoreCase("ok")) {
                JSONObject originalObject = jsonObject.getJSONObject("item");
                String user = originalObject.getJSONObject("user").toString();
                User.getInstance().setValue(gson.fromJson(user, User.class));
                if (form != null) {
                    // saveAllValues makes the current values the new baseline, so change checks
                    // and the back prompt stop reporting them. The side menu's name label is then
                    // updated, which requires context to be a MenuActivity.
                    form.saveAllValues();
                    ((TextView) ((MenuActivity) context).getSlidingMenu().getSecondaryMenu().findViewById(R.id.account_user)).setText(User.getInstance().firstName);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "error updating user");
        }
    }
    
    
    /*
     * sends the updated account values to the server
     */

    private void saveNewAccountParams(final Context context, final String firstName, final String lastName, final String mail, final String cultureId, UserAction.Listener listener) {
        // Sends the values with the stored server URL and token; the listener is called on
        // success.
        UserAction action = new UserAction();
        action.updateUser(Utils.getServerUrl(context), Utils.getToken(context), context, listener, firstName, lastName, mail, cultureId);
    }
}
