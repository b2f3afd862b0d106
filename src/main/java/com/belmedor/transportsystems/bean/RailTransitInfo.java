/*
 * Describes one station on a rail transit line and has two roles. The xUtils annotations map each
 * field to a same-named column of RailTransitInfo_table, and the Parcelable methods let an
 * instance travel in a Parcel between Android components. The getters and setters do no checking.
 * writeToParcel and the Parcel constructor must handle fields in the same order, because a Parcel
 * is read back strictly in sequence.
 */
package com.belmedor.transportsystems.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name= "RailTransitInfo_table")
public class RailTransitInfo implements Parcelable {
    @Column(name="stationId")
    private String stationId;
    @Column(name="stationName")
    private String stationName;
    /**
     * The coordinates are boxed Doubles and may be null, which is why they are parcelled with
     * writeValue and readValue rather than writeDouble.
     */
    @Column(name="lng")
    private Double lng;
    @Column(name="lat")
    private Double lat;
    @Column(name="labelNo")
    private String labelNo;
    @Column(name="startPassTime")
    private String startPassTime;
    @Column(name="endPassTime")
    private String endPassTime;
    @Column(name="isUpDown")
    private String isUpDown;
    @Column(name="fistLetter")
    private String fistLetter;
    /**
     * This field is marked as the table id and is stored in its own "lineNo" column.
     */
    @Column(name="lineNo",isId = true)
    private String lineNo;

    public String getStationId() {
        return stationId;
    }
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
    public String getIsUpDown() {
        return isUpDown;
    }
    public void setIsUpDown(String isUpDown) {
        this.isUpDown = isUpDown;
    }
    public String getEndPassTime() {
        return endPassTime;
    }
    public void setEndPassTime(String endPassTime) {
        this.endPassTime = endPassTime;
    }
    public String getStartPassTime() {
        return startPassTime;
    }
    public void setStartPassTime(String startPassTime) {
        this.startPassTime = startPassTime;
    }
    public String getLabelNo() {
        return labelNo;
    }
    public void setLabelNo(String labelNo) {
        this.labelNo = labelNo;
    }
    public Double getLat() {
        return lat;
    }
    public void setLat(Double lat) {
        this.lat = lat;
    }
    public Double getLng() {
        return lng;
    }
    public void setLng(Double lng) {
        this.lng = lng;
    }
    public String getStationName() {
        return stationName;
    }
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
    public String getFistLetter() {
        return fistLetter;
    }
    public void setFistLetter(String fistLetter) {
        this.fistLetter = fistLetter;
    }
    public String getLineNo() {
        return lineNo;
    }
    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is stationId, stationName, lng, lat, labelNo, startPassTime,
        // endPassTime, isUpDown, fistLetter. The Parcel constructor reads them back in exactly
        // this order, so swapping two lines here would put values into the wrong fields.
        dest.writeString(this.stationId);
        dest.writeString(this.stationName);
        // writeValue records a type tag before the value, so a null coordinate survives the round
        // trip as null.
        dest.writeValue(this.lng);
        dest.writeValue(this.lat);
        dest.writeString(this.labelNo);
        dest.writeString(this.startPassTime);
        dest.writeString(this.endPassTime);
        dest.writeString(this.isUpDown);
        dest.writeString(this.fistLetter);
    }

    /**
     * This constructor is declared explicitly because declaring the Parcel constructor removes
     * Java's implicit no-argument one.
     */
    public RailTransitInfo() {
    }

    protected RailTransitInfo(Parcel in) {
        this.stationId = in.readString();
        this.stationName = in.readString();
        // readValue needs a class loader, and Double's is enough because only a Double or null was
        // written here.
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.labelNo = in.readString();
        this.startPassTime = in.readString();
        this.endPassTime = in.readString();
        this.isUpDown = in.readString();
        this.fistLetter = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<RailTransitInfo> CREATOR = new Creator<RailTransitInfo>() {
        @Override
        public RailTransitInfo createFromParcel(Parcel source) {
            return new RailTransitInfo(source);
        }

        @Override
        public RailTransitInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller then fills.
            return new RailTransitInfo[size];
        }
    };
}
