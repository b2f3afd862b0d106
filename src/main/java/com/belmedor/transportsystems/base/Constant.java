/*
 * App-wide static values: request and result codes, login state, the current location, broadcast
 * action names, map app package names and default map coordinates, plus signCaocaoKey, which
 * builds a SHA-1 signature over request parameters. Most fields are public and not final, so any
 * code can change them and the new value is seen by the whole process. Nothing in the class writes
 * the location fields; they hold Java defaults until other code sets them.
 */
package com.belmedor.transportsystems.base;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.utils.DigestUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
    /**
     * Not final, so it can be switched while the app runs.
     */
    public static boolean IS_DEBUG = false;

    /**
     * These codes are unique only within their group: requestLogin and LOCATION_SUCESS are both
     * 100, so each should be compared only where that group is used.
     */
    public static int registerSucess = 300;
    public static int forgetPassword = 400;
    public static int requestLogin = 100; // 请求登录的标示
    public static int load_picture_sucess = 99; // 图片加载成功
    public static int load_picture_request = 98; // 请求加载图片
    public static int load_picture_failed = 97; // 图片加载失败
    public static int requestRegister = 200;
    public static int resetPassword = 500;
    public static int resetPasswordSucess = 600;
    public static int resetPasswordFailed = 700;

    /**
     * 判断是否登录
     */
    public static Boolean isLogin = false;

    public static String loginErrorCode = "UMS-002004";
    public static String loginErrorEnterException = "UMS-001005";
    /**
     * 定位成功状态值
     */
    public static final int LOCATE_SUCCESS = 1;

    /**
     * 定位失败状态值
     */
    public static final int LOCATE_FAILURE = 0;

    /**
     * 记载当前城市的定位信息
     */
    public static String gCurrentCity;

    /**
     * Defaults to 0.0 until a location is stored.
     */
    public static double gCurrentLat;

    public static double gCurrentLon;

    // 当前所在地的省和市
    public static String gCurProvince;

    /**
     * Plain strings, compared as text wherever the service and its action are matched.
     */
    public static String ALARM_GETON_SERVICE_ACTION = "com.belmedor.transportsystems.service.AlarmGetonService_action";
    public static String ALARM_GETON_SERVICE = "com.belmedor.transportsystems.service.AlarmGetonService";
    /**
     * 数据库
     */
    public static String databaseName = "cityplatformDB";
    /**
     * 登录标志 0：登录失败 1：登录成功
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILURE = 0;
    /**
     * 注册成功标志
     */
    public static final int REGISTER_SUCCESS = 2;

    /**
     * 存储app文件夹名称
     */
    public static String APP_FOLDER_NAME = "cityplatform";

    /**
     * Not final, unlike QQAPP_ID, so they can be reassigned at run time.
     */
    public static String SinaAPP_KEY = "YOUR_SINA_APP_KEY";
    public static String WXAPP_ID = "YOUR_WX_APP_ID";
    public static final String QQAPP_ID = "YOUR_QQ_APP_ID";

    /**
     * 定位成功
     */
    public static final int LOCATION_SUCESS = 100;

    /**
     * 定位失败
     */
    public static final int LOCATION_FAIL = 101;

    public static String locationInfo = "locationInfo";

    /**
     * 默认地图中心点（纬度、经度均乘以1E6）
     */
    public static GeoPoint geoPoint = new GeoPoint(3.475E7,
            1.1366E8);

    /**
     * Same coordinates as geoPoint but a separate object, so geoPoint can be moved or replaced
     * while this value stays as the default.
     */
    public static GeoPoint defaultpoint = new GeoPoint(3.475E7,
            1.1366E8);




    /**
     * Built once when Constant is initialized by joining AppContext.APP_PACKAGE_NAME with a suffix
     * and no separator; later changes to that name are not seen here.
     */
    public static String locationBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_locationbroadcast";

    public static String updateBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_update_broadcast";

    public static String setCommonAddressBroadcast = AppContext.APP_PACKAGE_NAME + "broadcast_setcommonaddress";

    public static String busstateupdateBroadcast = AppContext.APP_PACKAGE_NAME + "busstateupdate_broadcast";

    public static final String ACTION_RECEIVE_OFFICEMAP = "ACTION_RECEIVE_OFFICEMAP";

    /**
     * Plain decimal coordinates, not scaled by 1E6 as the GeoPoint fields are.
     */
    public static double gzjsLat = 34.768363;

    public static double gzjsLon = 113.688746;

    public static double gzzLat = 34.7568711;

    public static double gzzLon = 113.663221;


    /**
     * 百度地图包名
     */
    public static final String baidu_map_package = "com.baidu.BaiduMap";
    /**
     * 腾讯地图包名
     */
    public static final String tencent_map_package = "com.tencent.map";
    /**
     * 高德地图包名
     */
    public static final String navi_map_package = "com.autonavi.minimap";

    public static final String DATANAME = "ZhengZhouPOI:ZhengZhouPOI";
    public static final String COVERAGENAME = "ZhengZhouPOI@ZhengZhouPOI";

    /**
     * Adds "sign_key" to the caller's map, overwriting any such entry, so the caller's map is
     * changed. Each value goes through String.valueOf, so a null value becomes "null". Example:
     * {b=2, a=1} with key k sorts to a, b, sign_key and hashes "a1b2sign_keyk".
     */
    public static String signCaocaoKey(Map<String, String> parameterMap, String key) {

        //加入key
        parameterMap.put("sign_key", key);

        Map<String, String> parameterMap2 = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            parameterMap2.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // 将parameter转换为list
        List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(parameterMap2.entrySet());

        // 根据key进行排序
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            // String.compareTo orders by UTF-16 code units, so upper-case keys sort before
            // lower-case ones.
            public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                return entry1.getKey().compareTo(entry2.getKey());
            }
        });

        // 进行拼接

        StringBuilder tmp = new StringBuilder();

        // Each key is followed directly by its value, with no separator between pairs.
        for (Map.Entry<String, String> entry : entryList) {
            tmp.append(entry.getKey()).append(entry.getValue());
        }
        try {
            // Any exception from DigestUtil.SHA1 is rethrown unchanged to the caller.
            return DigestUtil.SHA1(tmp.toString());
        } catch (Exception e) {
            throw e;
        }
    }

}
