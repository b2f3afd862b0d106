/*
 * Holds the endpoint addresses the app calls, plus static helpers that build xUtils RequestParams
 * for some of them and send them through x.http(). Most addresses are full literals passed through
 * ServerHost.of. The rest are built by appending paths to base constants such as
 * IP_platformServer, so those bases must be declared first: static fields initialize in textual
 * order, and a forward reference would not compile. Every helper creates its request with
 * getParam, adds form body fields and posts it, except getWeather, which uses GET. The helpers
 * read shared state from AppContext: the application context for the version string, and
 * mUserModel for the user's id, phone number and name.
 */
package com.belmedor.transportsystems.base;

import android.text.TextUtils;

import com.belmedor.android.commonlib.bean.ApiResult;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.bean.AppInfo;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接口网址
 */

public class ServerURL {

    /**
     * 问题反馈
     */
    public static final String FEED_BACK = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/terminalApplication/feedback.do");
    /**
     * 查找长途车站信息
     */
    public static final String GET_STATION_INFO = ServerHost.of("http://api.transit.example/passtra/getAllStationList.do");
    /**
     * 应用分享地址
     */
    public static final String App_Share = ServerHost.of("http://wx.transit.example/pages/app.jsp");

    /**
     * Endpoint that checkVersion posts the installed version string to.
     */
    public static final String CHECK_VERSION = ServerHost.of("http://manage.transit.example/admin/getNewApp.htm");
    /**
     * 获取已发布的应用
     */
    public static final String url_getPublishApp = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/terminalApplication/getPublishApp.do");
    /**
     * 统计接口
     */
    public static final String APP_STATISTIC = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/terminalApplication/appStatistic.do");
    /**
     * 获取天气
     */
    public static final String GET_WEATHER = ServerHost.of("http://api.transit.example/weather/baidu/v3");
    /**
     * 路径规划接口
     */
    public static final String url_excutePath = ServerHost.of("http://203.0.113.10:10521/iserver/services/transportationanalyst-TM410100/rest/networkanalyst/RoadNetwork@TM410100");
    /**
     * 地图查询接口
     */
    public static final String url_map = ServerHost.of("http://203.0.113.10:10521/iserver/services/map-mongodb/rest/maps/China");
    /**
     * POI数据服务
     */
    public static final String url_getpoilike = ServerHost.of("http://203.0.113.10:10521/iserver/services/data-ZhengZhouPOI/rest/data");
    /**
     * 公交换乘分析
     */
    public static final String url_mapTraffic = ServerHost.of("http://203.0.113.10:10521/iserver/services/traffictransferanalyst-ZhengZhou/restjsr/traffictransferanalyst/transferNetwork-ZhengZhou");
    /**
     * POI查询与逆向地址解析接口
     */
    public static final String url_poisearch = ServerHost.of("http://203.0.113.10:10521/iserver/services/map-China2014spr/rest/maps/China");
    /**
     * 逆向地址查询HOST地址
     */
    public static final String url_poitoAddress = ServerHost.of("http://203.0.113.10:10521/iserver/services/map-ZhengZhouPOI/rest/maps/ZhengZhouPOI");
    /**
     * 判断手机号是否已被注册
     */
    public static final String url_isPhoneExist = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/userManage/checkPhoneNumber.do");
    /**
     * 注册接口
     */
    public static final String url_register = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/userManage/registered.do");
    /**
     * 设置用户名
     */
    public static final String url_setUserName = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/userManage/setUsername.do");
    /**
     * 发送验证码
     */
    public static final String url_sendVerificationCodeFromBelmedor = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/SendMessage/Gjds/SendMsg/sendStr.action");
    /**
     * 获取验证码
     */
    public static final String url_getVerificationCode = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/verificationCode/getVerificationCode.do");
    /**
     * 验证验证码是否匹配
     */
    public static final String url_checkVerificationCode = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/verificationCode/checkVerificationCode.do");
    /**
     * 修改密码(需要登录)
     */
    public static final String url_modifyPassword = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/passwordManage/updatePassword.do");
    /**
     * 无需登录找回密码
     */
    public static final String url_retrievePassword = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/passwordManage/retrievePassword.do");
    /**
     * 用户退出登录
     */
    public static final String url_logout = ServerHost.of("http://app.transit.example/platform.mtps/platform.mtps.service/userAuthenticate/logout.do");

