/*
 * Turns one management-system log record into ordered label-value rows for display. The record's
 * virtual parking, device and sub-device ids are resolved to names through the parking tree. Its
 * JSON detail string is parsed with Gson into JournalLogDetail, whose rows for the record's action
 * are flattened into one detail string. The timestamp and local GMT come from the inherited Time
 * fields.
 */
package com.bririno.janus.model;

import android.content.Context;

import com.bririno.janus.Utils;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.bririno.janus.LocalizationManager.getLocalizedValue;

public class JournalMSLog extends Time {

    private Long id;
    public Long managementSystemId;
    private LogActionType action;
    private Long virtualParkingId;
    private Long deviceId;
    private Long subDeviceId;
    public String result;
    private String detail;

    private String TAG = "journal_mslog";

    /**
     * id, action and detail must be present, because id.toString(), action.name() and the parsed
     * detail object are used without null checks.
     */
    public LinkedHashMap<String, String> getHashMapValues(Context context, ArrayList<ParkingTreeNode> parkingTree) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        String localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_id));
        hashMap.put(localizedKey, id.toString());

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_timestamp));
        String format = getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a");
        String dateFormatted = Utils.getDateFormatted(format, timestamp, localGmt, context);

        hashMap.put(localizedKey, dateFormatted);

        // The Type row's value is fixed English text and is not localized.
        localizedKey = getLocalizedValue(context, "Type", "Type");
        hashMap.put(localizedKey, "management system log");

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_action));
        // Underscores become spaces, so SET_DEVICE_STATUS is shown as SET DEVICE STATUS.
        String value = action.name().replaceAll("_", " ");
        hashMap.put(localizedKey, value);

        // Each name starts as N.A. and keeps that value when its id is missing or no tree node
        // matches.
        String vp = "N.A.";
        if(virtualParkingId != null){
            ParkingTreeNode vpNode = ParkingTreeNode.findNodeById(parkingTree, virtualParkingId, null, null);
            if(vpNode != null)
                vp = vpNode.name;
        } else
            vp = "N.A.";

        String dev = "N.A.";
        if(deviceId != null){
            ParkingTreeNode deviceNode = ParkingTreeNode.findNodeById(parkingTree, virtualParkingId, deviceId, null);
            if(deviceNode != null){
                // A found device replaces the parking name with its parent's name, so its position
                // in the tree wins over the earlier virtual parking lookup.
                ParkingTreeNode parkingNode = deviceNode.getFather();
                vp = parkingNode.name;
                dev = deviceNode.name;
            }
        } else
            dev = "N.A.";

        String subDev = "N.A.";
        if(subDeviceId != null){
            ParkingTreeNode subDeviceNode = ParkingTreeNode.findNodeById(parkingTree, virtualParkingId, deviceId, subDeviceId);
            if(subDeviceNode != null){
                // A found sub-device sets the device name from its parent and the parking name
                // from its grandparent when there is one, overriding both earlier lookups.
                ParkingTreeNode devNode = subDeviceNode.getFather();
                dev = devNode.name;
                if(devNode.getFather() != null)
                    vp = devNode.getFather().name;
                subDev = subDeviceNode.name;
            }
        } else
            subDev = "N.A.";

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.vp_vp));
        hashMap.put(localizedKey, vp);

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.vp_dev));
        hashMap.put(localizedKey, dev);

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.vp_sub_dev));
        hashMap.put(localizedKey, subDev);

        localizedKey = getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_detail));
        // Gson fills only the fields whose names or SerializedName keys match the JSON; the rows
        // for this record's action are then flattened into one string.
        JournalLogDetail details = new Gson().fromJson(detail, JournalLogDetail.class);
        String mapToString = mapToString(details.getHashMapValues(context, action));
        hashMap.put(localizedKey, mapToString);

        return hashMap;
    }

    /**
     * Joins rows into one string. Null values are skipped, a row whose value equals its key prints
     * only the key, and any other row prints key - value, such as Plate - AB123. Rows are appended
     * one after another with nothing between them.
     */
    private String mapToString(LinkedHashMap<String, String> map){
        StringBuilder mapAsString = new StringBuilder();
        for(Map.Entry<String, String> entry: map.entrySet()){
            if(entry.getValue() != null) {
                if (!entry.getValue().equals(entry.getKey())) {
                    mapAsString.append(entry.getKey())
                            .append(" - ")
                            .append(entry.getValue());
                } else {
                    mapAsString.append(entry.getKey());
                }
            }
        }
        return mapAsString.toString();
    }
}
