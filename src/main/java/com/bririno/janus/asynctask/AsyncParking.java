/*
 * Loads a parking's virtual-parking structure from the server and hands it to the screen that
 * asked for it. doInBackground sends the first two parameters through
 * AsyncTaskUtils.standardConnection and returns either the response text or the ERROR sentinel.
 * onPostExecute runs on the UI thread and parses "item"."virtualparkings" with Gson. It turns each
 * virtual parking's node list into a VirtualParkingTree of linked ParkingTreeNode objects. Results
 * and failures go to the listener when one was given, otherwise to the MenuActivity passed to the
 * first constructor.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bririno.cashier.presenter.BaseParkingContract;
import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Device;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.SubDevice;
import com.bririno.janus.model.VirtualParking;
import com.bririno.janus.model.VirtualParkingNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.model.VirtualParkings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class AsyncParking extends AsyncTask<String, Integer, String> {

    private Context activity;
    /**
     * Returned on any exception; onPostExecute compares it case-insensitively, so a response whose
     * text is exactly this is handled as a failure too.
     */
    private static final String ERROR = "connection_error";
    private BaseParkingContract.Service listener = null;

    /**
     * Leaves listener null, which is what lets onPostExecute cast activity to MenuActivity.
     */
    public AsyncParking(MenuActivity context) {
        activity = context;
    }

    public AsyncParking(BaseParkingContract.Service m, Context context)
    {
        listener = m;
        activity = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String response;
        try {
            publishProgress();
            // Only params[0] and params[1] are sent; fewer than two arguments throws inside the
            // try and yields ERROR.
            response = AsyncTaskUtils.standardConnection(activity, new String[]{params[0],params[1]});
        } catch (Exception e) {
            Timber.e(e,"Error retrieving user information");
            response = ERROR;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        // A null or empty result produces no callback at all.
        if (result != null && !result.isEmpty()) {

            SharedPreferences preferences = activity.getSharedPreferences("Preferences", 0);
            Properties prop = Data.loadProperties(activity);

            if (result.equalsIgnoreCase(ERROR)) {
                // The failure is reported only when a user is stored: that user is cleared and
                // then either the session-expired dialog or listener.onError follows; with no
                // stored user it passes silently.
                if (!preferences.getString("com.bririno.janus.user", "").isEmpty()) {
                    preferences.edit().putString("com.bririno.janus.user", "").apply();

                    if (listener == null) {
                        ManageDialog.openDialogSessionExpired(prop.getProperty("error_session_expired", "Session expired, please, sign in again"), (MenuActivity) activity);
                    }
                    else
                        listener.onError();
                }
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                    Timber.i("result: %s", result);
                    // getJSONObject throws JSONException when "item" or "virtualparkings" is
                    // absent; the catch below notifies only a listener, so the MenuActivity path
                    // just prints the stack trace.
                    JSONObject parking = json.getJSONObject("item");
                    JSONObject vpList = parking.getJSONObject("virtualparkings");
                    VirtualParkings virtualParkings = gson.fromJson(vpList.toString(), VirtualParkings.class);
                    ArrayList<VirtualParkingTree> vpt = new ArrayList<>();
                    for(VirtualParking vp : virtualParkings.virtualParkings){
                        VirtualParkingTree item = new VirtualParkingTree();
                        item.setNodes(getVirtualParkingNodeList(vp.nodes));
                        vpt.add(item);
                    }
                    // The activity's existing list object is cleared and refilled in place rather
                    // than replaced, and setWebView runs afterwards.
                    if(listener == null) {
                        ((MenuActivity) activity).getVpt().clear();
                        ((MenuActivity) activity).getVpt().addAll(vpt);
                        ((MenuActivity) activity).setWebView();
                    }
                    else
                        listener.onSuccess(vpt);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener!=null){
                        listener.onError();
                    }
                }
            }
        }
    }

    /**
     * Flattens one virtual parking into a list. Each node is linked to its father among entries
     * already in the list, then its devices become its children and each device's sub-devices
     * become the device's children. The node itself is appended after its devices. Fathers are
     * searched only among earlier entries, so a parent node must come before its children in vpn.
     */
    private List<ParkingTreeNode> getVirtualParkingNodeList(List<VirtualParkingNode> vpn){
        List<ParkingTreeNode> parkingTreeNodes = new ArrayList<>();
        for(VirtualParkingNode node : vpn){
            ParkingTreeNode ptn = new ParkingTreeNode(node);
            setFatherAndChild(parkingTreeNodes, ptn);
            if(!ptn.devices.isEmpty()) {
                for(Device d : ptn.devices){
                    ParkingTreeNode device = new ParkingTreeNode(d);
                    device.setDevice(d);
                    device.setFather(ptn);
                    ptn.getChildren().add(device);
                    Timber.i("father: %s", device.getFather().id);
                    parkingTreeNodes.add(device);
                    if(!d.subDevices.isEmpty()) {
                        for (SubDevice sub : d.subDevices) {
                            ParkingTreeNode subDev = new ParkingTreeNode(sub);
                            subDev.setFather(device);
                            device.getChildren().add(subDev);
                            parkingTreeNodes.add(subDev);
                        }
                    }
                }
            }

            parkingTreeNodes.add(ptn);
        }
        return parkingTreeNodes;
    }
    // Links the node to the already listed node whose path is the node's path without its last segment
    private void setFatherAndChild(List<ParkingTreeNode> list, ParkingTreeNode node  ){
        boolean found = false;
        StringBuilder sb = new StringBuilder();
        // Builds the father path by dropping the last segment: "1.2.3." splits into 1, 2 and 3
        // (the trailing empty part is discarded) and gives "1.2."; a single-segment path gives an
        // empty string.
        String[] splitted = node.path.split("\\.");
        for(int i = 0; i < splitted.length - 1; i++){
            sb = sb.append(splitted[i]).append(".");
        }
        // The first entry whose path matches, ignoring case, becomes the father; with no match the
        // node stays a root.
        for(int i = 0; i < list.size() && !found; i++){
            ParkingTreeNode father = list.get(i);

            if(father!=null && father.path!=null){
                if(father.path.equalsIgnoreCase(sb.toString())) {
                    found = true;
                    father.getChildren().add(node);
                    node.setFather(father);

                }

            }
        }
    }
    /**
     * Walks the tree depth-first, logging only nodes with extended lost tickets enabled but
     * descending into every child; a node that has a device is logged by the device's name.
     */
    private void printParkingTree(ParkingTreeNode node){
        if(node.getExtendedLostTicketEnabled()){
            if(node.getDevice()!=null)
                Timber.d("node: "+node.getDevice().name+" type: "+node.type);
            else
                Timber.d("node: "+node.name+" path: "+node.path+ " type: "+node.type);
        }
        int childCount = node.getChildren().size();
        if(childCount!=0){
            for(int i=0; i<childCount;i++){
                ParkingTreeNode child = (ParkingTreeNode) node.getChildren().get(i);
                printParkingTree(child);
            }
        }
    }
}
