/*
 * Builds a filter panel for a report repository list and sends the chosen filters to the server.
 * The panel has three text fields (scheduled name, report name, file name) in a scroll view placed
 * between a header and a footer. Editing a field turns the OK button on or off. OK marks the
 * filter active and Cancel clears the fields; both swap the search icon, reset the page counter
 * through the form listener and request page 1. filterReportList reads the field values,
 * URL-encodes the non-empty ones, passes the raw values to the form listener and calls
 * RepositoryAction.getReports, whose results go to the action listener. getFormIterface must run
 * before setFooterButtons or filterReportList, because only it creates filtersSection and
 * headerFooterManager.
 */
package com.bririno.janus.reporting;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.RepositoryAction;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

class RepositoryFormManager {

    /**
     * Suffixes joined to "repository.report.filters_" to form the item ids; filterReportList looks
     * items up by the same ids, so any rename must change both places.
     */
    private static final String FILE_NAME = "FILE_NAME";
    private static final String REPORT_NAME = "REPORT_NAME";
    private static final String SCHEDULED_NAME = "SCHEDULED_NAME";

    /**
     * Set to true by OK and false by Cancel; setFooterButtons uses it to choose which footer
     * buttons are enabled.
     */
    private boolean activeFilter = false;
    /**
     * Must be an Activity, because the header/footer click handlers cast it to look up the search
     * button.
     */
    private Context context;
    private SettingsHeaderFooterManager headerFooterManager;

    private FormSection filtersSection;
    private final RepositoryAction.Listener actionListener;
    private final RepositoryFormListener formListener;

    public RepositoryFormManager(Context context, RepositoryAction.Listener actionListener, RepositoryFormListener formListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.formListener = formListener;
    }

    /**
     * Only affects work done after this call: panels built later, localization lookups, server URL
     * and token reads, and the Activity lookup in the click handlers.
     */
    public void updateContext(Context context) {
        this.context = context;
    }

