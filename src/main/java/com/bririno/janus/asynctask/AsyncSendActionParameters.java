/*
 * Sends the JSON object given to the constructor as a POST body on behalf of an
 * AlarmDetailsDialog, then follows up on the action's result. On an "ok" reply, it reads
 * item.ActionPerformed, stores it on the activity's action-performed holder, dismisses the dialog,
 * and looks up the parking node matching the dialog's virtual parking and device ids. When a node
 * exists, ParkingAction.getVideos fetches video streams. Its listener attaches each stream to the
 * nodes named in the stream's associations, then shows a VideoDialog, or a success message if
 * there are no streams. Without a node, only the success message is shown.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.VideoDialog;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.model.VideoStreamAssociations;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncSendActionParameters extends AsyncTask<String, Integer, String> {

    private final AlarmDetailsDialog dialog;
    private final MenuActivity activity;
    /**
     * The request body; it is serialized each time the connection hook runs.
     */
    private final JSONObject json;

    /**
     * Marker for a failed connection. Its text differs from the markers used by the other tasks,
     * and onPostExecute compares against this one.
     */
    private static final String ERROR = "error connection";

    public AsyncSendActionParameters(MenuActivity activity, AlarmDetailsDialog dialog, JSONObject json) {
        this.dialog = dialog;
        this.activity = activity;
        this.json = json;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            // standardConnection calls this hook with the URLConnection, which lets this task set
            // headers and write the body.
            AsyncTaskUtils.Listener listener = new AsyncTaskUtils.Listener() {
                @Override
                public void addAdditionalBehaviour(URLConnection connection) throws IOException {

                    //headers
                    connection.addRequestProperty("Content-Type", "application/json");
                    // The body is sent as UTF-8 bytes, so the length is the number of encoded bytes.
                    byte[] body = json.toString().getBytes("UTF-8");
                    // setRequestProperty replaces any earlier Content-Length, whereas
                    // addRequestProperty, used for Content-Type, appends a value.
                    connection.setRequestProperty("Content-Length", "" + body.length);
                    // URLConnection.getOutputStream throws unless doOutput is set to true first,
                    // so this line must come before the stream is opened.
                    connection.setDoOutput(true);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.write(body);
                    dos.flush();
                    dos.close();
                }
            };
            // The activity is passed as the context here, and params go to standardConnection
            // unchanged together with the hook.
            return AsyncTaskUtils.standardConnection(activity, false, "POST", listener, params);
        } catch (Exception e) {
            Timber.e(e, "error connecting to janus server");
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
        // A null or empty response does nothing at all: no dialog opens, and the loading view is
        // simply hidden.
        if (response != null && !response.isEmpty()) {
            try {
                if (!response.equalsIgnoreCase(ERROR)) {
                    Gson gson = new Gson();
                    JSONObject jsonObj = new JSONObject(response);
                    ResponseStatus status = gson.fromJson(response, ResponseStatus.class);
                    Timber.i("response: %s", response);
                    if (status.getStatus().name().equalsIgnoreCase("ok")) {
                        error = false;
                        // If "item" or "ActionPerformed" is missing, this throws after error has
                        // already been set to false. The catch then only logs, and the alarm
                        // dialog stays open.
                        final ActionPerformed actionPerformed = gson.fromJson(jsonObj.getJSONObject("item").getJSONObject("ActionPerformed").toString(), ActionPerformed.class);
                        activity.getActionPerformedCode().setActionPerformed(actionPerformed);
                        //Close this dialog
                        dialog.dismiss();
                        String tmpVirtualParkingId = dialog.getVirtualParkingId();
                        String tmpDeviceId = dialog.getDeviceId();
                        // The ids are stored as strings. Each is parsed with Long.valueOf only
                        // when it is non-null, so a missing id reaches findNodeById as null, and a
                        // non-numeric id throws into the catch.
                        ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(activity.getAllNodes(), tmpVirtualParkingId != null ? Long.valueOf(tmpVirtualParkingId) : null, tmpDeviceId != null ? Long.valueOf(tmpDeviceId) : null, null);
                        ParkingAction parkingAction = new ParkingAction();
                        // This listener runs later, when getVideos completes. It captures the
                        // final actionPerformed for its error path.
                        ParkingAction.Listener listener = new ParkingAction.Listener() {
                            @Override
                            public void onActionSuccess(JSONObject response) {
                                try {
                                    List<VideoStream> videos = new ArrayList<>();
                                    JSONArray itemsArray = response.getJSONArray("items");
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject jsonObject = itemsArray.getJSONObject(i);
                                        VideoStream video = new Gson().fromJson(jsonObject.getJSONObject("videostream").toString(), VideoStream.class);
                                        videos.add(video);
                                    }

                                    // A stream can be attached to several nodes, once for each
                                    // association whose ids resolve. Associations with no matching
                                    // node are skipped.
                                    for (int i = 0; i < videos.size(); i++) {
                                        for (VideoStreamAssociations streamAssociation : videos.get(i).associations) {
                                            ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(activity.getAllNodes(), streamAssociation.virtualParkingId, streamAssociation.deviceId, null);
                                            if (parkingTreeNode != null) {
                                                parkingTreeNode.addVideo(videos.get(i));
                                            }
                                        }
                                    }

                                    if (!videos.isEmpty()) {
                                        // All three close paths of this anonymous VideoDialog only
                                        // dismiss it.
                                        new VideoDialog(activity, R.layout.dialog, videos) {

                                            @Override
                                            public void onClickCloseDialog() {
                                                dismiss();
                                            }

                                            @Override
                                            public void onBackPressed() {
                                                dismiss();
                                            }

                                            @Override
                                            public void onClickOkDialog() {
                                                dismiss();
                                            }
                                        }.show();
                                    } else {
                                        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed)), activity);
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }

                            @Override
                            public void onActionError(String errorMessage) {
                                // A failed video lookup shows the same text, titled with the
                                // action name, as the case where no node is found.
                                ManageDialog.openDialog(actionPerformed.name, LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed)), activity);
                            }
                        };

                        if (parkingTreeNode == null) {
                            ManageDialog.openDialog(actionPerformed.name, LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed)), activity);
                        } else {
                            // The node id is sent as a string. The boolean argument is true when
                            // the node has no device.
                            parkingAction.getVideos(Utils.getServerUrl(activity), Utils.getToken(activity),
                                    "" + parkingTreeNode.getId(), parkingTreeNode.getDevice() == null, activity, listener);
                        }
                    }
                }

                // Reached with error still true only when the response is the marker or its status
                // is not "ok".
                if (error) {
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);
                }
            } catch (Exception e) {
                Timber.e(e, "Error managing action parameters response");
            }
        }
    }
}
