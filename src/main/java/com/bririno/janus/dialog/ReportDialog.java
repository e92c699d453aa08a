/*
 * Shows the details of one report and offers to download it or to delete the local copy.
 * Everything is built in the constructor. The OK button's action depends on whether the file
 * exists locally, and the dialog is sized by device type and orientation. A formatted date title
 * and two columns of label and value rows are then filled in. Delete removes the file and drops
 * the report from the "stored_reports" JSON set in shared preferences before telling the listener.
 * Download does no local work and only forwards the report to the listener.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncTaskDownloadPDF;
import com.bririno.janus.model.Report;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.reporting.ReportingUtils;
import com.bririno.janus.reporting.ReportsSet;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportDialog extends Dialog {
    private static final String TAG = "report_dialog";
    /**
     * These are fractions of the screen size. For example, a 1080x1920 phone gets a dialog 720
     * wide and 1728 tall.
     */
    private static final float SMARTPHONE_WIDTH = (float) 2 / 3;
    private static final float SMARTPHONE_HEIGHT = (float) 9 / 10;
    private static final float TABLET_PORTRAIT_WIDTH = (float) 4 / 5;
    private static final float TABLET_LANDSCAPE_WIDTH = (float) 2 / 3;
    private static final float TABLET_PORTRAIT_HEIGHT = (float) 1 / 2;
    private static final float TABLET_LANDSCAPE_HEIGHT = (float) 2 / 3;

    /**
     * Renders a bold label followed by plain text through Html.fromHtml.
     */
    private static final String HTML_TEXT="<p><b>%s</b>%s</p>";

    private final Report report;
    private final DialogButtonClickListener okButtonListener;

    public ReportDialog(Activity ownerActivity, Report report, DialogButtonClickListener clickListener) {
        super(ownerActivity, R.style.myDialog);
        this.okButtonListener= clickListener;
        this.report = report;
        setOwnerActivity(ownerActivity);
        setMainContent();
    }

    private void setMainContent() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.report_dialog, null);
        //noinspection ConstantConditions
        setContentView(view);
        // The local path is derived from the report URL with a "path=" prefix. Whether this file
        // exists decides which action the OK button offers.
        final File storedReport = new File(AsyncTaskDownloadPDF.getFileNameComplete(getContext(), "path="+report.getUrl()));

        boolean downloaded = storedReport.exists();
        final TextViewCustom okButton = (TextViewCustom) findViewById(R.id.ok_button);
        if (downloaded){
            okButton.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.repository_report_delete)));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The result of delete() is ignored; the preference entry is removed either
                    // way.
                    storedReport.delete();
                    SharedPreferences sharedPref = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                    // When the key is absent, the JSON of an empty ReportsSet is used as the
                    // default, so fromJson always gets valid input.
                    String json = sharedPref.getString("stored_reports", new Gson().toJson(new ReportsSet()));
                    ReportsSet reportsSet = new Gson().fromJson(json, ReportsSet.class);
                    reportsSet.remove(report);
                    // apply() writes asynchronously; the listener is told right after the set is
                    // updated in memory.
                    sharedPref.edit().putString("stored_reports", new Gson().toJson(reportsSet)).apply();
                    okButtonListener.delete(report);
                }
            });
        }else {
            okButton.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.repository_report_download)));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    okButtonListener.download(report);
                }
            });
        }

        // The cast needs the inflated view to have FrameLayout params once setContentView has run.
        // For example, a 1920x1200 landscape tablet gives a dialog 1280 wide and 800 tall.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        Point screenDimensions = Utils.getScreenDimensions(getOwnerActivity());
        // The inner if has no braces; the else further down belongs to isTablet, so every
        // non-tablet uses the smartphone fractions.
        if(Utils.isTablet(getOwnerActivity()))
            if (Utils.isPortait(getOwnerActivity())) {
                params.height = (int) (screenDimensions.y * TABLET_PORTRAIT_HEIGHT);
                params.width = (int) (screenDimensions.x * TABLET_PORTRAIT_WIDTH);
            }else {
                params.height = (int) (screenDimensions.y * TABLET_LANDSCAPE_HEIGHT);
                params.width = (int) (screenDimensions.x * TABLET_LANDSCAPE_WIDTH);
            }
        else {
            params.height = (int) (screenDimensions.y * SMARTPHONE_HEIGHT);
            params.width = (int) (screenDimensions.x * SMARTPHONE_WIDTH);
        }
        view.setLayoutParams(params);

        TextView cancelButton = (TextView)findViewById(R.id.cancel_button);
        cancelButton.setText(LocalizationManager.getLocalizedValue(getContext(), "generic.cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setTitle();
        setInfo();
    }

    private void setTitle() {
        String name= LocalizationManager.getLocalizedValue(getOwnerActivity(), "generic.info");

        // The date pattern is localized, and "dd.MM.yyyy hh:mm a" is used as the fallback.
        String timeStamp = LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline","dd.MM.yyyy hh:mm a");
        String time = Utils.getDateFormatted(timeStamp, report.getTimestamp(), report.getGmt(getContext()), getContext());
        TextView title = (TextView) findViewById(R.id.report_dialog_title);
        title.setText(Html.fromHtml(String.format(HTML_TEXT, name + " - ", time)));
        // On smartphones the title text size is fixed at 20.
        if(Utils.isSmartphone())
            title.setTextSize(20);
    }

    private void setInfo() {
        LinkedHashMap<String, String> map = getStrings();
        populateDialog(map);
        // On tablets the info scroll view gets layout weight 2 within its LinearLayout parent.
        if(Utils.isTablet(getOwnerActivity())) {
            View info_scrollview = findViewById(R.id.report_info_scrollview);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) info_scrollview.getLayoutParams();
            params.weight = 2;
            info_scrollview.setLayoutParams(params);
        }
    }

    /**
     * Each entry adds one view to the titles column and one to the texts column. Both views have
     * at least two lines, which keeps the rows of the two columns in step.
     */
    private void populateDialog(LinkedHashMap<String, String> map) {
        Iterator iterator = map.entrySet().iterator();
        LinearLayout infoDetailsTitles =  findViewById(R.id.info_titles);
        LinearLayout infoDetailsTexts =  findViewById(R.id.info_text);
        while (iterator.hasNext()) {

            Map.Entry<String, String> pair = (Map.Entry<String, String>) iterator.next();
            LinearLayout dateLayout = new LinearLayout(getContext());
            dateLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            dateLayout.setOrientation(LinearLayout.HORIZONTAL);

            CustomTextView key = new CustomTextView(getContext(), pair.getKey(), R.color.grey_words, false, 1);
            key.setMaxLines(2);
            key.setMinLines(2);
            infoDetailsTitles.addView(key);

            // A null value is shown as "-". A value containing "janus." is treated as a
            // localization key and replaced by its text.
            String value = "-";
            if (pair.getValue() != null){
                value = pair.getValue();
            }
            if(value.contains("janus.")){
                value = LocalizationManager.getLocalizedValue(getContext(), value);
            }
            CustomTextView valueText = new CustomTextView(getContext(), value, R.color.grey_read, true, 1);
            valueText.setSingleLine(false);
            valueText.setMinLines(2);
            infoDetailsTexts.addView(valueText);

        }

    }

    /**
     * Turns null into "-" and returns any other string unchanged.
     */
    private String prepareForInfoDetail(String s) {
        if (s == null)
            return "-";
        else
            return s;
    }

    /**
     * The insertion order fixes the display order: schedule, report name, file name, size,
     * extension. If two labels localize to the same text, the later entry overwrites the earlier
     * one and keeps the earlier position.
     */
    private LinkedHashMap<String, String> getStrings() {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        String scheduleName = prepareForInfoDetail(report.getScheduleName());
        String asycScheduleKey = getOwnerActivity().getResources().getResourceName(R.string.janus_repository_async_execution);

        // A schedule name equal to the resource name of the async-execution string is replaced by
        // its localized text.
        if (asycScheduleKey.equals(report.getScheduleName())){
            scheduleName = LocalizationManager.getLocalizedValue(getOwnerActivity(), asycScheduleKey);
        }
        linkedHashMap.put(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.repository_scheduled_name)), scheduleName);

        String reportName = report.getReportName();
        // The localized report name is used only when it is non-null and non-empty; otherwise the
        // raw name stays.
        final Map<String,String> resourceKeys = ReportingUtils.getReportKeys("name", report.getReportName());
        String localizedValueLocalKey = LocalizationManager.getLocalizedValueLocalKey(getContext(), resourceKeys.get("key"), resourceKeys.get("localKey"));
        if(localizedValueLocalKey != null && !localizedValueLocalKey.isEmpty()){
            reportName = localizedValueLocalKey;
        }

        linkedHashMap.put(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.repository_report_name)), prepareForInfoDetail(reportName));

        linkedHashMap.put(LocalizationManager.getLocalizedValue(getOwnerActivity(),getOwnerActivity().getResources().getResourceName(R.string.repository_file_name)),  prepareForInfoDetail(report.getFileName()));


        // The size gets a "KB" suffix, so 250 becomes "250KB". A null size becomes "-".
        String fileSize = report.getSize()==null? "-" : report.getSize() + "KB";
        linkedHashMap.put(LocalizationManager.getLocalizedValue(getOwnerActivity(),getOwnerActivity().getResources().getResourceName(R.string.repository_file_size)),  prepareForInfoDetail(fileSize));

        String fileExtension = report.getFileExtension()==null? "-" : report.getFileExtension();
        linkedHashMap.put(LocalizationManager.getLocalizedValue(getOwnerActivity(),getOwnerActivity().getResources().getResourceName(R.string.repository_file_extension)),  prepareForInfoDetail(fileExtension));

        return linkedHashMap;
    }

    /**
     * Implemented by the caller. delete runs after the local file and preference entry are
     * removed; download runs with no local work.
     */
    public interface DialogButtonClickListener{
        void delete(Report r);
        void download(Report r);
    }

}
