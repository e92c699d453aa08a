/*
 * Fetches one journal entry's custom operation info from the server and adds it to a JournalDialog
 * as rows of localized label and value. doInBackground runs the request through
 * AsyncTaskUtils.standardConnection and turns any exception into the literal "error".
 * onPostExecute runs on the UI thread: it decrements the dialog's count of pending requests, hides
 * the loader once that count reaches zero, and then parses the body. The count is also decremented
 * by the journal details tasks that write to the same dialog, so the loader stays up until every
 * one of them has finished.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.CustomOperationInfo;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetJournalCustomInfo extends AsyncTask<String, Integer, String> {

    /**
     * Dialog that receives the rows and holds the pending-request counter and the loader.
     */
    private final JournalDialog dialog;
    /**
     * Key under "item" that holds the custom operation object in an ok response.
     */
    private static final String OPERATION = "operationCustomRedV";

    public AsyncGetJournalCustomInfo(JournalDialog journalDialog, ActionJournals.Listener listener) {
        dialog = journalDialog;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Timber.i("url: %s", params[0]);
            // publishProgress is called before the request, but this class has no
            // onProgressUpdate, so nothing visible happens.
            publishProgress();
            // Returns the response body; all params are passed on, and params[0], the URL, is
            // logged above.
            return AsyncTaskUtils.standardConnection(dialog.getContext(), params);
        } catch (Exception e) {
            Timber.e(e);
        }
        // onPostExecute still decrements the counter for this value but adds no row.
        return "error";
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);
        // A null or empty result also drops dialog.count, but adds no row.
        if (result != null && !result.isEmpty()) {
            dialog.count--;
            if (dialog.count <= 0)
                dialog.showHideLoader(false);
            dialog.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            Data.loadProperties(dialog.getContext());

            // An "error" result, in any letter case, stops here with the counter decremented, no
            // row and no further log line.
            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject msg = new JSONObject(result);
                    Gson gson = new Gson();
                    // Gson reads the status from the same body that msg holds as a JSONObject;
                    // only the enum name "ok", compared without regard to case, leads to rows.
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // A missing "item" or operationCustomRedV key throws JSONException, which
                        // is logged below, and no row is added.
                        CustomOperationInfo ci = gson.fromJson(msg.getJSONObject("item").getJSONObject(OPERATION).toString(), CustomOperationInfo.class);

                        // LinkedHashMap keeps insertion order, so the rows appear in the order of
                        // the checks below; a repeated label would replace the earlier value and
                        // keep its first position.
                        LinkedHashMap<String, String> dictionary = new LinkedHashMap<>();
                        // Text fields are skipped when empty or equal to the literal "null" in any
                        // case. Each label is the localized text looked up by the string
                        // resource's full name.
                        if (!TextUtils.isEmpty(ci.getAreaId()) && !"null".equalsIgnoreCase(ci.getAreaId())) {
                            String area_id = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_area_id));
                            dictionary.put(area_id, ci.getAreaId());
                        }

                        // The resource id is skipped only when it is null or exactly "-1".
                        if (ci.getResourceId() != null && !Objects.equals(ci.getResourceId(), "-1")) {
                            String resource_id = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_resource_id));
                            dictionary.put(resource_id, ci.getResourceId());
                        }
                        if (!TextUtils.isEmpty(ci.getResourceName()) && !"null".equalsIgnoreCase(ci.getResourceName())) {
                            // Lowercases the name and removes every "redv"; for example,
                            // "CameraRedV" becomes "cameraredv" and then "camera".
                            String resource_name = ci.getResourceName().toLowerCase().replaceAll("redv", "");
                            String resource_name_val = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_resource_name));
                            dictionary.put(resource_name_val, resource_name);
                        }
                        if (!TextUtils.isEmpty(ci.getResourceUrl()) && !"null".equalsIgnoreCase(ci.getResourceUrl())) {
                            String resource_url = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_resource_url));
                            dictionary.put(resource_url, ci.getResourceUrl());
                        }
                        if (!TextUtils.isEmpty(ci.getRedVMediaType()) && !"null".equalsIgnoreCase(ci.getRedVMediaType())) {
                            String media_type = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_media_type));
                            dictionary.put(media_type, ci.getRedVMediaType());
                        }
                        // Numeric ids only need to be non-null and become text by concatenation;
                        // for example, 5 becomes "5".
                        if (ci.getProgramId() != null) {
                            String program_id = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_program_id));
                            dictionary.put(program_id, ci.getProgramId() + "");
                        }
                        if (!TextUtils.isEmpty(ci.getProgramName()) && !"null".equalsIgnoreCase(ci.getProgramName())) {
                            String program_name = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_program_name));
                            dictionary.put(program_name, ci.getProgramName());
                        }
                        if (ci.getChannelId() != null) {
                            String channel_id = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_channel_id));
                            dictionary.put(channel_id, ci.getChannelId() + "");
                        }
                        if (!TextUtils.isEmpty(ci.getChannelName()) && !"null".equalsIgnoreCase(ci.getChannelName())) {
                            String channel_name = LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_custom_channel_name));
                            dictionary.put(channel_name, ci.getChannelName());
                        }

                        // The map is passed to the dialog even when every check above failed and
                        // it is empty.
                        dialog.addInfo(dictionary);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught at this point.
                    Timber.e(e, "Error managing server response");
                }
            }
        } else {
            dialog.count--;
            if (dialog.count <= 0)
                dialog.showHideLoader(false);
            // Only this path logs at error level; an "error" result above does not.
            Timber.e("Error getting custom operation info");
        }
    }

}