    /**
     * Base addresses for the concatenated endpoints below. Each base goes through ServerHost.of
     * once, and the paths appended to it later are not passed through it again.
     */
    public static final String IP_URL = ServerHost.of("http://api.transit.example");
    public static final String IP_MAP = ServerHost.of("http://203.0.113.10:10521/iserver/services");
    public static final String IP_platformServer = ServerHost.of("http://app.transit.example/platform.mtps");
    public static final String IP_appH5Manager = ServerHost.of("http://app.transit.example/APPH5Manager");
    public static final String MTPS_URL = ServerHost.of("http://app.transit.example");
    /**
     * Path segment placed between IP_platformServer and each user, login and integral path. For
     * example, IP_platformServer + SERVICELNAME + "/userManage/getUserInfo.do" forms
     * url_getUserInfo.
     */
    public static final String SERVICELNAME = "/platform.mtps.service";
    /**
     * app信息
     */
    public static final String url_getAppInfo = IP_platformServer + "/ams/getAppInfo";


    /**
     * 用户自己的个人信息
     */
    public static final String url_getUserInfo = IP_platformServer + SERVICELNAME + "/userManage/getUserInfo.do";
    /**
     * 获取头像地址
     */
    public static final String url_getHeadImage = IP_platformServer + SERVICELNAME + "/userManage/getHeadImage.do";
    /**
     * 用户信息修改
     */
    public static final String url_updateUserInfo = IP_platformServer + SERVICELNAME + "/userManage/update.do";
    /**
     * 上传头像
     */
    public static final String url_updateHeadImage = IP_platformServer + SERVICELNAME + "/userManage/updateHeadImage.do";

    /**
     * 用户检测是否登录
     */
    public static final String url_checkUserIsLogin = IP_platformServer + SERVICELNAME + "/userAuthenticate/authenticate.do";
    /**
     * 用户登录
     */
    public static final String url_login = IP_platformServer + SERVICELNAME + "/userAuthenticate/login.do";

    /**
     * 获取积分等级
     */
    public static final String url_getIntegralInfo = IP_platformServer + SERVICELNAME + "/IntegralManage/getIntegralInfo.do";
    /**
     * 积分日志
     */
    public static final String url_getIntegralLog = IP_platformServer + SERVICELNAME + "/IntegralManage/getIntegralLog.do";
    /**
     * 经验值日志
     */
    public static final String url_getExperienceLog = IP_platformServer + SERVICELNAME + "/IntegralManage/getExperienceLog.do";

    /**
     * 增加积分日志
     */
    public static final String url_addIntegralLog = IP_platformServer + SERVICELNAME + "/IntegralManage/addIntegralLog.do";

    //积分说明
    public static final String url_jiFenShuoMing = IP_appH5Manager + "/gjds/integral/detail.do";

    /**
     * 要闻详情
     */
    public static final String zzjtcx_getNewInfo = IP_appH5Manager + "/gjds/trafficInfoMsg/detail.do";
    /**
     * 获取滚动新闻
     */
    public static final String zzjtcx_getScrollNews = IP_URL + "/tbNews/getRollList";
    /**
     * 地铁站点信息
     */
    public static final String zzjtcx_getSwStationInfoAndLineInfo = IP_URL + "/swStation/getSwStationInfoAndLineInfo";
    /**
     * 首页地铁站点名称
     */
    public static final String zzjtcx_getStationName = IP_URL + "/swStation/getStationName";

    /**
     * 地铁线路信息
     */
    public static final String zzjtcx_getSwStationLinename = IP_URL + "/swStation/getLineNoInfo";

    /**
     * 地铁的出入口信息
     */
    public static final String zzjtcx_getSwStationEntrance = IP_URL + "/swStation/getSwStationEntrance";

