/*
 * Holds a picked place (latitude, longitude, landmark name, address text and an int code) and
 * implements Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.belmedor.transportsystems.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
    /**
     * Coordinates are boxed Doubles, so they can be null. They are parceled with
     * writeValue/readValue, which keep a null, unlike writeDouble.
     */
    private Double latitude;
    private Double lontitude;
    private String name;//地标名称
    private String locationMsg;//地址
    private int code;

    public LocationInfo() {
    }

    public LocationInfo(Double latitude, Double lontitude, String name) {
        this.latitude = latitude;
        this.lontitude = lontitude;
        this.name = name;
    }

    public String getLocationMsg() {
        return locationMsg;
    }

    public void setLocationMsg(String locationMsg) {
        this.locationMsg = locationMsg;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLontitude() {
        return lontitude;
    }

    public void setLontitude(Double lontitude) {
        this.lontitude = lontitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is latitude, longitude, name, address, code. A new field must be added at
        // the same position in both methods, or reads shift onto the wrong fields.
        dest.writeValue(this.latitude);
        dest.writeValue(this.lontitude);
        dest.writeString(this.name);
        dest.writeString(this.locationMsg);
        dest.writeInt(this.code);
    }

    protected LocationInfo(Parcel in) {
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.lontitude = (Double) in.readValue(Double.class.getClassLoader());
        this.name = in.readString();
        this.locationMsg = in.readString();
        this.code = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR. newArray only allocates an empty array.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
