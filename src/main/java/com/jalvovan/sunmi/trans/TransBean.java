/*
 * Parcelable holder of a type byte, a text and a byte array, with datalength kept alongside the
 * array. Both the constructor and setData copy the incoming array. writeToParcel writes type,
 * length, text and then the bytes, and the Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.jalvovan.sunmi.trans;

import android.os.Parcel;
import android.os.Parcelable;

public class TransBean implements Parcelable {
    private byte type;
    private byte[] data = null;
    /**
     * Kept equal to data.length whenever data is set, and written to the parcel so the reader
     * knows how many bytes to allocate.
     */
    private int datalength = 0;
    private String text;

    public TransBean() {
        this.type = 0;
        this.data = null;
        this.text = "";
        this.datalength = 0;
    }

    public TransBean(byte type, String text, byte[] data) {
        this.type = type;
        this.text = text;
        if (data != null) {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }
    }

    private TransBean(Parcel parcel) {
        this.type = parcel.readByte();
        this.datalength = parcel.readInt();
        this.text = parcel.readString();
        // With a length of 0 no bytes are read and data stays null.
        if (datalength > 0) {
            data = new byte[datalength];
            parcel.readByteArray(data);
        }
    }

    public static Creator<TransBean> CREATOR = new Creator<TransBean>() {
        @Override
        public TransBean createFromParcel(Parcel source) {
            return new TransBean(source);
        }

        @Override
        public TransBean[] newArray(int capacity) {
            return new TransBean[capacity];
        }
    };

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this bean.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * A null argument leaves the previous data and length unchanged.
     */
    public void setData(byte[] data) {
        if (data != null) {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeInt(datalength);
        dest.writeString(text);
        if (data != null)
            dest.writeByteArray(data);
    }
}
