package com.belmedor.transportsystems.bean;

/**
 * 2基本信息
 *
 ************************************
 * lineNo line no
 * busNo bus no
 * labelNo label no
 * lng longitude
 * lat latitude
 * speed running speed
 * direction direction 0~8
 * losState If GSM has signal 0：no 1 ：Yes
 * gpsState If GPS locate feasible 0：no 1 ：Yes
 * onOff 0 :  Off 1 : On
 * updown  0:up 1:down
 * stationNo station no
 * stationName station name
 * away meter away from next station
 * onStation 1 at station 0 not
 * percent full percent 0~100
 * full full or not 0~2
 **/
public class BusState {
	/**
	 * busNo is public and shared by two getter/setter pairs, getBusNum/setBusNum and
	 * getBusNo/setBusNo, which read and write the same field.
	 */
	public int busNo;
	/**
	 * Coordinates are kept as strings; callers parse them before use.
	 */
	private String lng; // 经度 double
	private String lat; // 纬度
	private int away; // 到达下一站距离
	private int onStation; // 是否到站
	private int labelNo;
	/**
	 * Percentage 0 to 100 of how full the bus is.
	 */
	private int fullRate;// 车内满载率（%）

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public int getBusNum() {
		return busNo;
	}

	public void setBusNum(int busNo) {
		this.busNo = busNo;
	}

	public int getAway() {
		return away;
	}

	public void setAway(int away) {
		this.away = away;
	}

	public int getBusNo() {
		return busNo;
	}

	public void setBusNo(int busNo) {
		this.busNo = busNo;
	}

	public int getOnStation() {
		return onStation;
	}

	public void setOnStation(int onStation) {
		this.onStation = onStation;
	}

	public int getLabelNo() {
		return labelNo;
	}

	public void setLabelNo(int labelNo) {
		this.labelNo = labelNo;
	}

	public int getFullRate() {
		return fullRate;
	}

	public void setFullRate(int fullRate) {
		this.fullRate = fullRate;
	}

}
