/*
 * Carries the one lock to open from one screen to the next. Setters fill it, writeToParcel writes
 * mac then serialNo, and CREATOR rebuilds it on the receiving side.
 */
package cn.dalvovia.smartgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The lock to open, handed to EntryActivity in the bundle ("doorBean"): its Bluetooth mac and
 * serial number.
 */
public class EventBean implements Parcelable {
    private String mac;
    private String serialNo;

    /**
     * A no-argument constructor so the bean can be created in code and then filled by its setters.
     */
    public EventBean() {
    }

    /**
     * Reads in the same order as writeToParcel; swapping these two reads would put the serial
     * number into mac.
     */
    protected EventBean(Parcel in) {
        mac = in.readString();
        serialNo = in.readString();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(serialNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name when the bundle is unpacked; without this field the bean could not be read
     * back.
     */
    public static final Creator<EventBean> CREATOR = new Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel in) {
            return new EventBean(in);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };
}