    /**
     * 获取已发布的应用列表
     */
    public static void getPublishApp(Callback.CommonCallback<ApiResult<List<AppInfo>>> callback) {
        // Posts with no body fields, and hands the response to the caller's callback.
        RequestParams param = getParam(url_getPublishApp);
        x.http().post(param, callback);
    }

    /**
     * Every helper builds its request here. It only wraps the URL, so body fields are added by
     * each caller afterwards.
     */
    public static RequestParams getParam(String url) {
        return new RequestParams(url);
    }

    /**
     * 获取天气
     */
    public static void getWeather(MyCommonCallback<JSONObject> callback) {
        RequestParams param = getParam(GET_WEATHER);
        // The only helper that uses GET rather than POST. It sends no parameters.
        x.http().get(param, callback);
    }

    /**
     * 提交问题反馈，附带设备信息
     */
    public static void feedback(String content, MyCommonCallback<ApiResult<String>> callback) {
        // Device details are read at call time, so each submission carries the current app
        // version, phone model, SDK version and firmware values.
        String version = SystemMethod.getVersion(AppContext.context());
        String phoneModel = SystemMethod.getPhoneModel();
        String sdkVersion = SystemMethod.getSdkVersion();
        String phoneFrimware = SystemMethod.getPhoneFrimware();
        RequestParams param = getParam(FEED_BACK);
        param.addBodyParameter("appVersion", version);
        param.addBodyParameter("phoneModel", phoneModel);
        param.addBodyParameter("sdkVersion", sdkVersion);
        param.addBodyParameter("phoneFrimware", phoneFrimware);
        param.addBodyParameter("content", content);
        // The user id is attached only when a user model exists. Without one, the feedback is
        // still posted, just without a userId field.
        if (AppContext.mUserModel != null) {
            param.addBodyParameter("userId", AppContext.mUserModel.getUserId());
        }
        x.http().post(param, callback);
    }

    /**
     * 检查新版本
     */
    public static void checkVersion(MyCommonCallback<JSONObject> callback) {
        String version = SystemMethod.getVersion(AppContext.context());
        RequestParams param = getParam(CHECK_VERSION);
        // The installed version string from SystemMethod is the only field sent. The JSON reply
        // goes straight to the caller's callback.
        param.addBodyParameter("version", version);
        x.http().post(param, callback);
    }

    /**
     * 获取长途车站信息
     */
    public static void getLongDistance(MyCommonCallback<JSONObject> callback) {
        // Posts with no body fields.
        RequestParams param = getParam(GET_STATION_INFO);
        x.http().post(param, callback);
    }

