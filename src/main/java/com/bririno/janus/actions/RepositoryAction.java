/*
 * Queries the server's list of stored reports and downloads a report's PDF, forwarding loading and
 * outcome events to a RepositoryAction.Listener. getReports appends six query parameters, filling
 * absent ones with empty text or defaults, and runs AsyncTaskGeneric. getReportPDF appends the
 * content path and an authorization value and runs AsyncTaskDownloadPDF. In both, server errors
 * and failures open a dialog and then call onActionError, while loading calls pass straight
 * through. A downloaded report is also recorded in the "Preferences" shared preferences before the
 * listener is told.
 */
package com.bririno.janus.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.bririno.janus.asynctask.AsyncTaskDownloadPDF;
import com.bririno.janus.asynctask.AsyncTaskGeneric;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.Report;
import com.bririno.janus.reporting.ReportsSet;
import com.google.gson.Gson;

import timber.log.Timber;

public class RepositoryAction {
    private static final String GET_REPORTS = "%s/janus/api/reportschedules/stored/reports";
    private static final String PARAM_SCHEDULE_NAME = "scheduleName=%s";
    private static final String PARAM_REPORT_NAME = "reportName=%s";
    private static final String PARAM_FILE_NAME = "fileName=%s";
    private static final String PARAM_ORDER_BY = "orderBy=%s";
    private static final String PARAM_PAGE = "page=%s";
    private static final String PARAM_PAGE_SIZE = "pageSize=%s";

    private static final String GET_REPORT_PDF = "%s/janus/api/documental/node-content";
    private static final String PARAM_PATH = "path=%s";
    private static final String PARAM_AUTHORIZATION = "authorization=%s";

    /**
     * Computed once, when the class loads, from the external storage directory plus "/Janus".
     */
    private static final String JANUS_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/Janus";

    /**
     * Sent when getReports receives a null pageSize.
     */
    private static final Integer DEFAULT_PAGE_SIZE = 20;

    public static String PDF_REPORT = JANUS_DIR_PATH + "/report.pdf";

    /**
     * The chosen constant's name() is sent as orderBy; SIZE gives orderBy=SIZE.
     */
    public enum ReportOrderBy {
        REPORT, FILE, TYPE, SIZE;
    }

    /**
     * Contract shared by both requests; the value returned by showCustomizeLoading is handed back
     * to the async task unchanged.
     */
    public interface Listener {

        void onActionSuccess(String response);

        boolean showCustomizeLoading();

        void showLoading();

        void hideLoading();

        void onActionError();
    }

    /**
     * Null filters are sent as empty values rather than left out. With all filters null, page 2
     * and no page size, the query is
     * ?scheduleName=&reportName=&fileName=&orderBy=&page=2&pageSize=20.
     */
    public void getReports(Context context, String host, String auth, String scheduleName, String reportName, String fileName, Integer page, Integer pageSize, ReportOrderBy orderBy, final Listener repositoryListener) {

        String urlRequest = String.format(GET_REPORTS, host);

        String complement = String.format(PARAM_SCHEDULE_NAME, scheduleName == null ? "" : scheduleName);
        // GET_REPORTS has no '?', so this first parameter opens the query and each later one is
        // joined with '&'; the same check repeats for every parameter.
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i(complement);

        complement = String.format(PARAM_REPORT_NAME, reportName == null ? "" : reportName);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i(complement);

        complement = String.format(PARAM_FILE_NAME, fileName == null ? "" : fileName);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i("fileName: %s", fileName == null ? "" : complement);

        complement = String.format(PARAM_ORDER_BY, orderBy == null ? "" : orderBy.name());
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i("orderBy: %s", orderBy == null ? "" : orderBy.name());

        // A null page is sent as 1.
        complement = String.format(PARAM_PAGE, page == null ? 1 : page);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i("page: %s", page == null ? 1 : page);

        complement = String.format(PARAM_PAGE_SIZE, pageSize == null ? DEFAULT_PAGE_SIZE : pageSize);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i("pageSize: %s", pageSize == null ? DEFAULT_PAGE_SIZE : pageSize);

        // Adapts AsyncTaskGeneric events to the caller's listener; both error paths show a dialog
        // on the given context before calling onActionError.
        AsyncTaskGeneric.Listener listener = new AsyncTaskGeneric.Listener() {
            @Override
            public void onActionSuccess(String response) {
                repositoryListener.onActionSuccess(response);
            }

            @Override
            public void onActionReturnedError(JanusError error) {
                // Shows the server's error messages, while onActionFailed below shows a single
                // failure message.
                ManageDialog.openDialog(error.getMessages(), context);
                repositoryListener.onActionError();
            }

            @Override
            public void onActionFailed(String errorMessage) {
                ManageDialog.openDialog(errorMessage, context);
                repositoryListener.onActionError();
            }

            @Override
            public boolean showCustomizeLoading() {
                return repositoryListener.showCustomizeLoading();
            }

            @Override
            public void showLoading() {
                repositoryListener.showLoading();
            }

            @Override
            public void hideLoading() {
                repositoryListener.hideLoading();
            }
        };
        new AsyncTaskGeneric(context, listener, false).execute(urlRequest, auth);

    }

