/*
 * Runs a GET request off the main thread and fills a PlateCorrectionDialog with journal entries
 * taken from the JSON reply. doInBackground first calls publishProgress, so onProgressUpdate can
 * show the dialog's loading view on the UI thread. It then returns either the response body or the
 * ERROR marker. onPostExecute hides the loading view, checks the reply status, and reads the items
 * either from a "page" object or from a top-level "items" array, depending on
 * Utils.isNewVersion(activity, "1.2.4"). A reply that is empty, is the marker, or does not have an
 * "ok" status opens a generic error dialog.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.PlateCorrectionDialog;
import com.bririno.janus.model.GenericPage;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncSearchOperations extends AsyncTask<String, Integer, String> {

    private final PlateCorrectionDialog dialog;
    /**
     * Cap on the page size passed to the dialog: a reported size above this value is sent as -1
     * instead. The field is not final, so assigning to it changes the cap for every later search.
     */
    @SuppressWarnings("CanBeFinal")
    public static int MAX_ITEMS_FOR_PAGE = 20;
    private final MenuActivity activity;

    /**
     * Returned by doInBackground on any exception. onPostExecute compares the response against it
     * ignoring case, so a body that equals this text is treated as a failure too.
     */
    private static final String ERROR = "connection error";

    public AsyncSearchOperations(MenuActivity activity, PlateCorrectionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Called with no values, this only triggers onProgressUpdate on the UI thread, which
            // is where the loading view may be touched.
            publishProgress();
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
        } catch (Exception e) {
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        View loadingView = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loadingView);
    }

    @Override
    protected void onPostExecute(String response) {
        View loadingView = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loadingView);
        boolean error = true;
        Timber.i("http callback response: %s", response);

        try {
            // A null, empty or marker response skips parsing and leaves error true, so the error
            // dialog opens below.
            if (response != null && !response.isEmpty() && !response.equalsIgnoreCase(ERROR)) {
                // A body that is not valid JSON throws here and goes to the catch, which only
                // logs, so no error dialog is shown in that case.
                JSONObject jsonObj = new JSONObject(response);
                Gson gson = new Gson();
                ResponseStatus status = gson.fromJson(response, ResponseStatus.class);
                // The status enum is compared by name, ignoring case. A reply without a status
                // makes getStatus() null, and the resulting exception is logged by the catch.
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    error = false;

                    List<JournalDetails> journalDetailsList = new ArrayList<>();
                    if (Utils.isNewVersion(activity, "1.2.4")) {
                        GenericPage genericPage = gson.fromJson(jsonObj.getJSONObject("page").toString(), GenericPage.class);
                        JSONArray journalsArray = jsonObj.getJSONObject("page").getJSONArray("items");
                        for (int i = 0; i < journalsArray.length(); i++) {
                            JournalDetails jd = gson.fromJson(journalsArray.getJSONObject(i).toString(), JournalDetails.class);
                            if (jd != null) {
                                journalDetailsList.add(jd);
                            }
                        }

                        // The next page is page + 1. For example, page 0 with pageSize 20 gives
                        // (list, 1, 20), while pageSize 25 gives (list, 1, -1) because 25 exceeds
                        // MAX_ITEMS_FOR_PAGE.
                        dialog.setJournalDetails(journalDetailsList, genericPage.getPage()+1, genericPage.getPageSize() <= MAX_ITEMS_FOR_PAGE ? genericPage.getPageSize() : -1);
                    } else {
                        JSONArray journalsArray = jsonObj.getJSONArray("items");
                        for (int i = 0; i < journalsArray.length(); i++) {
                            JournalDetails jd = gson.fromJson(journalsArray.getJSONObject(i).toString(), JournalDetails.class);
                            if (jd != null) {
                                journalDetailsList.add(jd);
                            }
                        }

                        // The older reply layout has no paging data, so both the page and the size
                        // are passed as -1.
                        dialog.setJournalDetails(journalDetailsList, -1, -1);
                    }

                }
            }

            if (error) {
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity,
                        activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);
            }
        } catch (Exception e) {
            Timber.e(e, "Error managing search operations response");
        }
    }
}