    /**
     * 应用使用统计，结果忽略
     */
    public static void appStatictis(String appH5Id, String appH5Version) {
        RequestParams param = getParam(APP_STATISTIC);
        String version = SystemMethod.getVersion(AppContext.context());
        String phoneModel = SystemMethod.getPhoneModel();
        String sdkVersion = SystemMethod.getSdkVersion();
        String phoneFrimware = SystemMethod.getPhoneFrimware();
        param.addBodyParameter("appVersion", version);
        // appType is always sent as "1", alongside the same device fields that feedback sends.
        param.addBodyParameter("appType", "1");
        param.addBodyParameter("phoneModel", phoneModel);
        param.addBodyParameter("sdkVersion", sdkVersion);
        param.addBodyParameter("phoneFrimware", phoneFrimware);
        param.addBodyParameter("appH5Id", appH5Id);
        param.addBodyParameter("appH5Version", appH5Version);
        // User id, phone number and name are added only when a user model exists. Otherwise the
        // statistic is posted with just the device and H5 app fields.
        if (AppContext.mUserModel != null) {
            param.addBodyParameter("userId", AppContext.mUserModel.getUserId());
            param.addBodyParameter("userPhone", AppContext.mUserModel.getUserPhoneNum());
            param.addBodyParameter("userName", AppContext.mUserModel.getUserName());
        }
        // No caller callback is accepted. An anonymous MyCommonCallback with an empty onError is
        // passed, so failures are dropped and the caller learns nothing of the outcome.
        x.http().post(param, new MyCommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
        });
    }

    /**
     * 积分日志
     */
    public static void getJiFenList(Callback.CommonCallback<JSONObject> callback) {
        // AppContext.mUserModel must be non-null here: it is dereferenced without a check and
        // would throw NullPointerException. The username is the phone number if non-empty, else
        // the user name if non-empty, else null. For example, phone "" and name "abc" gives "abc".
        String username = !TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum()) ? AppContext.mUserModel.getUserPhoneNum()
                : !TextUtils.isEmpty(AppContext.mUserModel.getUserName()) ? AppContext.mUserModel.getUserName() : null;
        RequestParams param = getParam(url_getIntegralLog);
        param.addBodyParameter("username", username);
        x.http().post(param, callback);
    }

    /**
     * 经验值日志
     */
    public static void getJingyanZhiList(Callback.CommonCallback<JSONObject> callback) {
        // Uses the same phone-then-name choice as getJiFenList, and has the same non-null user
        // model requirement.
        String username = !TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum()) ? AppContext.mUserModel.getUserPhoneNum()
                : !TextUtils.isEmpty(AppContext.mUserModel.getUserName()) ? AppContext.mUserModel.getUserName() : null;
        RequestParams param = getParam(url_getExperienceLog);
        param.addBodyParameter("username", username);
        x.http().post(param, callback);
    }

    /**
     * 获取积分等级
     */
    public static void getIntegralInfo(Callback.CommonCallback<JSONObject> callback) {
        // Uses the same phone-then-name choice and non-null user model requirement as
        // getJiFenList, but posts to the integral level endpoint.
        String username = !TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum()) ? AppContext.mUserModel.getUserPhoneNum()
                : !TextUtils.isEmpty(AppContext.mUserModel.getUserName()) ? AppContext.mUserModel.getUserName() : null;
        RequestParams param = getParam(url_getIntegralInfo);
        param.addBodyParameter("username", username);
        x.http().post(param, callback);
    }

    /**
     * 增加积分日志，没有手机号和用户名时不提交
     */
    public static void addIntegralLog(String taskCode, Callback.CommonCallback<JSONObject> callback) {
        // Applies the same phone-then-name fallback as the log queries, written as if/else.
        // Despite its name, the variable may hold the user name. A null mUserModel still throws
        // before this point.
        String userPhoneNum;
        if (!TextUtils.isEmpty(AppContext.mUserModel.getUserPhoneNum())) {
            userPhoneNum = AppContext.mUserModel.getUserPhoneNum();
        } else if (!TextUtils.isEmpty(AppContext.mUserModel.getUserName())) {
            userPhoneNum = AppContext.mUserModel.getUserName();
        } else {
            userPhoneNum = null;
        }
        // When both phone and name are empty, the method returns before any request is made. The
        // callback is then never invoked, so callers must not wait on it.
        if (TextUtils.isEmpty(userPhoneNum)) {
            return;
        }
        RequestParams param = getParam(url_addIntegralLog);
        param.addBodyParameter("username", userPhoneNum);
        param.addBodyParameter("taskCode", taskCode);
        // logType is always "1". taskCode is passed through as given by the caller.
        param.addBodyParameter("logType", "1");
        x.http().post(param, callback);
    }

    /**
     * 获取滚动新闻
     */
    public static void getScrollNews(MyCommonCallback<JSONObject> callback) {
        // Posts with no body fields to the scroll-news path under IP_URL.
        RequestParams param = getParam(zzjtcx_getScrollNews);
        x.http().post(param, callback);
    }

    /**
     * 验证验证码是否匹配
     */
    public static void checkVerificationCode(String verificationCode, String username, MyCommonCallback<JSONObject> callback) {
        // Sends the username and code as form fields. The match result comes back as JSON to the
        // caller's callback.
        RequestParams param = getParam(url_checkVerificationCode);
        param.addBodyParameter("username", username);
        param.addBodyParameter("verificationCode", verificationCode);
        x.http().post(param, callback);
    }
}
