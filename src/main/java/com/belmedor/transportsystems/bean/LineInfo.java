/*
 * Serializable model of a line in one direction, grouping its name, its stations, its route
 * points, a direction flag and a station number.
 */
package com.belmedor.transportsystems.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LineInfo implements Serializable{
 //获取路线方向和站点信息的数据model
  /***************
  * 线路名称 
  * */
  private String lineInfo;
  /***********************
  * 线路站点信息 
  */
  private ArrayList<LineStationInfo> stations;
  /*************************
  * 线路路由信息 
  */
  private ArrayList<LonLatInfo> points;
  /*************************
  * 是否为上下行 
  */
  private int isUpDown;

  /**
   * stationNum is a separate field and is not derived from stations, so it can differ from
   * stations.size().
   */
  private int stationNum;


/**
 * Serializing this object also serializes both lists, so LineStationInfo and LonLatInfo must be
 * serializable as well, or writing fails with NotSerializableException.
 */
private static final long serialVersionUID = 1L;
public int getIsUpDown() {
	return isUpDown;
}
public void setIsUpDown(int isUpDown) {
	this.isUpDown = isUpDown;
}

public int getStationNum() {
	return stationNum;
}
public void setStationNum(int stationNum) {
	this.stationNum = stationNum;
}
public String getLineInfo() {
	return lineInfo;
}
public void setLineInfo(String lineInfo) {
	this.lineInfo = lineInfo;
}
public ArrayList<LineStationInfo> getStations() {
	return stations;
}
public void setStations(ArrayList<LineStationInfo> stations) {
	this.stations = stations;
}
public ArrayList<LonLatInfo> getPoints() {
	return points;
}
public void setPoints(ArrayList<LonLatInfo> points) {
	this.points = points;
}


}
