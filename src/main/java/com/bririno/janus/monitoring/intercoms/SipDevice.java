/*
 * A Parcelable record of a SIP endpoint's address and its related ids. Each nullable Long is
 * written as a presence byte, 0 for null or 1 for present, followed by the long only when present.
 * The address is written as a plain string. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them: id, address, managementSystemId, deviceId, virtualParkingId.
 * For example, a null id with deviceId 7 writes 0 first, then later 1 followed by 7.
 */
package com.bririno.janus.monitoring.intercoms;

import android.os.Parcel;
import android.os.Parcelable;

public class SipDevice implements Parcelable {
    public Long id;
    public String address;
    public Long managementSystemId;
    public Long deviceId;
    public Long virtualParkingId;

    public SipDevice() {
    }

    protected SipDevice(Parcel in) {
        // Reads a presence byte and, only when it is non-zero, the long that follows; the order
        // mirrors writeToParcel.
        id = in.readByte() == 0 ? null : in.readLong();
        address = in.readString();
        managementSystemId = in.readByte() == 0 ? null : in.readLong();
        deviceId = in.readByte() == 0 ? null : in.readLong();
        virtualParkingId = in.readByte() == 0 ? null : in.readLong();
    }

    public static final Creator<SipDevice> CREATOR = new Creator<SipDevice>() {
        @Override
        public SipDevice createFromParcel(Parcel in) {
            return new SipDevice(in);
        }

        @Override
        public SipDevice[] newArray(int size) {
            return new SipDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(address);
        if (managementSystemId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(managementSystemId);
        }
        if (deviceId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(deviceId);
        }
        if (virtualParkingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(virtualParkingId);
        }
    }

}
