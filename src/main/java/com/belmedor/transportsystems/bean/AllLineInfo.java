/*
 * Keeps process-wide static caches of bus and rail lines, filled asynchronously by two server
 * requests. getAllLines first fires the rail request, which on a success status rebuilds
 * allSublineInfo. It then requests the bus list and adds each line to alllines (name to number)
 * and to allLineNo2LineNameMap (number to name). Lookups such as getLineNoByLineName return empty
 * results until a response has arrived. A failed bus request, or one that leaves alllines empty,
 * runs all of getAllLines again 3 seconds later.
 */
package com.belmedor.transportsystems.bean;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AllLineInfo {

	/**
	 * key ：lineName   value : lineNo
	 * */
	public static Map<String , String> alllines = new HashMap<String , String>();

	/** value key : lineNo value : lineName */
	public static HashMap<String , String> allLineNo2LineNameMap = new HashMap<>();

	//轨道交通
	public static HashMap<String, RailTransitAllLineStationInfo> allSublineInfo = new HashMap<String, RailTransitAllLineStationInfo>();


	/**
	 * context is used only to pass into the scheduled retry. The bus maps are never cleared, so
	 * repeated loads add to or overwrite earlier entries.
	 */
	public static void getAllLines(final Context context) {
		getSubwayLines();
	/**
	 * 获取所有的公交线路
	 */
		BusURL.getAllLines(new HttpUtils.ResultCallBack() {

				@Override
				public void onSuccess(Object result) {
					String resultStr = result.toString();
					if (!TextUtils.isEmpty(resultStr)) {

						try {

							JSONArray root = new JSONArray(resultStr);
							// lineName:lineNo,
							for (int i = 0; i < root.length(); i++) {
								JSONObject object = root.getJSONObject(i);
								// A missing line_name or line_no falls back to "", so several
								// incomplete entries collapse onto the same "" key.
								String lineName = "";
								String lineNo = "";
								if (object.has("line_name")) {
									lineName = object.getString("line_name");
								}
								if (object.has("line_no")) {
									lineNo = object.getString("line_no");
								}
								alllines.put(lineName, lineNo);
								allLineNo2LineNameMap.put(lineNo, lineName);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// alllines is cumulative, so this retry fires only when no load has ever
						// produced an entry. An empty response string skips both the parsing and
						// the retry.
						if (alllines.size() < 1) {
							//如果返回的结果没取到值，则重启调用方法取值
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									AllLineInfo.getAllLines(context);
								}
							}, 3000);

						}

					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					//如果返回的结果没取到值，则重启调用方法取值
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AllLineInfo.getAllLines(context);
						}
					}, 3000);
				}

				@Override
				public void onStart() {

				}


			});


	}

	public static void getSubwayLines() {
		//获取所有地铁线路

		RequestParams requestParams = new RequestParams(ServerURLYDH.url_getSwStationLinename);
		HttpUtilsYDH.post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					//解析返回的数据放到实体类中
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if ("success".equals(status)) {
						// The rail cache is cleared only after a success status, so a non-success
						// response keeps the previous lines. If results is missing, the null array
						// throws and is caught below, which leaves the map empty.
						allSublineInfo.clear();
						JSONArray jsonArray = jsonObject.optJSONArray("results");
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObjectTmp = jsonArray.optJSONObject(j);
							//{endStation=彭埠, endTime=05:31:00, lineName=2号线, startTime=24:01:00, id=1, startStation=西塘}
							RailTransitAllLineStationInfo tmpInfo = new RailTransitAllLineStationInfo();
							tmpInfo.setLineNo(jsonObjectTmp.optString("lineNo"));
							tmpInfo.setLineName(jsonObjectTmp.optString("lineName"));
							tmpInfo.setStartTime(jsonObjectTmp.optString("startTime"));
							tmpInfo.setEndTime(jsonObjectTmp.optString("endTime"));
							tmpInfo.setStartStation(jsonObjectTmp.optString("startStation"));
							tmpInfo.setEndStation(jsonObjectTmp.optString("endStation"));
							AllLineInfo.allSublineInfo.put(tmpInfo.getLineName(), tmpInfo);
							// Each line is stored under both its name and its number, so the map
							// holds two entries per line and its size is not the line count.
							AllLineInfo.allSublineInfo.put(tmpInfo.getLineNo(), tmpInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onFinished() {

			}

		});
	}

	/**
	 * Returns "" both for a name not yet loaded and for a name mapped to an empty or null number,
	 * so callers cannot tell the two cases apart.
	 */
	public static String getLineNoByLineName(String lineName) {

		if(alllines.containsKey(lineName)){
			String lineNo = alllines.get(lineName);
			if(TextUtils.isEmpty(lineNo)){
				return "";
			}else{
				return lineNo;
			}
		}

		return "";
	}
}
