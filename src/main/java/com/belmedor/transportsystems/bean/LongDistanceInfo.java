/*
 * Describes a coach station by position, id, name, address and phone, and travels as a Parcel.
 * Setters fill it field by field; lat and lng have no getters, and getLatLng builds a new LatLng
 * from them on every call. writeToParcel and the Parcel constructor share one order: lat, lng,
 * then the four strings.
 */
package com.belmedor.transportsystems.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 长途汽车站, built from the passtra station list and kept in the Baidu marker's extra Bundle.
 * lat/lng are used as Baidu map coordinates without conversion.
 */
public class LongDistanceInfo implements Parcelable {
    /**
     * Zero until setLat runs, so getLatLng on an unfilled object gives the point 0, 0.
     */
    private double lat;
    private double lng;
    private String stationName;
    private String stationId;
    private String address;
    private String phone;

    public LongDistanceInfo() {
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LatLng getLatLng() {
        // LatLng takes latitude first, matching the argument order here.
        return new LatLng(lat, lng);
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.stationName);
        dest.writeString(this.stationId);
        dest.writeString(this.address);
        dest.writeString(this.phone);
    }

    /**
     * Order must match writeToParcel exactly; a string that was null when written reads back as
     * null.
     */
    protected LongDistanceInfo(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.stationName = in.readString();
        this.stationId = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
    }

    /**
     * Platform hook for rebuilding instances from a Parcel; newArray serves typed arrays.
     */
    public static final Creator<LongDistanceInfo> CREATOR = new Creator<LongDistanceInfo>() {
        @Override
        public LongDistanceInfo createFromParcel(Parcel source) {
            return new LongDistanceInfo(source);
        }

        @Override
        public LongDistanceInfo[] newArray(int size) {
            return new LongDistanceInfo[size];
        }
    };
}
