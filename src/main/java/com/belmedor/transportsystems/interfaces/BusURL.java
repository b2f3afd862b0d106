/*
 * Builds the server addresses of the bus query service and sends each query as a POST through the
 * shared HttpUtils instance. Every address is the base host, then the "WifiBusInterface/" segment,
 * then one action path. Each helper method fills an AjaxParams with form fields, posts it to one
 * of these addresses and hands the caller's ResultCallBack to HttpUtils. The response reaches that
 * callback, not the return value. getBusState first looks up the line number in
 * AllLineInfo.alllines before it posts.
 */
package com.belmedor.transportsystems.interfaces;

import com.belmedor.transportsystems.base.ServerHost;

import android.text.TextUtils;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.utils.HttpUtils;

import net.tsz.afinal.http.AjaxParams;

public class BusURL {

    /**
     * Placed between the host and every action path, so changing it moves all endpoints at once.
     */
    public static final String WIFIBUS_INTERFACE = "WifiBusInterface/";
    /**
     * The URL fields below concatenate this value while the class initializes, so it has to stay
     * declared above them.
     */
    public static final String IP_ZhengZhouBus = ServerHost.of("https://transit.example/");

    /**
     * 站点查询：站站同行
     **/
    public static final String zzjtcx_getBusCome = IP_ZhengZhouBus
            + WIFIBUS_INTERFACE + "transfer/bus!getBusCome.action";

    /**
     * 首页-查询所有线路列表
     **/
    public static String url_SearchZhengZhouBusGetAllLines = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getAllLines.action";

    /**
     * 首页-附近公交
     */
    public static String url_SearchZhengZhouBusGetNearLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getNearLine.action";

    /**
     * 查询线路
     */
    public static String url_SearchZhengZhouBusLineLike = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLineLike.action";

    /**
     * 查询站点
     */
    public static String url_SearchZhengZhouBusGetStationLike = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getStationLike.action";

    /**
     * 查询站点--内容模糊带分页
     */
    public static String url_SearchZhengZhouBusGetStationLikeMore = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getStationLikeMore.action";

    /**
     * 附近站点
     */
    public static String url_getNearStation = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/station!getNearStation.action";

    /**
     * 等车状态
     */
    public static String url_SearchZhengZhouBusWaiting = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/bus!WaitBusLine.action";

    /**
     * 实时路况
     */
    public static String url_queryRoadState = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/bus!queryRoadState.action";

    /**
     * 剩余站数
     */
    public static String url_getAway = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getAway.action";

    /**
     * 查询线路全程
     */
    public static String url_SearchZhengZhouBusLineAll = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLineAll.action";

    public static String url_getComfortLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getComfortLine.action";

    /**
     * Target of queryLine.
     */
    public static String url_getLine = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "transfer/line!getLine.action";

    /**
     * Unlike the other endpoints, this one sits under the ana/ prefix rather than transfer/.
     */
    public static String url_sendLineStation = IP_ZhengZhouBus + WIFIBUS_INTERFACE + "ana/sendLineStation.action";

    /**
     * 首页-查询所有线路列表
     */

    public static void getAllLines(HttpUtils.ResultCallBack resultCallBack){
        // The all-lines query takes no fields, but post still needs a params object, so an empty
        // one is sent.
        AjaxParams params = new AjaxParams();
        // The request goes through the HttpUtils singleton bound to the application context, and
        // the outcome is delivered only to resultCallBack.
        HttpUtils.getSington(AppContext.context()).post(url_SearchZhengZhouBusGetAllLines,params,resultCallBack);
    }

    /**
     * @param longitude 经度
     * @param latitude 纬度
     * @param distance 周边
     * @param resultCallBack
     */
    public static void getNearLine(String longitude,String latitude,String distance,HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // Coordinates and radius are sent as the caller's strings unchanged, under the server's
        // keys lng, lat and length.
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("length", distance);
        HttpUtils.getSington(AppContext.context()).post(url_SearchZhengZhouBusGetNearLine,params,resultCallBack);
    }

    /**
     *  3.1	查询站点--内容模糊带分页	getStationLikeMore.action
     * @param station
     * @param resultCallBack
     */
    public static void getStationLikeMore(String station, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        params.put("stationName",station);
        HttpUtils.getSington(AppContext.context()).post(url_SearchZhengZhouBusGetStationLikeMore, params, resultCallBack);
    }
    /**
     *  3.2	附近站点	getNearStation.action
     * @param resultCallBack
     */
    public static void queryNearStation(double longitude,double latitude,String distance, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // String.valueOf turns the doubles into decimal text, e.g. 113.65 becomes "113.65"; very
        // small magnitudes come out in exponent form such as "1.0E-4".
        params.put("lng",String.valueOf(longitude));
        params.put("lat",String.valueOf(latitude));
        params.put("length",distance);
        // Writes the full parameter list to standard output before every nearby-station request.
        System.out.println("params:"+params.toString());
        HttpUtils.getSington(AppContext.context()).post(url_getNearStation, params, resultCallBack);
    }


    /**
     * 等车状态，线路名称先换成对应的线路编号
     * @param stopId
     * @param offset
     * @param resultCallBack
     */
    public static void getBusState(String stopId,int offset, HttpUtils.ResultCallBack resultCallBack){
         // alllines maps the given id to a line number; a missing key yields null.
         String lineNo = AllLineInfo.alllines.get(stopId);
         // TextUtils.isEmpty treats both a missing entry and an empty mapping as absent, and in
         // that case the id itself is sent as the line number.
         if(TextUtils.isEmpty(lineNo)){
             lineNo = stopId.replace("","");
         }
        AjaxParams params = new AjaxParams();
        params.put("",String.valueOf(offset));
        // The line number sent here is the mapped value when one exists.
        params.put("lineNo",lineNo);
        HttpUtils.getSington(AppContext.context()).post(url_SearchZhengZhouBusWaiting, params, resultCallBack);
    }

    /**
     * 路况
     * @param line
     * @param offset
     * @param resultCallBack
     */
    public static void getRoadCondition(String line,int offset, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // The road-state query is keyed by the line name as given, with no lookup in alllines.
        params.put("lineName",line);
        params.put("",String.valueOf(offset));
        HttpUtils.getSington(AppContext.context()).post(url_queryRoadState, params, resultCallBack);
    }

    /**
     * 7剩余站数
     * @param line
     * @param resultCallBack
     */
    public static void getAwayStations(String line ,int index, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // The remaining-stops query passes the line name straight through.
        params.put("lineName",line);
        params.put("",String.valueOf(index));
        HttpUtils.getSington(AppContext.context()).post(url_getAway, params, resultCallBack);
    }

    /**
     * 6查询线路全程
     * @param lineName
     * @param resultCallBack
     */
    public static void queryLineAll(String lineName, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // The full-route query sends only the line name.
        params.put("lineName", lineName);
        HttpUtils.getSington(AppContext.context()).post(url_SearchZhengZhouBusLineAll, params, resultCallBack);
    }
    /**
     * 	查询线路
     * @param lineName
     * @param resultCallBack
     */
    public static void queryLine(String lineName, int index, HttpUtils.ResultCallBack resultCallBack){
        AjaxParams params = new AjaxParams();
        // queryLine posts to the getLine endpoint, not getLineAll.
        params.put("lineName", lineName);
        params.put("",String.valueOf(index));
        HttpUtils.getSington(AppContext.context()).post(url_getLine, params, resultCallBack);
    }




}
