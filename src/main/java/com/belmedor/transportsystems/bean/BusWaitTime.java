/*
 * Carries one waiting-time entry, in minutes and as a time, for a line and direction, and can be
 * written with Java serialization.
 */
package com.belmedor.transportsystems.bean;

import java.io.Serializable;

public class BusWaitTime implements Serializable{
	public String lineNo;
	public String updown;// 0 上行 1 下行
	public int minutes;
	public String min;
	public String time;

	public BusWaitTime(String min, String absTime) {
		this.min = min;
		this.time = absTime;
	}

	public BusWaitTime() {
	}

	private static final long serialVersionUID = 1L;
}
