/*
 * Static methods called from page JavaScript through the SafeWebViewBridge. Each takes the calling
 * WebView first and uses its Context to show toasts and dialogs, start Activities or drive the
 * hosting WebActivity. The asynchronous calls, chooseImage and getLocation, store the page's
 * JsCallback in a static map under a fresh UUID and start an Activity for result, tagged with that
 * UUID and a type. executeCallBack must later be handed the result Intent to find, apply and drop
 * the stored callback. The other calls answer directly, either by return value or by applying the
 * callback at once or after a delay.
 */
package com.belmedor.transportsystems.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.JsCallback;

import com.baidu.mapapi.model.LatLng;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.LocationActivity;
import com.belmedor.transportsystems.activity.LoginActivity;
import com.belmedor.transportsystems.activity.WebActivity;
import com.belmedor.transportsystems.bean.JSResult;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.interfaces.GetImgeInterfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HostJsScope {
	/**
	 * 存放 js 回调方法
	 */
	private static Map<String,JsCallback> callbacks = new HashMap<String,JsCallback>();

	/**
	 * executeCallBack reads the uuid and type back from the result Intent under these keys, so the
	 * Activity producing the result must return both extras with the values it was started with.
	 */
	public static final String CALL_BACK_TYPE="callBackType";

	private static final String CALL_BACK_ID="uuid";

	private static void addCallBack(String uuid,JsCallback callBack){
		// Entries live until removeCallBack runs, and adding under an existing uuid replaces the
		// earlier callback.
		callbacks.put(uuid,callBack);
	}
	private static void removeCallBack(String uuid){
		callbacks.remove(uuid);
	}

	private static JsCallback getCallBack(String uuid){

		return callbacks.get(uuid);
	}

	/**
	 * A missing uuid, or one with no stored callback, makes this a no-op. For "getLocation" the
	 * LocationInfo parcelable supplies the message, result code and data; for "chooseImage" the
	 * picture_path string is passed as is. Any other type applies nothing but still removes the
	 * entry.
	 */
	public static void executeCallBack(Intent resultIntent){
		String uuid=resultIntent.getStringExtra(CALL_BACK_ID);
		String callBackType=resultIntent.getStringExtra(HostJsScope.CALL_BACK_TYPE);
		if(uuid!=null){
			JsCallback callBack=getCallBack(uuid);
			if(callBack!=null){
				try {
					JSResult result;
					switch (callBackType){
						case "getLocation":
							result = new JSResult();
							LocationInfo locationInfo= (LocationInfo) resultIntent.getParcelableExtra("locationInfo");
							result.setMsg(locationInfo.getLocationMsg());
							result.setResultCode(locationInfo.getCode());
							result.setData(locationInfo);
							callBack.apply(result);
							break;
						case "chooseImage":
							callBack.apply(resultIntent.getStringExtra("picture_path"));
							break;
					}

					// Removal comes after apply inside the try, so if apply throws
					// JsCallbackException the callback stays in the map.
					removeCallBack(uuid);
				} catch (JsCallback.JsCallbackException e) {
					e.printStackTrace();
				}


			}
		}

	}

	public static void getUserToken(WebView view, final JsCallback jsCallback) {

		// With a logged-in user, the id goes straight to the callback. Otherwise the callback is
		// never applied: the login screen starts and the hosting Activity, if there is one, is
		// finished.
		if(AppContext.mUserModel != null && StringUtils.isNotBlank(AppContext.mUserModel.getUserId())){
			try {
				jsCallback.apply(AppContext.mUserModel.getUserId());
			} catch (JsCallback.JsCallbackException e) {
				e.printStackTrace();
			}
		} else {
			Intent it = new Intent(view.getContext(), LoginActivity.class);
			view.getContext().startActivity(it);
			if(view.getContext() instanceof Activity){
				Activity activity = (Activity) view.getContext();
				activity.finish();
			}
		}


	}

	public static String chooseImage(WebView view,String paramStr, JsCallback jsCallback) {
		// The callback is stored before the launch, and the returned fixed string is not the
		// result; the image path reaches the page later through executeCallBack.
		String uuid= StringUtils.getUUID();

		addCallBack(uuid,jsCallback);

		Intent intent = new Intent(view.getContext(), GetImgeInterfaces.class);

		intent.putExtra(CALL_BACK_ID,uuid);
		intent.putExtra(CALL_BACK_TYPE,"chooseImage");
		intent.putExtra("SELECT_TYPE",paramStr);
		// Only an Activity can start another for result, so from any other Context nothing is
		// launched while the stored callback stays in the map.
		if(view.getContext() instanceof Activity){
			Activity activity = (Activity) view.getContext();
			activity.startActivityForResult(intent, 1);
		}

		return "testToken";
	}

	public static String chooseImage(WebView view, JsCallback jsCallback) {
		// An empty SELECT_TYPE is sent when the page passes no parameter.
		return chooseImage(view, "", jsCallback);
	}

	public static void playVoice(WebView view, String token) {
		ToastUtils.showShort("todo..");
	}

	public static void pauseVoice(WebView view, String token) {
		ToastUtils.showShort("todo..");
	}

	public static void stopVoice(WebView view, String token) {

		ToastUtils.showShort("todo..");
	}

	public static  String uploadVoice(WebView view, String token) {
		return "todo..";
	}

	/**
	 * Same registration and launch as chooseImage, with paramStr sent as GEO_TYPE; the location
	 * comes back through executeCallBack wrapped in a JSResult.
	 */
	public static void getLocation(WebView view,String paramStr, JsCallback jsCallback) {
		String uuid= StringUtils.getUUID();

		addCallBack(uuid,jsCallback);

		Intent intent = new Intent(view.getContext(), LocationActivity.class);
		intent.putExtra(CALL_BACK_ID,uuid);
		intent.putExtra(CALL_BACK_TYPE,"getLocation");
		intent.putExtra("GEO_TYPE",paramStr);
		if(view.getContext() instanceof Activity){
			Activity activity = (Activity) view.getContext();
			activity.startActivityForResult(intent, 1);
		}


	}

	public static void getLocation(WebView view, JsCallback jsCallback) {

		// wgs84 becomes the GEO_TYPE when the page passes none.
		getLocation(view,"wgs84" ,jsCallback);
	}

	public static void navi(WebView view,JSONObject jsonObject){
		// All six keys are required. A missing or non-numeric one throws JSONException, which is
		// only printed, so no navigation starts.
		try {
			double startLat = jsonObject.getDouble("startLat");
			double startLong = jsonObject.getDouble("startLong");
			String startNaviName = jsonObject.getString("startName");
			double endLat = jsonObject.getDouble("endLat");
			double endLong = jsonObject.getDouble("endLong");
			String endNaviName = jsonObject.getString("endName");

			LatLng startPt = new LatLng(startLat,startLong);
			LatLng endPt = new LatLng(endLat,endLong);

			BaiduMapUtils.openBaiduNavi(view.getContext(),startPt,startNaviName,endPt,endNaviName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void shareCurrPage(WebView view,JSONObject jsonObject){
	    // Outside a WebActivity the call does nothing; inside one, title, imgUrl and desc must all
	    // be present, or nothing is set.
	    if(view.getContext() instanceof WebActivity){
			try {
				String shareWebTitle = jsonObject.getString("title");
				String shareWebImgUrl = jsonObject.getString("imgUrl");
				String shareWebContent = jsonObject.getString("desc");
				((WebActivity) view.getContext()).setShareCurrPage(shareWebTitle,shareWebImgUrl,shareWebContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	public static void toast(WebView view, String str) {
		Toast.makeText(view.getContext(), str, Toast.LENGTH_SHORT).show();
	}
	public static void toast(WebView view, String str, int duration) {
		Toast.makeText(view.getContext(), str, duration).show();
	}


	public static void testLossTime(WebView view, long ts) {
		// Shows the milliseconds between ts and the device clock, so ts must be epoch
		// milliseconds; a ts taken 1000 ms earlier shows "1000".
		alert(view, String.valueOf(System.currentTimeMillis() - ts));
	}

	public static void historyBack(WebView view) {
		// Goes through historyGo, which steps the hosting WebActivity back when there is one.
		historyGo(view, "-1");
	}

	public static void historyGo(WebView view,String val) {
		if(view.getContext() instanceof WebActivity){
			WebActivity webActivity=(WebActivity)view.getContext();
			webActivity.historyBack();
		}
	}
	public static void alert(WebView view,final String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(view.getContext().getString(R.string.dialog_title_system_msg));
		builder.setMessage(str);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so only the OK button, which dismisses it, closes the dialog.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	public static void alert(WebView view,int str) {
		// The int and boolean overloads only convert the value to text; true shows as "true".
		alert(view, String.valueOf(str));
	}

	public static void alert(WebView view,boolean str) {
		alert(view, String.valueOf(str));
	}
	public static int getOsSdk(WebView view) {
		// Returns the running device's Android API level.
		return Build.VERSION.SDK_INT;
	}

	public static void goBack(WebView view) {
    	// Finishes the hosting Activity; with any other Context it does nothing.
    	if (view.getContext() instanceof Activity){
			Activity activity = (Activity) view.getContext();
			activity.finish();
		}
	}

	public static int overloadMethod(WebView view, int p) {
		// Returns its argument unchanged, as do the String, long and JSONObject variants below.
		return p;
	}
	public static String overloadMethod(WebView view, String p) {
		return p;
	}

	public static long passLongType(WebView view, long p) {
		return p;
	}

	public static JSONObject retBackPassJson(WebView view, JSONObject pJson) {
		return pJson;
	}

	public static String passJson2Java(WebView view, JSONObject jsonObject) {
		// Only the first key the iterator yields is reported, as "key: value"; an empty object or
		// a JSONException gives null.
		Iterator<String> iterator = jsonObject.keys();
		if (iterator.hasNext()) {
			try {
				String key = iterator.next();
				return key + ": " + jsonObject.getString(key);
			} catch (JSONException e) {
				// Ignore.
			}
		}
		return null;
	}

	/**
	 * 测试对象字段为String、int、boolean类型的返回
	 * @param view
	 * @return
	 */
	public static List<RetJavaObj> retJavaObject(WebView view) {
		// Always a one-element list whose object holds 1, "mine str" and true.
		RetJavaObj o = new RetJavaObj();
		o.intField = 1;
		o.strField = "mine str";
		o.boolField = true;
		List<RetJavaObj> ret = new ArrayList<RetJavaObj>();
		ret.add(o);
		return ret;
	}


	public static void delayJsCallBack(WebView view,int delaySecs,final String backMsg,final JsCallback jsCallback) {

		// delaySecs is turned into milliseconds (3 becomes 3000) before TaskExecutor schedules the
		// Runnable. The callback then receives backMsg, and a JsCallbackException is only printed.
		TaskExecutor.scheduleTaskOnUiThread(delaySecs * 1000, new Runnable() {
            public void run() {
                try {
                    jsCallback.apply(backMsg);

                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }

            }
        });
	}

	public static String startRecord(WebView view, String paramStr) {

		return "testToken";
	}

	public static String stopRecord(WebView view, String paramStr) {
		return "testToken";
	}

	public static String onVoiceRecordEnd(WebView view) {
		return "testToken";
	}

	public static String onVoicePlayEnd(WebView view) {
		return "todo..";
	}

	/**
	 * Holder with public fields, filled in and returned by retJavaObject.
	 */
	static public class RetJavaObj {
		public int intField;
		public String strField;
		public boolean boolField;

	}
}
