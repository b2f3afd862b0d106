/*
 * Holds further endpoint and web page addresses used by the app, with no request helpers. Most
 * entries are full literals passed through ServerHost.of. A few are built by appending paths to
 * the bases MAIN_URL, IP_PORT and APPH5_URL, which must stay declared above their users, because
 * static fields initialize in textual order and a forward reference would not compile. Several
 * entries repeat paths also defined in ServerURL, such as the published-app, scroll-news and
 * subway station endpoints, so a host or path change may need to be made in both classes.
 */
package com.belmedor.transportsystems.base;

/**
 * 接口网址
 */

public class ServerURLYDH {

    /**
     * 地铁点信息
     */
    public static final String url_getSwStationInfoAndLineInfo = ServerHost.of("http://api.transit.example/swStation/getSwStationInfoAndLineInfo");
    /**
     * 滚动新闻
     */
    public static final String url_getRollList = ServerHost.of("http://api.transit.example/tbNews/getRollList");
    /**
     * 地铁线路信息
     */
    public static final String url_getSwStationLinename = ServerHost.of("http://api.transit.example/swStation/getLineNoInfo");
    /**
     * 地铁出入口信息
     */
    public static final String url_getSwStationEntrance = ServerHost.of("http://api.transit.example/swStation/getSwStationEntrance");
    /**
     * 获取已发布的应用
     */
    public static final String url_getPublishApp = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/terminalApplication/getPublishApp.do");
    /**
     * 公交枢纽站点--获取
     */
    public static final String url_getTrafficHubStation = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/trafficservice/getTrafficHubStation.do");
    /**
     * 公交枢纽站点--获取公交站内部的线路
     */
    public static final String url_getTrafficHubStationLine = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/trafficservice/getTrafficHubStationLine.do");
    /**
     * 换乘时间
     */
    public static final String url_getTransTime = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/trafficservice/getTransTime.do");
    /**
     * 重大场馆获取
     */
    public static final String url_getVenueList = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/trafficservice/getVenueList.do");
    //地铁线路页面
    public static final String url_subwayLine = ServerHost.of("http://app.transit.example/APPH5Manager/pages/xyczc/subway_line.html");

    /**
     * 其他
     */
    private static final String MAIN_URL = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/trafficservice");
    /**
     * IP_PORT and APPH5_URL come from the same literal, so url_longDistance and url_transportCity
     * share a host even though they are built from different bases.
     */
    public static final String IP_PORT = ServerHost.of("http://app.transit.example");
    private static final String APPH5_URL = ServerHost.of("http://app.transit.example");
    private static final String API_URL = ServerHost.of("http://api.transit.example");
    public static final String url_longDistance = APPH5_URL + "/APPH5Manager/pages/longDistance.jsp";
    public static final String url_transportCity = IP_PORT + "/APPH5Manager/pages/transportCity.jsp";
    public static final String url_surroundSearch = IP_PORT + "/APPH5Manager/pages/surroundSearch.jsp";
    public static final String url_lostThing = ServerHost.of("http://wx.transit.example/pages/lostThing.jsp");
    public static final String url_realTimeTraffice = ServerHost.of("http://wx.transit.example/pages/realTimeTraffice.jsp");
    /**
     * The query string is already part of this constant, so any extra parameter appended to it
     * must begin with & rather than ?.
     */
    public static final String url_trafficInfoMsg = IP_PORT + "/APPH5Manager/gjds/trafficInfoMsg/toSubMenu.do?appId=YOUR_APP_ID";
    public static final String url_taxi = ServerHost.of("http://app.transit.example/APPH5Manager/pages/xyczc/index.html");
    public static final String url_subwayTicket = ServerHost.of("http://www.zzmetro.com/lines/query/ticket?from=app");
    //航空信息
    public static final String url_airline = ServerHost.of("http://203.0.113.20/index.php?s=/Home/Airline/index/openid/YOUR_OPENID.html");
    /**
     * 预订机票或火车jumpUrl
     */
    public static final String url_travel = ServerHost.of("https://m.ly.com/?refid=YOUR_REFID");

    /**
     * 预订火车
     */
    public static final String url_train = ServerHost.of("https://m.ly.com/uniontrain/webapp/train/index.html?__platform=web&refid=YOUR_REFID");
    /**
     * 郑州公交查询
     */
    public static final String url_xianlu = ServerHost.of("https://zzxm.zhengzhoubus.com/zzgjWechatPage/#/xianlu");
    /**
     * 专车接口
     */
    public static final String url_taxiShouqi = ServerHost.of("https://booking.01zhuanche.com/car.html#/channel_YOUR_CHANNEL_ID");
    /**
     * 获取车辆位置
     */
    public static final String url_getTaxiLocation = MAIN_URL + "/getTaxiLocation.do";
    /**
     * 全国赛事开关
     */
    public static final String url_switchNationalGames = MAIN_URL + "/switchNationalGames.do";
}
