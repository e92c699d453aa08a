/*
 * Backs a report list with two collections: every known report, and the subset that passes the
 * current location filter and the optional text filters. filters() rebuilds the subset from the
 * full collection, and getCount, getItem and getView read only that subset. The adding and
 * replacing methods therefore change nothing on screen until filters runs and the list is
 * notified. Each row shows whether the report's file already exists on the device, plus a
 * localized name, size and date. Text sizes and visible fields are chosen by phone or tablet.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncTaskDownloadPDF;
import com.bririno.janus.model.Report;
import com.bririno.janus.reporting.ReportingUtils;
import com.bririno.janus.reporting.ReportsSet;
import com.faac.jms.R;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

public class ReportListAdapter extends BaseAdapter {

    private static final String TAG = "repository_adapter";
    private static final int FILE_NAME_VISIBILITY_IN_PHONE = View.GONE;
    private static final int REPORT_NAME_VISIBILITY_IN_PHONE = View.VISIBLE;
    private static final int DATETIME_VISIBILITY_IN_PHONE = View.VISIBLE;
    private static final int FILE_EXTENSION_AND_SIZE_VISIBILITY_IN_PHONE = View.VISIBLE;
    private static final int SCHEDULE_NAME_VISIBILITY_IN_PHONE = View.GONE;
    /**
     * Row heights are in dp and converted to pixels in getView; at a density of 2.0, 65 dp becomes
     * 130 px on a phone.
     */
    private static final int ROW_HEIGHT_IN_PHONE = 65;
    private static final int ROW_HEIGHT_IN_TABLET = 70;
    private static final int IMAGE_PADDING = 10;

    /* stringa contenente le informazioni sugli schedule di recupero */
    private String scheduledName = null;

    /* nome del report (workUnit) */
    private String reportName = null;

    /* nome del file */
    private String fileName = null;

    /* filtra */
    private FilterType filter = null;

    /* lista dei repot recuperate */
    private final ReportsSet reports;

    /* lista dei repot filtrati */
    private final ReportsSet filteredReports;

    /* context */
    private final Context context;

    public ReportListAdapter(Collection<Report> reports, FilterType filterType, Context context) {

        // Both collections are created once and kept for the adapter's lifetime, and later updates
        // clear and refill them. A null filterType leaves the subset empty, so getCount returns 0
        // until filters gets a type.
        this.reports = new ReportsSet();
        this.filteredReports = new ReportsSet();

        this.reports.addAll(reports);

        this.context = context;

        /* filtro per osservare i report */
        filters(filterType);

    }

    public void addReports(ReportsSet reportsSet) {

        // New reports enter only the full collection and appear in the list after the next filters
        // call.
        this.reports.addAll(reportsSet);

    }

    @Override
    public int getCount() {

        return filteredReports.size();

    }

    @Override
    public Object getItem(int i) {
        /* ordina i report in ordine crescente */
        LinkedList<Report> list = new LinkedList<>(filteredReports);
        // The subset is copied and sorted by Report's natural order on every call, so position i
        // always refers to the sorted order whatever the set's iteration order.
        Collections.sort(list);

        return list.toArray()[i];

    }

    @Override
    public long getItemId(int i) {

        return i;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused.
        View list_view_item = Objects.requireNonNull(inflater).inflate(R.layout.report_list_item, viewGroup, false);

        TextView textViewScheduledName = list_view_item.findViewById(R.id.scheduleName_textView);
        TextView textViewReportName = list_view_item.findViewById(R.id.reportName_textView);
        TextView textViewFileName = list_view_item.findViewById(R.id.fileName_textView);
        TextView textViewDate = list_view_item.findViewById(R.id.date_textView);
        TextView textViewTime = list_view_item.findViewById(R.id.time_textView);
        TextView textViewFileExtension = list_view_item.findViewById(R.id.fileExtensionAndSize_textView);

        if (Utils.isTablet()) {

            // The user is using a tablet
            textViewScheduledName.setTextSize(18);
            textViewReportName.setTextSize(18);
            textViewFileName.setTextSize(18);
            textViewDate.setTextSize(18);
            textViewTime.setTextSize(18);
            textViewFileExtension.setTextSize(18);

        } else {

            // The user is using a smartphone
            textViewScheduledName.setTextSize(13);
            textViewScheduledName.setVisibility(SCHEDULE_NAME_VISIBILITY_IN_PHONE);
            textViewReportName.setTextSize(13);
            textViewReportName.setVisibility(REPORT_NAME_VISIBILITY_IN_PHONE);
            textViewFileName.setTextSize(13);
            textViewFileName.setVisibility(FILE_NAME_VISIBILITY_IN_PHONE);
            textViewDate.setTextSize(13);
            textViewTime.setTextSize(13);
            list_view_item.findViewById(R.id.dateTime_layout).setVisibility(DATETIME_VISIBILITY_IN_PHONE);
            textViewFileExtension.setTextSize(13);
            textViewFileExtension.setVisibility(FILE_EXTENSION_AND_SIZE_VISIBILITY_IN_PHONE);

        }

        // setting height
        ViewGroup.LayoutParams layoutParams = list_view_item.getLayoutParams();

        if (Utils.isTablet()) {

            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_IN_TABLET, context.getResources().getDisplayMetrics());

        } else {

            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_IN_PHONE, context.getResources().getDisplayMetrics());

        }

        final Report report = (Report) getItem(i);

        // generate string
        String fileNameComplete = AsyncTaskDownloadPDF.getFileNameComplete(context, "path=" + report.getUrl());
        File fileComplete = new File(fileNameComplete);
        ImageView iconImageView = list_view_item.findViewById(R.id.icon);

        // The download path is derived from the report URL exactly as in filters(); an existing
        // file there gets the local icon, otherwise the remote one.
        if (fileComplete.exists()) {

            iconImageView.setImageResource(R.drawable.repository_local);

        } else {

            iconImageView.setImageResource(R.drawable.repository_remote);

        }

        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pixelPadding = (int) Utils.convertDpToPixels(context, IMAGE_PADDING);
        iconImageView.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);

        // Schedule names containing "janus." are treated as localization keys; any other name is
        // shown as stored.
        if (report.getScheduleName().contains("janus.")) {

            textViewScheduledName.setText(LocalizationManager.getLocalizedValue(context, report.getScheduleName()));

        } else {

            textViewScheduledName.setText(report.getScheduleName());

        }

        // get label from relation key
        Map<String, String> data = ReportingUtils.getReportKeys("name", report.getReportName());
        String reportNameLabel = LocalizationManager.getLocalizedValueLocalKey(context, data.get("key"), data.get("localKey"));

        // Falls back to the raw report name when no localized label exists for its keys.
        if (reportNameLabel == null || reportNameLabel.isEmpty()) {
            reportNameLabel = report.getReportName();
        }
        textViewReportName.setText(reportNameLabel);

        textViewFileName.setText(report.getFileName());
        textViewFileExtension.setText(report.getFileExtension() + "\n" + report.getSize() / 1000 + " KB");

        // prepare the token for date time
        String date = Utils.getDateFormatted("dd/MM/yy", report.getTimestamp(), report.getGmt(context), context);
        // Time uses the same timestamp and GMT offset as the date above, with a different pattern.
        String time = Utils.getDateFormatted("HH:mm:ss", report.getTimestamp(), report.getGmt(context), context);

        textViewDate.setText(date);
        textViewTime.setText(time);

        return list_view_item;

    }

    /**
     * Empty strings become null, which passAdditionalFilters treats as no constraint. The
     * arguments must be non-null because isEmpty is called on each. The stored location filter is
     * then reapplied; if none has been set yet, filters returns at once and the text filters wait
     * for the next filters call.
     */
    public void setAdditionalFilters(String scheduledNameFilter, String reportNameFilter, String fileNameFilter) {

        // filtro schedulato
        scheduledName = scheduledNameFilter.isEmpty() ? null : scheduledNameFilter;

        // filtro nome report
        reportName = reportNameFilter.isEmpty() ? null : reportNameFilter;

        // filtro nome file
        fileName = fileNameFilter.isEmpty() ? null : fileNameFilter;

        // imposta i filtri
        filters(filter);

    }

    public Collection<Report> getReports() {

        return reports;

    }

    public void setReports(Collection<Report> values) {

        // Both collections are cleared but no filtering runs, so the list stays empty until
        // filters is called.
        reports.clear();
        filteredReports.clear();
        reports.addAll(values);

    }

    /* filtri */
    public void filters(FilterType filter) {

        // A null filter returns early, keeping the previous filter and subset unchanged.
        if (filter == null) {

            return;

        }

        this.filter = filter;
        filteredReports.clear();

        for (Report report : reports) {

            String fileNameComplete = AsyncTaskDownloadPDF.getFileNameComplete(context, "path=" + report.getUrl());
            File fileComplete = new File(fileNameComplete);

            // LOCAL keeps only reports whose file exists at the derived path and that pass the
            // text filters. REMOTE keeps every report that passes the text filters, whether or not
            // its file is on the device.
            if ((fileComplete.exists()) && (ReportListAdapter.this.filter == FilterType.LOCAL) && passAdditionalFilters(report)) {

                filteredReports.add(report);

            } else if ((ReportListAdapter.this.filter == FilterType.REMOTE) && passAdditionalFilters(report)) {

                filteredReports.add(report);

            }
        }
    }
    /* /filtri */

    private boolean passAdditionalFilters(Report report) {

        // Each text filter is a case-insensitive substring test, and all three must pass; e.g. a
        // schedule filter "day" keeps a report scheduled as "Daily" but drops "Weekly".
        boolean scheduledNameFilterResult = scheduledName == null || report.getScheduleName().toLowerCase().contains(scheduledName.toLowerCase());
        boolean reportNameFilterResult = reportName == null || report.getReportName().toLowerCase().contains(reportName.toLowerCase());
        boolean fileNameFilterResult = fileName == null || report.getFileName().toLowerCase().contains(fileName.toLowerCase());

        return scheduledNameFilterResult && reportNameFilterResult && fileNameFilterResult;

    }

    /**
     * Location filter used by filters(): LOCAL admits only reports whose file exists on the
     * device, REMOTE admits all reports.
     */
    public enum FilterType {LOCAL, REMOTE}
}
