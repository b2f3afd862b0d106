/*
 * Sends the same bus-service queries as BusURL but through the xUtils http client, with each
 * request carrying a time-based token header and, when one can be loaded, a custom SSL socket
 * factory. getParam builds every RequestParams, and the static query methods add body fields and
 * post with the caller's MyCommonCallback. The two instance methods put their query into the URL
 * string, store it in the url field and call getBusInfo, which only shows the response or error
 * text as a Toast. The endpoint constants repeat the base-plus-segment pattern of BusURL.
 */
package com.belmedor.transportsystems.interfaces;

import com.belmedor.transportsystems.base.ServerHost;

import android.net.Uri;
import android.widget.Toast;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.utils.LogUtil;
import com.belmedor.transportsystems.utils.SSLUtil;

import java.util.Date;

import javax.net.ssl.SSLContext;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhengZhouBusURL {

    public static final String WIFIBUS_INTERFACE = "WifiBusInterface/";
    public static final String IP_ZhengZhouBus = ServerHost.of("https://transit.example/");

    /**
     * Written by getStationLike and getLineLike just before getBusInfo reads it, so one instance
     * running both calls keeps only the last URL.
     */
    private String url;
    /** 站点查询：站站同行 **/
    public static final String zzjtcx_getBusCome = IP_ZhengZhouBus
            + WIFIBUS_INTERFACE + "transfer/bus!getBusCome.action";

    /**首页-查询所有线路列表 **/
    public static String url_SearchZhengZhouBusGetAllLines = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getAllLines.action";
    /** 首页-附近公交 */
    public static String url_SearchZhengZhouBusGetNearLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getNearLine.action";
    /** 查询线路 */
    public static String url_SearchZhengZhouBusLineLike = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLineLike.action";
    /** 查询站点 */
    public static String url_SearchZhengZhouBusGetStationLike = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getStationLike.action";
    /** 查询站点--内容模糊带分页 */
    public static String url_SearchZhengZhouBusGetStationLikeMore = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getStationLikeMore.action";
    /** 附近站点 */
    public static String url_getNearStation = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getNearStation.action";
    /** 等车状态 */
    public static String url_SearchZhengZhouBusWaiting = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/bus!WaitBusLine.action";
    /** 查询线路实时路况 */
    public static String url_queryRoadState = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/bus!queryRoadState.action";
    public static String url_getAway = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getAway.action";
    /** 查询线路全程 */
    public static String url_SearchZhengZhouBusLineAll = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLineAll.action";
    public static String url_getComfortLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getComfortLine.action";
    public static String url_getLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLine.action";
    public static String url_sendLineStation = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "ana/sendLineStation.action";
    
    static String  result;

    /**
     * 生成授权码：当前时间戳的每个字符与0x75异或
     * @return
     */
    public static String convertToken() {
        // Takes the current time in milliseconds, turns it into its decimal digits and XORs each
        // character with 0x75, so each request carries a token tied to the moment getParam ran.
        long untoken = new Date().getTime();
        char[] chars = ((untoken + "")).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Worked example: the digit '0' (0x30) becomes 0x30 ^ 0x75 = 0x45, the letter 'E', and
            // '9' (0x39) becomes 0x4C, 'L'.
            chars[i] = (char) (chars[i]^0x75);
        }
        return new String(chars);
    }

    private static void  getBusInfo(final String url){
        // Uses getParam, so these requests also get the token header and SSL setup.
        final RequestParams params = getParam(url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw response text is shown as a long Toast; nothing is passed back to the
                // caller.
                Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(ex instanceof HttpException){
                    HttpException httpException = (HttpException) ex;
                    httpException.getCode();
                    httpException.getMessage();
                    httpException.getResult();
                }
                // Every error, HTTP or not, ends in a Toast with the exception message.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 首页-查询所有线路列表  getAllLines.action
     * @param callback
     */
    public static void getAllLines(MyCommonCallback<String> callback){
        // No body fields are added; the request carries only the headers from getParam.
        final RequestParams params = getParam(url_SearchZhengZhouBusGetAllLines);
        x.http().post(params, callback);
    }

    /**
     *
     * 2.2	首页-附近公交	getNearLine.action
     * @param lng
     * @param lat
     * @param length
     */
    public static void getNearLine(String lng,String lat,String length,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_SearchZhengZhouBusGetNearLine);
        // Values are sent as given, as form body fields named lng, lat and length.
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("length", length);

        // Logs the full parameter set before posting.
        LogUtil.showLog("----params---"+params);

        x.http().post(params, callback);
    }


    /**
     * 查询站点--模糊查询	getStationLike.action
     * @param stationName :str 不能为空
     */
    public void getStationLike(String stationName){

        // Uri.encode escapes spaces and non-ASCII characters, so a station name can go into the
        // query string.
        url = url_SearchZhengZhouBusGetStationLike + "?stationName=" + Uri.encode(stationName);
        getBusInfo(url);
    }


    /**
     * 3.1 查询站点--内容模糊带分页	getStationLikeMore.action
     * @param stationName :str 不能为空
     * @param callback
     */
    public static void getStationLikeMore(String stationName, MyCommonCallback<String> callback){
        // Unlike getStationLike, the name goes in the POST body and the result goes to the
        // callback.
        final RequestParams params = getParam(url_SearchZhengZhouBusGetStationLikeMore);
        params.addBodyParameter("stationName", stationName);
        x.http().post(params, callback);
    }

    /**
     * 创建带token和ssl的请求参数，取不到SSLContext时不带客户端证书
     * @return
     */
    public static RequestParams getParam(String url){
        // The token and User-Agent headers are set before the SSL step, so they are present even
        // when that step fails.
        RequestParams params = new RequestParams(url);
        //自定义token验证码
        params.addHeader("token", convertToken());
        //自定义User-Agent
        params.addHeader("User-Agent", "");

        // If SSLUtil gives no context, the error is logged and the params are returned without a
        // custom socket factory.
        final SSLContext sslContext = SSLUtil.getSSLContext(AppContext.context());
        if(null==sslContext) {
            LogUtil.showLog("Error:Can't Get SSLContxt!");
            return params;
        }
        // The socket factory comes from the loaded context, so TLS connections for this request
        // use it.
        params.setSslSocketFactory(sslContext.getSocketFactory());// 设置ssl
        LogUtil.showLog("----params---"+params);

        return params;
    }


    /**
     * 查询线路--模糊查询	getLineLike.action
     * @param lineName :str 不能为空
     */
    public void getLineLike(String lineName){

        // Same pattern as getStationLike: the line name is escaped into the query string and shown
        // only as a Toast.
        url = url_SearchZhengZhouBusLineLike + "?lineName=" + Uri.encode(lineName);
        getBusInfo(url);
    }


    /**
     *  3.2	附近站点	getNearStation.action
     * @param lng	经度
     * @param lat	纬度
     * @param length	周边
     */
    public static void queryNearStation(double lng,double lat,String length,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_getNearStation);
        // The doubles are converted with String.valueOf, so the server receives their decimal or
        // exponent text.
        params.addBodyParameter("lng", String.valueOf(lng));
        params.addBodyParameter("lat", String.valueOf(lat));
        params.addBodyParameter("length", length);
        x.http().post(params, callback);
    }

    /**
     * 1.2	等车状态 WaitBusLine.action
     * @param stationID	未使用
     * @param lineName	线路名称
     * @param status
     * @param callback
     */
    public static void getBusState(Integer stationID, String lineName, int status, MyCommonCallback<String> callback){
        // stationID is never read; only status and the line name are sent.
        final RequestParams params = getParam(url_SearchZhengZhouBusWaiting);
            params.addBodyParameter("", String.valueOf(status));
            params.addBodyParameter("lineNo", lineName.replace("",""));

            LogUtil.showLog("-----params-----"+params);

        x.http().post(params, callback);
    }


    /**
     *1.5.4	查询线路实时路况	queryRoadState.action
     * @param lineName	线路名称    "0231","305","TRE014","T132","203"
     * @param direction	方向 "0下行"
     */
    public static void getRoadCondition(String lineName,int direction,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_queryRoadState);
        // The line name is sent as given under the lineName key.
        params.addBodyParameter("lineName", lineName);
        params.addBodyParameter("", String.valueOf(direction));
        x.http().post(params, callback);
    }
    /**
     * 1.5.2	剩余站数	getAway.action
     * @param lineName
     * @param stationNo
     */
    public static void getAwayStations(String lineName, int stationNo,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_getAway);
        // Uses the same lineName key as the other line queries.
        params.addBodyParameter("lineName", lineName);
        params.addBodyParameter("", String.valueOf(stationNo));
        x.http().post(params, callback);
    }

    /**
     * 1.5.3	查询线路全程	getLineAll.action
     * @param lineName
     */
    public static void queryLineAll(String lineName,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_SearchZhengZhouBusLineAll);
        // Only the line name is sent for the full-route query.
        params.addBodyParameter("lineName", lineName);
        x.http().post(params, callback);
    }
    /**
     * 查询线路	getLine.action
     * @param beginStation	线路名称
     * @param direction	下行：0
     * 上行：1
     */
    public static void queryLine(String beginStation,int direction,MyCommonCallback<String> callback){
        final RequestParams params = getParam(url_getLine);
        // The beginStation argument is sent under the lineName key.
        params.addBodyParameter("lineName", beginStation);
        params.addBodyParameter("", String.valueOf(direction));
        x.http().post(params, callback);
    }

    /**
     * 替换头信息中的非可见ASCII字符
     * @param info
     * @return
     */
    private static String encodeHeadInfo(String info){
        StringBuffer headInfoBuffer = new StringBuffer();
        int length = info.length();
        for (int i = 0; i < length; i++) {
            char charAt = info.charAt(i);
            if (charAt > 31 && charAt < 127) {
                headInfoBuffer.append(charAt);
            } else {
                headInfoBuffer.append(String.format("", (int) charAt));
            }
        }
        return headInfoBuffer.toString();
    }
}
