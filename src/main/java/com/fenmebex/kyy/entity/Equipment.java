package com.fenmebex.kyy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth devices known to the device list. Only kept on the phone; no server call returns
 * it.
 */
public class Equipment {

    private List<DataBean> data = new ArrayList<>();

    public Equipment() {
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One device. deviceNo is the Bluetooth MAC address, which is also the id the device list
     * uses to find the scanned BluetoothDevice again.
     */
    public static class DataBean implements Parcelable {
        private String name;
        private String deviceNo;
        private String deviceId;
        /**
         * True when the device answered the latest scan.
         */
        private boolean online;
        /**
         * True when the device is already in the saved list.
         */
        private boolean exist;

        public DataBean() {
        }

        /**
         * Device found by a scan. The address doubles as deviceId, so a lookup by deviceId finds
         * the device that was scanned under that address.
         */
        public DataBean(String name, String deviceNo, boolean online) {
            this.name = name;
            this.deviceNo = deviceNo;
            this.deviceId = deviceNo;
            this.online = online;
        }

        protected DataBean(Parcel in) {
            name = in.readString();
            deviceNo = in.readString();
            deviceId = in.readString();
            online = in.readByte() != 0;
            exist = in.readByte() != 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(deviceNo);
            dest.writeString(deviceId);
            dest.writeByte((byte) (online ? 1 : 0));
            dest.writeByte((byte) (exist ? 1 : 0));
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public void setDeviceNo(String deviceNo) {
            this.deviceNo = deviceNo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }
}
