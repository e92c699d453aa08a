/*
 * Carries one message or alarm record that Android can pass between components as a Parcelable,
 * and turns its parking, device and sub-device ids into display names. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order. Each nullable Long travels as a
 * presence byte followed by the value. The nullable Short travels as an int, with
 * Integer.MAX_VALUE meaning null.
 */
package com.bririno.janus.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bririno.janus.content.MenuActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Message extends Time implements Parcelable {

    public long id;
    public long managementSystemId;
    public String qualifier;
    public AlarmType alarmType;
    public MessagePriority priority;
    public MessageStatus status;
    public Long deviceId;
    public Long virtualParkingId;
    public Long subDeviceId;
    public String message;
    public String additionalInformation;
    public String mediaUrl;
    public String happenedAt;
    public TakeInCareOperationType takenInCareByType;
    public String takenInCareByUsername;
    public Long takenInCareByUserId;
    public Long takenInCareByTimestamp;
    public Short takenInCareByLocalGmt;
    public long managementSystemMessageId;
    public long updateTimestamp;
    public MessageType type;
    public int countGroup;
    public Long minGroupTimestamp;
    public Long maxGroupTimestamp;
    public Long alarmGroupId;
    public boolean isNotifiable;

    public Message() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and a zero presence byte means
     * the Long was null. Any change here must be mirrored there, or every later field is read from
     * the wrong position.
     */
    protected Message(Parcel in) {
        id = in.readLong();
        managementSystemId = in.readLong();
        qualifier = in.readString();
        if (in.readByte() == 0) {
            deviceId = null;
        } else {
            deviceId = in.readLong();
        }
        if (in.readByte() == 0) {
            virtualParkingId = null;
        } else {
            virtualParkingId = in.readLong();
        }
        if (in.readByte() == 0) {
            subDeviceId = null;
        } else {
            subDeviceId = in.readLong();
        }
        message = in.readString();
        additionalInformation = in.readString();
        mediaUrl = in.readString();
        happenedAt = in.readString();
        takenInCareByUsername = in.readString();
        if (in.readByte() == 0) {
            takenInCareByUserId = null;
        } else {
            takenInCareByUserId = in.readLong();
        }
        if (in.readByte() == 0) {
            takenInCareByTimestamp = null;
        } else {
            takenInCareByTimestamp = in.readLong();
        }
        int tmp = in.readInt();
        // Integer.MAX_VALUE marks null because no short can hold it; for example 60 comes back as
        // (short) 60, while MAX_VALUE comes back as null.
        takenInCareByLocalGmt = tmp != Integer.MAX_VALUE ? (short) tmp : null;
        managementSystemMessageId = in.readLong();
        updateTimestamp = in.readLong();
        countGroup = in.readInt();
        if (in.readByte() == 0) {
            minGroupTimestamp = null;
        } else {
            minGroupTimestamp = in.readLong();
        }
        if (in.readByte() == 0) {
            maxGroupTimestamp = null;
        } else {
            maxGroupTimestamp = in.readLong();
        }
        if (in.readByte() == 0) {
            alarmGroupId = null;
        } else {
            alarmGroupId = in.readLong();
        }
        // The boolean was written as one byte, and any nonzero value reads as true.
        isNotifiable = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single Message instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Builds an AlarmDetail for this message and fills in names by scanning the node list held by
     * the activity. The context must be a MenuActivity, or the cast throws ClassCastException. The
     * parking name comes from the first node whose id equals virtualParkingId. Device and
     * sub-device names are searched only under that node, and only when it has a device list. Any
     * field with no match keeps whatever the AlarmDetail constructor gave it.
     */
    public AlarmDetail getAlarmDetail(Context context) {
        // No actions are added to this list within this method.
        List<Action> actions = new ArrayList<Action>();

        AlarmDetail alarmDetail = new AlarmDetail(this, actions);
        Timber.i("device: %s", deviceId);
        boolean parkingFound = false;
        // The parkingFound flag ends the scan at the first matching node, and getAllNodes() is
        // called again on each pass.
        for (int i = 0; i < ((MenuActivity)context).getAllNodes().size() && !parkingFound; i++) {
            ParkingTreeNode node = ((MenuActivity)context).getAllNodes().get(i);
            Timber.i("node id: " + node.id + " device id: " + deviceId);
            if (node.id.equals(virtualParkingId)) {
                alarmDetail.virtualParking = node.name;
                if(node.devices != null) {
                    searchInDevice(node, deviceId, alarmDetail);
                }
                parkingFound = true;
            }
        }

        return alarmDetail;
    }

    /**
     * Finds the device with the given id in the node's list and then searches only that device's
     * sub-devices for this message's subDeviceId. Both loops stop at their first match. When a
     * device matches, its subDevices list is read without a null check, so it must be set. For
     * example, with devices [7, 9] and deviceId 9, the name of device 9 is set and only its
     * sub-devices are searched.
     */
    private void searchInDevice(ParkingTreeNode node, Long deviceId, AlarmDetail alarmDetail) {
        boolean deviceFound = false;
        for(int i = 0; i < node.devices.size() && !deviceFound; i++) {
            Device device = node.devices.get(i);
            if (device.id.equals(deviceId)) {
                alarmDetail.device = device.name;
                boolean subDeviceFound = false;
                for (int j=0; j < device.subDevices.size() && !subDeviceFound; j++) {
                    SubDevice subDevice = device.subDevices.get(j);
                    if (subDevice.id.equals(subDeviceId)) {
                        alarmDetail.subDevice = subDevice.name;
                        subDeviceFound = true;
                    }
                }
                deviceFound = true;
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them. A nullable Long is
     * written as byte 1 followed by the value, or as a lone byte 0 when null, so the reader can
     * tell an absent value from zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(managementSystemId);
        dest.writeString(qualifier);

        if (deviceId == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(deviceId);
        }
        if (virtualParkingId == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(virtualParkingId);
        }
        if (subDeviceId == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(subDeviceId);
        }

        dest.writeString(message);
        dest.writeString(additionalInformation);
        dest.writeString(mediaUrl);
        dest.writeString(happenedAt);
        dest.writeString(takenInCareByUsername);

        if (takenInCareByUserId == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(takenInCareByUserId);
        }

        if (takenInCareByTimestamp == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(takenInCareByTimestamp);
        }

        // Null is encoded as Integer.MAX_VALUE, which lies outside the short range; any other
        // value is widened from short to int.
        dest.writeInt(takenInCareByLocalGmt != null ? takenInCareByLocalGmt : Integer.MAX_VALUE);
        dest.writeLong(managementSystemMessageId);
        dest.writeLong(updateTimestamp);
        dest.writeInt(countGroup);
        if (minGroupTimestamp == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(minGroupTimestamp);
        }
        if (maxGroupTimestamp == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(maxGroupTimestamp);
        }
        if (alarmGroupId == null) dest.writeByte((byte) 0); else {
            dest.writeByte((byte) 1);
            dest.writeLong(alarmGroupId);
        }
        dest.writeByte((byte) (isNotifiable ? 1 : 0));
    }

    /**
     * True only for the ALARM and CLEARED alarm types; a null alarmType gives false instead of
     * throwing.
     */
    public boolean isAlarm() {
        return alarmType != null && (alarmType.equals(AlarmType.ALARM) || alarmType.equals(AlarmType.CLEARED));
    }

    /**
     * A message is a group only when countGroup and both group timestamps are set and none of them
     * equals -1. For example, countGroup 3 with min 100 and max 200 is a group, while a null or -1
     * max timestamp is not.
     */
    public boolean isAlarmGroup() {
        return (countGroup != -1 && minGroupTimestamp != null && minGroupTimestamp != -1
                && maxGroupTimestamp != null && maxGroupTimestamp != -1);
    }
}
