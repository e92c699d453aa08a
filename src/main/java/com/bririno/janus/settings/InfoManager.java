/*
 * Builds a read-only information panel for the settings screen. One section shows the installed
 * package's version name and version code, and a second shows server details read from the
 * "Preferences" shared preferences. Every field is created disabled, non-focusable and
 * non-clickable, so the panel only displays values. The sections are stacked in a vertical
 * LinearLayout with dividers between them, wrapped in a ScrollView placed between the header and
 * footer ids, and returned inside a DetailsPanel. Each call to getInfoInterface builds a fresh set
 * of views from the stored context.
 */
package com.bririno.janus.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LocalizationAction;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.form.SwitchCustom;
import com.faac.jms.BuildConfig;
import com.faac.jms.R;

import java.util.LinkedList;

import timber.log.Timber;

//----------------------------- InfoManager -------------------------- /

class InfoManager {
    private static final String TAG = "jms.AccountManager";

    /**
     * Context used for every view created, every resource lookup and the preference read below.
     */
    private final Context context;

    InfoManager(MasterDetailsFlow flow, Context context) {
        this.context = context;
    }

    //----------------------------- getInfoInterface -------------------------- /


    @SuppressWarnings("deprecation")
    DetailsPanel getInfoInterface() {
        //layout
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The header is added to relativeLayout first; the scroll view's BELOW rule further down
        // refers to R.id.settings_header.
        SettingsHeaderFooterManager mHeaderFooterManager = new SettingsHeaderFooterManager(context,
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_info)));

        //generate values
        LinkedList fields1 = new LinkedList<>();
        // These defaults only matter if the package lookup throws, and in that case neither
        // version field is built.
        String version = "";
        int versionCode = 0;

        // If getPackageInfo throws NameNotFoundException, no version field is added and the error
        // is logged at info level. The first section is still created from the empty list.
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            // versionCode is a deprecated int field, which is one of the calls covered by the
            // method's @SuppressWarnings.
            versionCode = pInfo.versionCode;

            //create sections
            EditTextCustom versionField = new EditTextCustom(context, "settings.info_settings.info.version", version, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_info_version)));
            versionField.setEnable(false);
            versionField.setFocusable(false);
            versionField.setClickable(false);
            fields1.add(versionField);

            // Concatenating with "" turns the int into its decimal text, so 42 becomes "42".
            EditTextCustom versionCodeField = new EditTextCustom(context, "settings.info_settings.info.versioncode", "" + versionCode, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_info_versioncode)));
            versionCodeField.setEnable(false);
            versionCodeField.setFocusable(false);
            versionCodeField.setClickable(false);
            fields1.add(versionCodeField);

        } catch (PackageManager.NameNotFoundException e) {
            Timber.i(e);

        }

        // This title and the version fields use getResourceName, the package-qualified
        // "package:type/entry" form. The server fields below use getResourceEntryName, the bare
        // entry.
        FormSection firstSection = new FormSection(context, context.getResources().getResourceName(R.string.settings_info_title), fields1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cast truncates the float result to whole pixels, so 15.75 becomes 15.
        float scale = Utils.convertDpToPixels(context, 10);
        int padding = (int) scale;

        LinearLayout sections = new LinearLayout(context);

        sections.setPadding(padding, 0, padding, 0);
        sections.setLayoutParams(params2);
        sections.setOrientation(LinearLayout.VERTICAL);
        sections.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        // With SHOW_DIVIDER_MIDDLE, dividers are drawn only between children, so the two sections
        // get exactly one divider.
        sections.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        sections.addView(firstSection);
        //generate values
        LinkedList fields2 = new LinkedList<>();

        try {

            // This is the same preferences file SettingsActivity reads the URL and port from.
            // Missing keys yield "", so the fields show blank instead of failing.
            SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);


            EditTextCustom serverVersionNum = new EditTextCustom(context, "settings.info_" + context.getResources().getResourceEntryName(R.string.settings_info_version), sharedPreferences.getString("com.bririno.janus.server_version", ""), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceEntryName(R.string.settings_info_version)));
            serverVersionNum.setEnable(false);
            serverVersionNum.setFocusable(false);
            serverVersionNum.setClickable(false);
            fields2.add(serverVersionNum);


            String serverUrl = sharedPreferences.getString("com.bririno.janus.serverUrl", "");
            EditTextCustom serverUrlField = new EditTextCustom(context, "settings.info_" + context.getResources().getResourceEntryName(R.string.settings_info_server_host), serverUrl, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceEntryName(R.string.settings_info_server_host)));
            serverUrlField.setEnable(false);
            serverUrlField.setFocusable(false);
            serverUrlField.setClickable(false);
            fields2.add(serverUrlField);
            EditTextCustom serverPortField = new EditTextCustom(context, "settings.info_" + context.getResources().getResourceEntryName(R.string.settings_info_server_port), sharedPreferences.getString("com.bririno.janus.serverPort", ""), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceEntryName(R.string.settings_info_server_port)));
            serverPortField.setEnable(false);
            serverPortField.setFocusable(false);
            serverPortField.setClickable(false);
            fields2.add(serverPortField);


            String secure = "false";

            if (serverUrl.startsWith("https://"))
                secure = "true";

            SwitchCustom secureField = new SwitchCustom(context, "settings.info_" + context.getResources().getResourceEntryName(R.string.settings_info_server_secure), secure, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceEntryName(R.string.settings_info_server_secure)));
            secureField.setEnable(false);
            secureField.setFocusable(false);
            secureField.setClickable(false);
            secureField.setHeader();
            fields2.add(secureField);

            // The zxing row appears only when the build flag is on and the device is not a rugged
            // one, and its switch always shows "true".
            if (BuildConfig.isZxingEnable && !Utils.isRuggedDevice()) {
                SwitchCustom zxingField = new SwitchCustom(context, "zxing", "true", "zxing");
                zxingField.setEnable(false);
                zxingField.setFocusable(false);
                zxingField.setClickable(false);
                zxingField.setHeader();
                fields2.add(zxingField);
            }
        } catch (Exception e) {
            // Any exception while building the server fields is logged. The second section is then
            // built from whichever fields were added before the failure.
            Timber.i(e);
        }

        //create sections
        FormSection secondSection = new FormSection(context, context.getResources().getResourceEntryName(R.string.settings_info_server_title), fields2);
        sections.addView(secondSection);

        LocalizationAction localizationAction = new LocalizationAction();

        String url = Utils.getServerUrl(context);

        //add container
        relativeLayout.addView(mHeaderFooterManager.getHeader());

        //scroll view
        ScrollView scrollView = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(scrollView);
        RelativeLayout.LayoutParams rel_layout_params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Together, the BELOW and ABOVE rules make the scroll view fill the space between the
        // header and footer ids.
        rel_layout_params2.addRule(RelativeLayout.BELOW, R.id.settings_header);
        rel_layout_params2.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(rel_layout_params2);
        scrollView.addView(sections);
        relativeLayout.addView(scrollView);

        return new DetailsPanel(context, false, relativeLayout, null);
    }

}
