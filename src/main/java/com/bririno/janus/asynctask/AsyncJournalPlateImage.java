/*
 * Loads plate images for a journal entry in the background and delivers them to a JournalDialog
 * and to an optional Listener. A body with "item" yields one image from item.plateimage, and a
 * body with "items" yields one image per array element through PlateItem. On an ok status the
 * dialog gets the list and hides its no-image text; on an error status it shows the server message
 * instead and hides the bitmap area. Loader state is cleared on every result before any parsing.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.PlateImage;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncJournalPlateImage extends AsyncTask<String, Integer, String> {

    private final JournalDialog dialog;
    private final ActionJournals.Listener listener;
    /**
     * Optional; told when to show the loader and given the parsed list.
     */
    private final Listener plateListener;
    private final Context context;

    private static final String PLATE_IMAGE = "plateimage";

    public AsyncJournalPlateImage(Context context, JournalDialog dialog, ActionJournals.Listener listener, Listener plateListener) {
        this.dialog = dialog;
        this.listener = listener;
        this.plateListener = plateListener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return AsyncTaskUtils.standardConnection(context, urls);
        } catch (Exception e) {
            // Same sentinel convention as the other journal tasks: any exception becomes "error".
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Shows the plate loader whenever progress is published, whatever values are passed.
        if (plateListener != null) plateListener.showLoader(true);
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);
        // Hidden before the status check so the loader also clears on error and empty responses.
        if (plateListener != null) plateListener.showLoader(false);
        if (dialog != null) {
            // Shares the dialog's pending-request counter; the dialog loader hides only when it
            // reaches zero or below.
            dialog.count--;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }
        if (result != null && !result.isEmpty()) {

            Properties props = Data.loadProperties(context);

            if (result.equalsIgnoreCase("error")) {
                if (listener != null)
                    listener.onActionError(props.getProperty("error_connection", "Connection Error"));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    // Both views are null without a dialog; only the dialog branches below
                    // dereference them.
                    TextView noImg = dialog != null ? (TextView) dialog.findViewById(R.id.journal_no_plate_image) : null;
                    View bitmapContainer = dialog != null ? dialog.findViewById(R.id.journal_bitmap_container) : null;

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        List<PlateImage> plates = new ArrayList<>();
                        // "item" takes precedence over "items"; if neither is present the list
                        // stays empty but is still passed on, and the no-image text is still
                        // hidden.
                        if (jsonObject.has("item")) {
                            PlateImage image = gson.fromJson(jsonObject.getJSONObject("item").getJSONObject(PLATE_IMAGE).toString(), PlateImage.class);
                            if (bitmapContainer != null) bitmapContainer.setVisibility(View.VISIBLE);
                            plates.add(image);
                        } else if (jsonObject.has("items")) {
                            // The anonymous TypeToken subclass keeps the generic
                            // ArrayList<PlateItem> type that erasure would otherwise lose, so Gson
                            // builds PlateItem objects.
                            Type listType = new TypeToken<ArrayList<PlateItem>>() {
                            }.getType();
                            List<PlateItem> plateItems = gson.fromJson(jsonObject.getJSONArray("items").toString(), listType);
                            for (PlateItem item : plateItems) {
                                plates.add(item.plateimage);
                            }
                        }

                        if (dialog != null) {
                            dialog.setPlates(plates);
                            Objects.requireNonNull(noImg).setVisibility(View.GONE);
                        }

                        if (plateListener != null) plateListener.postExecuted(plates);

                    } else if (responseStatus.getStatus().name().equalsIgnoreCase("error")) {
                        if (dialog != null) {
                            // The whole body is parsed again as JanusError to read its messages.
                            JanusError janusError = gson.fromJson(result, JanusError.class);
                            Objects.requireNonNull(noImg).setText(janusError.getMessages());
                            noImg.setVisibility(View.VISIBLE);
                            Objects.requireNonNull(bitmapContainer).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Every exception, including Gson and null-view failures, is only logged; no
                    // listener hears of it.
                    Timber.i(e, "Error managing server response");
                }

            }
        }
    }

    /**
     * Gson target for each "items" element; the field name must match the JSON key.
     */
    class PlateItem {
        PlateImage plateimage;
    }

    /**
     * Callbacks for a caller that shows plates outside the dialog.
     */
    public interface Listener {
        void postExecuted(List<PlateImage> plates);

        void showLoader(boolean show);
    }

}
