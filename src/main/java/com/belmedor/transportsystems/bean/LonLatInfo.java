/*
 * Holds a longitude/latitude pair that can be serialized or sent as a Parcel, with both paths
 * built from the same two doubles.
 */
package com.belmedor.transportsystems.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 经纬度点. Serializable because LineInfo keeps a list of them, Parcelable because the line route is
 * passed to MapDisplayActivity with putParcelableArrayListExtra.
 */
public class LonLatInfo implements Serializable, Parcelable {
    private double lng;
    private double lat;

    /**
     * Fixed so serialized lists of points stay readable across builds while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public LonLatInfo() {
    }

    /**
     * Longitude comes first here, the reverse of LatLng's (lat, lng) order, so check argument
     * order at call sites.
     */
    public LonLatInfo(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
    }

    /**
     * Must mirror writeToParcel, lng then lat; swapping the reads would flip the coordinates
     * without any error.
     */
    protected LonLatInfo(Parcel in) {
        this.lng = in.readDouble();
        this.lat = in.readDouble();
    }

    public static final Creator<LonLatInfo> CREATOR = new Creator<LonLatInfo>() {
        @Override
        public LonLatInfo createFromParcel(Parcel source) {
            return new LonLatInfo(source);
        }

        @Override
        public LonLatInfo[] newArray(int size) {
            return new LonLatInfo[size];
        }
    };
}
