/*
 * Application subclass that starts the map, speech, performance-monitoring, utility and ride SDKs
 * once per process, and builds the database manager. It also holds process-wide static state: the
 * user model, the current location and a list of open activities. Activities join that list
 * through addActivity. The finishActivity variants and removeAllActivity take them out, and
 * removeAllActivity also ends the process. setLocationInfo keeps locationInfo and latLng in step.
 */
package com.belmedor.transportsystems;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.iflytek.cloud.SpeechUtility;
import com.networkbench.agent.impl.NBSAppAgent;
import com.garvidor.didi.openapi.DIOpenSDK;
import com.belmedor.android.commonlib.activity.BackApplication;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.service.AlarmGetonService;
import com.belmedor.transportsystems.service.LocationService;

import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.x;

public class AppContext extends BackApplication {

    /**
     * Kept in registration order, so the last entry is treated as the current activity.
     */
    private static ArrayList<BaseActivity> activitys = new ArrayList<BaseActivity>();
    private static AppContext contextInstance;

    public static UserModel mUserModel = new UserModel();;

    public static DbManager db;
    public static final LatLng ZEROLATLON = new LatLng(0.0, 0.0);
    /**
     * This is the starting value of latLng until setLatLng or setLocationInfo replaces it.
     */
    public static final LatLng ZZLATLON = new LatLng(34.75, 113.66);
    // 当前位置经纬度信息
    private static LatLng latLng = ZZLATLON;
    public static LocationInfo locationInfo = new LocationInfo();
    // 记录首次启动以及启动失败的提示
    private static Boolean firtTipLocationFailure = true;
    private static String shareTaskType;

    /**
     * 数据库配置
     */
    private DbManager.DaoConfig daoConfig;

    public static void setLatLng(LatLng latLng) {
        AppContext.latLng = latLng;
    }
    public static LatLng getLatLng() {
        return latLng;
    }

    public DbManager.DaoConfig getDaoConfig(){
        return daoConfig;
    }

    public static String APP_PACKAGE_NAME;
    @Override
    public void onCreate() {
        super.onCreate();

        // SDKInitializer.initialize(getApplicationContext()) 应该在调用地图相关接口前调用，故在此初始化
        contextInstance = this;

        // 获取当前包名
        APP_PACKAGE_NAME = getPackageName();
        SDKInitializer.initialize(getApplicationContext());
        // 这里初始化类库
        x.Ext.init(this);
        x.Ext.setDebug(true);
        // 注册滴滴SDK
        DIOpenSDK.registerApp(this,
                getResources().getString(R.string.didi_appid),
                getResources().getString(R.string.didi_secret));

        // 启动 NBSAppAgent 性能监控
        NBSAppAgent.setLicenseKey(getString(R.string.nbs_appkey)).withLocationServiceEnabled(true).start(
                getApplicationContext());

        // 配置数据库
        daoConfig = new DbManager.DaoConfig()
                // 数据库的名字
                .setDbName(Constant.databaseName)
                // 数据库的版本号
                .setDbVersion(1)
                // 数据库更新操作
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion,
                                          int newVersion) {
                    }
                });
        // The daoConfig built above must already exist here. The DbManager obtained from it is
        // published through the static db field.
        db = x.getDb(daoConfig);


        SpeechUtility.createUtility(this, "appid=" + getString(R.string
                .iflytek_appid));
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            builder.penaltyLog();
        }
    }

    /**
     * Matches by fully qualified class name. An earlier instance of the same class is dropped from
     * the list without being finished, and the new one is appended at the end. As a result, each
     * class keeps at most one entry and becomes the current activity. The break right after remove
     * stops the for-each loop before it can step over the changed list.
     */
    public void addActivity(BaseActivity at) {
        String className = at.getClass().getName();
        for (Activity activity : activitys) {
            if (className.equals(activity.getClass().getName())) {
                activitys.remove(activity);
                break;
            }
        }
        activitys.add(at);
    }

    @Override
    public void onTerminate() {
        removeAllActivity();
        super.onTerminate();
    }

    /**
     * Each listed activity is finished and the list is cleared. System.exit(0) then ends the
     * process, so no code after a call to this method runs.
     */
    public static void removeAllActivity() {
        for (Activity activity : activitys) {
            activity.finish();
        }
        activitys.clear();
        System.exit(0);
    }

    /**
     * Returns the most recently added activity. An empty list makes get(-1) throw an
     * IndexOutOfBoundsException.
     */
    public static Activity currentActivity() {
        return activitys.get(activitys.size() - 1);
    }

    /**
     * Only the first activity whose class name matches is removed and finished. The break avoids
     * iterating a list that has just been modified.
     */
    public static void finishActivity(String activityName) {
        for (Activity activity : activitys) {
            if (activityName.equals(activity.getClass().getName())) {
                activitys.remove(activity);
                activity.finish();
                break;
            }
        }
    }

    /**
     * A null argument is ignored. The given activity is finished even if it was never added to the
     * list.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activitys.remove(activity);
        }
    }

    /**
     * The class must be equal, so subclasses of cls do not match.
     */
    public static void finishActivity(Class cls) {
        for (Activity activity : activitys) {
            if (cls.equals(activity.getClass())) {
                activitys.remove(activity);
                activity.finish();
                break;
            }
        }
    }

    /**
     * Returns the first activity of exactly this class, or null if none is listed.
     */
    public static Activity getActivity(Class<?> cls) {
        for (Activity activity : activitys) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public static AppContext getContextInstance() {
        return contextInstance;
    }

    /**
     * Stops both alarm services and the location service before removeAllActivity, because that
     * call exits the process.
     */
    public void logout() {
        AlarmGetonService.stopService(context());
        AlarmGetoffService.stopService(context());

        stopService(new Intent(this, LocationService.class));
        removeAllActivity();
    }

    /**
     * A null argument becomes an empty LocationInfo, so locationInfo is never set to null. latLng
     * is then rebuilt from its latitude and longitude getters.
     */
    public static void setLocationInfo(LocationInfo info) {
        if (info == null) {
            info = new LocationInfo();
        }
        AppContext.locationInfo = info;
        setLatLng(new LatLng(info.getLatitude(), info.getLontitude()));
    }

    public static String getShareTaskType() {
        return shareTaskType;
    }

    public static void setShareTaskType(String shareTaskType) {
        AppContext.shareTaskType = shareTaskType;
    }
}
