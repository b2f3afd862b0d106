/*
 * Holds one stop of a line with its position and a metro flag, and can travel as a Parcel or be
 * serialized. writeToParcel and the Parcel constructor share one field order, and CREATOR is what
 * the platform calls to rebuild instances and arrays.
 */
package com.belmedor.transportsystems.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 线路站点: getLineAll 返回的 stations[] 元素 (stationId, stationName, lng, lat), 由 Gson 填充.
 * subwayStation is set only on the client, for metro stations listed in a transfer plan; the
 * stations are passed to MapDisplayActivity with putParcelableArrayList.
 */
public class LineStationInfo implements Serializable, Parcelable {
    private String stationId;
    private String stationName;
    private double lng;
    private double lat;
    private boolean subwayStation;

    /**
     * Fixed, so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public LineStationInfo() {
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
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

    public boolean isSubwayStation() {
        return subwayStation;
    }

    public void setSubwayStation(boolean subwayStation) {
        this.subwayStation = subwayStation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stationId);
        dest.writeString(this.stationName);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        // The flag travels as one byte, 1 for true and 0 for false; reading maps any nonzero byte
        // back to true.
        dest.writeByte(this.subwayStation ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads exactly what writeToParcel wrote, in its order: two strings, two doubles, one byte. A
     * new field must go in the same place in both.
     */
    protected LineStationInfo(Parcel in) {
        this.stationId = in.readString();
        this.stationName = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.subwayStation = in.readByte() != 0;
    }

    public static final Creator<LineStationInfo> CREATOR = new Creator<LineStationInfo>() {
        @Override
        public LineStationInfo createFromParcel(Parcel source) {
            return new LineStationInfo(source);
        }

        @Override
        public LineStationInfo[] newArray(int size) {
            return new LineStationInfo[size];
        }
    };
}
