// Stand-in for the Baidu location SDK (a device): the options of a LocationClient. The
// coordinate type is "gcj02" unless set to "bd09ll" (other values are ignored); a scan span of
// 1000 ms or more asks for a fix every span, less asks for one fix.
package com.baidu.location;

public final class LocationClientOption {

    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        this.coorType = other.coorType;
        this.scanSpan = other.scanSpan;
        this.isNeedAddress = other.isNeedAddress;
        this.openGps = other.openGps;
    }

    public void setCoorType(String coorType) {
        if (coorType == null) {
            return;
        }
        String type = coorType.toLowerCase();
        if (type.equals("gcj02") || type.equals("bd09ll")) {
            this.coorType = type;
        }
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
