/*
 * Holds a named point with an address and a Point2D location: setData fills it from a string
 * array, and getLatLng turns the point into a Baidu LatLng through the WGSTOGCJ02 helpers.
 */
package com.belmedor.transportsystems.bean;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.torrerio.android.maps.Point2D;
import com.belmedor.android.commonlib.bean.EntityBase;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;

import java.io.Serializable;

public class PoiInfo extends EntityBase implements Serializable {
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public Point2D point2d;
	public String address;

	/**
	 * Builds a new LatLng on each call from point2d's x and y, so point2d must be set first or the
	 * field access throws.
	 */
	public com.baidu.mapapi.model.LatLng getLatLng() {
		return new LatLng(WGSTOGCJ02.transformLat(point2d.x, point2d.y),
				WGSTOGCJ02.transformLon(point2d.x, point2d.y));
	}

	/**
	 * Reads name, address, two coordinates and an integer id from indices 0 to 4, and an empty
	 * address becomes a placeholder text. Parse or index errors are printed and swallowed, so
	 * fields assigned before the failure keep their new values.
	 */
	public void setData(String[] info) {
		try {
			name = info[0];
			if(TextUtils.isEmpty(info[1])){
				address = "未获取详细信息";
			}else {
				address = info[1];
			}
			point2d = new Point2D(Double.parseDouble(info[2]),
					Double.parseDouble(info[3]));
			setId(Integer.parseInt(info[4]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