    /**
     * contentId fills path and the authorization argument travels as a query parameter, while auth
     * is given to the task separately.
     */
    public void getReportPDF(Context context, String host, String auth, String contentId, String authorization, Report report, final Listener repositoryListener) {
        String urlRequest = String.format(GET_REPORT_PDF, host);

        String complement = String.format(PARAM_PATH, contentId == null ? "" : contentId);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        Timber.i(complement);

        // A null authorization is sent as an empty value, just as a null contentId is for path.
        complement = String.format(PARAM_AUTHORIZATION, authorization == null ? "" : authorization);
        if (!urlRequest.contains("?")) {
            urlRequest += "?" + complement;
        } else {
            urlRequest += "&" + complement;
        }
        // the authorization value is a credential and is not logged
        Timber.i(PARAM_AUTHORIZATION, "*****");

        AsyncTaskDownloadPDF.Listener listener = new AsyncTaskDownloadPDF.Listener() {
            @Override
            public void onActionSuccess(Report report) {
                // On success the report is added to the ReportsSet stored as JSON under
                // "stored_reports"; a missing entry starts from an empty ReportsSet.
                SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                Gson gson = new Gson();
                ReportsSet reportsSet = gson.fromJson(preferences.getString("stored_reports", gson.toJson(new ReportsSet())), ReportsSet.class);
                reportsSet.add(report);
                // apply() writes in the background, so the listener is notified without waiting
                // for the disk write.
                preferences.edit().putString("stored_reports", gson.toJson(reportsSet)).apply();
                // The listener receives the downloaded Report serialised as JSON, not the file
                // contents.
                repositoryListener.onActionSuccess(gson.toJson(report));
            }

            @Override
            public void onActionReturnedError(JanusError error) {
                ManageDialog.openDialog(error.getMessages(), context);
                repositoryListener.onActionError();
            }

            @Override
            public void onActionFailed(String errorMessage) {
                ManageDialog.openDialog(errorMessage, context);
                repositoryListener.onActionError();
            }

            @Override
            public boolean showCustomizeLoading() {
                return repositoryListener.showCustomizeLoading();
            }

            @Override
            public void showLoading() {
                repositoryListener.showLoading();
            }

            @Override
            public void hideLoading() {
                repositoryListener.hideLoading();
            }
        };
        // report goes into the task and comes back in onActionSuccess, where it is stored.
        new AsyncTaskDownloadPDF(context, listener, report).execute(urlRequest, auth);

    }

    /**
     * Convenience form with no filters or ordering: page as given (null becomes 1) and the default
     * 20 per page.
     */
    public void getReports(Context context, String host, String auth, Integer page, final Listener repositoryListener) {

        getReports(context, host, auth, null, null, null, page, null, null, repositoryListener);

    }

}