    //region form
    public DetailsPanel getFormIterface() {
        // Each call builds a new panel and replaces headerFooterManager and filtersSection. The
        // handlers reach those fields through this instance, so handlers of an older panel act on
        // the newest objects.
        RelativeLayout rl = new RelativeLayout(context);

        headerFooterManager = new SettingsHeaderFooterManager(
                context,
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.repository_report_filters)));

        ScrollView scrollView = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(scrollView);
        RelativeLayout.LayoutParams paramsScrollView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the scroll view to the ids settings_header and settings_footer, so the fields
        // sit between the header and footer added to rl further down.
        paramsScrollView.addRule(RelativeLayout.BELOW, R.id.settings_header);
        paramsScrollView.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(paramsScrollView);

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dp10 = (int) Utils.convertDpToPixels(context, 10f);
        layout.setPadding(dp10, 0, dp10, 0);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);
        rl.addView(scrollView);

        LinkedList<FormItem> filterFormItems = new LinkedList<>();

        // OK is enabled as soon as any item differs. It is disabled only when no item in the
        // section differs, so resetting one field while another is still changed keeps OK enabled.
        // The null check is needed because this listener exists before filtersSection is assigned.
        FormItem.Listener listener = new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem formItem) {
                Timber.i("value changed: %s", formItem.valueChanged());
                if (formItem.valueChanged()) {
                    headerFooterManager.enableOkButton(context);
                } else {
                    if (filtersSection != null && !filtersSection.containsChangedValues()) {
                        headerFooterManager.disableOkButton(context);
                    }
                }
            }
        };

        // The empty third argument is the starting value of each field.
        EditTextCustom scheduledNameItem = new EditTextCustom(
                context,
                "repository.report.filters" + "_" + SCHEDULED_NAME,
                "",
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.repository_scheduled_name)));
        scheduledNameItem.setListener(listener);
        filterFormItems.add(scheduledNameItem);

        EditTextCustom reportNameItem = new EditTextCustom(
                context,
                "repository.report.filters" + "_" + REPORT_NAME,
                "",
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.repository_report_name)));
        reportNameItem.setListener(listener);
        filterFormItems.add(reportNameItem);

        EditTextCustom fileNameItem = new EditTextCustom(
                context,
                "repository.report.filters" + "_" + FILE_NAME,
                "",
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.repository_file_name)));
        fileNameItem.setListener(listener);
        filterFormItems.add(fileNameItem);

        // The section id matches the prefix of the item ids above.
        filtersSection = new FormSection(context, "repository.report.filters", filterFormItems);
        layout.addView(filtersSection);

        SettingsHeaderFooterManager.Listener headerFooterListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                // Empties every field first, so the request below runs with no filters: all three
                // values are null.
                filtersSection.clearItems();
                activeFilter = false;

                ImageView searchBtn = ((Activity) context).findViewById(R.id.btn_search);
                searchBtn.setImageResource(R.drawable.icon_filter2);
                // The counter is reset before page 1 is requested, so paging starts over for the
                // new query.
                formListener.resetPageCounter();
                filterReportList(1);
            }

            @Override
            public void onOkClick() {
                // The fields keep their current values, which filterReportList reads to build the
                // query.
                activeFilter = true;

                ImageView searchBtn = ((Activity) context).findViewById(R.id.btn_search);
                searchBtn.setImageResource(R.drawable.icon_filter_active2);
                formListener.resetPageCounter();
                filterReportList(1);
            }
        };
        headerFooterManager.setListener(context, headerFooterListener);
        headerFooterManager.setOkCancelButton(
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_search)),
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_clear)));

        rl.addView(headerFooterManager.getHeader());
        rl.addView(headerFooterManager.getFooter());

        DetailsPanel dp = new DetailsPanel(context, false, rl, null);
        dp.setBackgroundResource(R.drawable.occupancy_container);
        int padding = (int) Utils.convertDpToPixels(context, 1f);
        dp.setPadding(padding, padding, padding, padding);
        return dp;
    }
    //endregion

    //region footer buttons state
    public void setFooterButtons() {
        // The values are saved before the branch below checks for changed values.
        if (filtersSection != null) {
            filtersSection.saveAllValues();
        }

        // While a filter is active, only Cancel (clear) is available. Otherwise OK reflects
        // whether any value changed, and Cancel is disabled.
        if (activeFilter) {
            headerFooterManager.enableCancelButton(context);
            headerFooterManager.disableOkButton(context);
        } else {
            // Throws NullPointerException if getFormIterface has not yet built the section.
            if (Objects.requireNonNull(filtersSection).containsChangedValues()) {
                headerFooterManager.enableOkButton(context);
            } else {
                headerFooterManager.disableOkButton(context);
            }
            headerFooterManager.disableCancelButton(context);
        }
    }
    //endregion

    public void resetLastSearch() {
        // Does nothing before getFormIterface has run.
        if (filtersSection != null) {
            filtersSection.resetItems();
        }
    }

    //region filter data from server
    public void filterReportList(int page) {
        // Callers pass 1 after a new search; other page numbers fetch later pages of the same
        // filter.
        RepositoryAction action = new RepositoryAction();

        final String ip = Utils.getServerUrl(context);
        final String token = Utils.getToken(context);

        String scheduledName;
        FormItem scheduledNameItem = filtersSection.getFormItemById("repository.report.filters" + "_" + SCHEDULED_NAME);
        // A null or empty field becomes a null argument, which leaves that filter out. A non-empty
        // value is form-encoded; for example, "a b" becomes "a+b" and "x&y" becomes "x%26y".
        if (scheduledNameItem.getValue() != null && !scheduledNameItem.getValue().isEmpty()) {
            try {
                String value = scheduledNameItem.getValue();
                scheduledName = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                scheduledName = null;
                Timber.e(e, "error filtering reports");
            }
        } else {
            scheduledName = null;
        }

        String fileName;
        FormItem fileNameItem = filtersSection.getFormItemById("repository.report.filters" + "_" + FILE_NAME);
        // Follows the same null/empty and encoding rules as the scheduled name above.
        if (fileNameItem.getValue() != null && !fileNameItem.getValue().isEmpty()) {
            try {
                String value = fileNameItem.getValue();
                fileName = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                fileName = null;
                Timber.e(e, "error filtering reports");
            }
        } else {
            fileName = null;
        }

        String reportName;
        FormItem reportNameItem = filtersSection.getFormItemById("repository.report.filters" + "_" + REPORT_NAME);
        // Follows the same null/empty and encoding rules as the other two fields.
        if (reportNameItem.getValue() != null && !reportNameItem.getValue().isEmpty()) {
            try {
                String value = reportNameItem.getValue();
                reportName = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                reportName = null;
                Timber.e(e, "error filtering reports");

            }
        } else {
            reportName = null;
        }

        // The listener receives the unencoded field values, which may be null or empty, while the
        // server call below receives the encoded ones.
        formListener.filterDatasetWith(scheduledNameItem.getValue(), reportNameItem.getValue(), fileNameItem.getValue());
        // Arguments are passed in the order scheduled, report, file, which differs from the order
        // in which they are computed above. Results and errors go to actionListener.
        action.getReports(context,
                ip,
                token,
                scheduledName,
                reportName,
                fileName,
                page,
                null,
                null,
                actionListener);
    }
    //endregion

    //region interfaces
    public interface RepositoryFormListener {
        /**
         * Receives the raw filter text in the order scheduled name, report name, file name.
         */
        void filterDatasetWith(String scheduledName, String reportName, String fileName);

        /**
         * Called by both OK and Cancel just before page 1 is requested.
         */
        void resetPageCounter();
    }
    //endregion
}
