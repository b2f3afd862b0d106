/*
 * Abstract base for the app's screens that sets up per-screen helpers, the MobclickAgent analytics
 * SDK and JPush in onCreate, adds the activity to AppContext's activity stack, and copies the
 * display size into static fields that all subclasses share. onResume and onPause pair the
 * analytics page start and end calls and the JPush resume and pause calls, and onResume locks the
 * screen to portrait except for the two share screens. The rest are helpers for starting
 * activities, hiding the keyboard, looking up views and fetching colors and drawables across API
 * levels.
 */
package com.belmedor.transportsystems.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.ShareActivity;
import com.belmedor.transportsystems.utils.CollectRms;
import com.belmedor.transportsystems.utils.LocalStorageUtils;
import com.belmedor.transportsystems.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created in onCreate, so it is null until a subclass has called super.onCreate.
     */
    public CollectRms crm;

    /**
     * Set to this in onCreate, before the helpers that take it as their context are built.
     */
    protected BaseActivity mContext;

    /**
     * Static and rewritten by each activity's onCreate, so all subclasses see the metrics of the
     * most recently created activity.
     */
    protected static float mScreenDensity; // 屏幕密度

    protected static int mScreenHeight; // 获得屏幕的高度（和size.y是同样的方式）

    protected static int mScreenWidth; // 获得屏幕的宽度（和size.x是同样的方式）

    /**
     * One Intent per activity that passNext reuses; setClass changes it in place, so an extra put
     * by an earlier call stays on it for later calls.
     */
    protected Intent intent;

    protected LocalStorageUtils lsu;
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before LocalStorageUtils is built from it.
        mContext = this;

        lsu = new LocalStorageUtils(mContext);

        crm = new CollectRms(this);
        MobclickAgent.setDebugMode(true);
        // SDK在统计Fragment时，需要关闭Activity自带的页面统计，
        // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     			// 初始化 JPush

        // 添加Activity到堆栈中统一管理
        ((AppContext) getApplication()).addActivity(this);

        intent = new Intent();
        bundle = new Bundle();
        // Metrics come from the default display in pixels, so width and height follow the
        // orientation the screen had when the activity was created.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mScreenDensity = dm.density;
    }

    /**
     * make the status bar transparent with dark status bar icons
     */
    public void themeColorStateBar(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their status bar; the
        // flags let content draw under the bar and ask for dark icons.
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is tried only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    // 传参跳转
    public void passNext(Context pack, Class<?> cla, Bundle bd) {
        // intent is set in onCreate, so the new-Intent branch runs only if passNext is called
        // before that; the bundle goes in as one nested extra under "fromActivity", not as
        // top-level extras as in openActivity.
        if (intent != null) {
            if (bd != null) {
                startActivity(intent.setClass(pack, cla).putExtra("fromActivity", bd));
            } else {
                startActivity(intent.setClass(pack, cla));
            }

        } else {
            if (bd != null) {
                startActivity(new Intent().setClass(pack, cla).putExtra("fromActivity", bd));
            } else {
                startActivity(new Intent().setClass(pack, cla));
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Activity duration tracking is switched off in onCreate, so each screen reports itself by
        // class name here and in onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        SystemMethod.popSoftkeyboard(this, getWindow().getDecorView(), false);
        JPushInterface.onPause(this); // JPush原生统计方法
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SystemMethod.popSoftkeyboard(this, getWindow().getDecorView(), false);
        AppContext.finishActivity(this);
    }

    /**
     * 通过反射让溢出菜单始终显示
     */
    private void setOverflowShowingAlways() {
        // ViewConfiguration keeps sHasPermanentMenuKey private, so it is reached by reflection; if
        // the field is missing or not writable, the exception is only printed and the menu keeps
        // its normal behaviour.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);

        // ShareActivity and WXEntryActivity keep whatever orientation they ask for; every other
        // subclass is forced to portrait, and the check skips the call when portrait is already
        // requested.
        boolean lockPortrait = !(mContext instanceof ShareActivity || mContext instanceof WXEntryActivity);

        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // SCREEN_ORIENTATION_PORTRAIT:锁定竖屏
        }

        JPushInterface.onResume(this); // JPush原生统计方法
    }

    /**
     * Keeps one flag per className in the private "share" preferences; a missing key reads as
     * true, then false is committed at once, so for a given name the first call returns true and
     * each later call returns false.
     */
    private boolean isFirstEnter(String className) {
        SharedPreferences setting = getSharedPreferences("share", 0);// 获取SharedPreferences
        boolean firstEnter = setting.getBoolean(className, true); // 用于查看className 是不是第一次进入，没有记录时默认返回true
        SharedPreferences.Editor editor = setting.edit();
        if (firstEnter == false) {
            return false; // 如果是false 直接返回false
        } else {
            editor.putBoolean(className, false); // 第一次 过来之后直接
            editor.commit();
            return true;
        }
    }

    /***
     * 跳转界面
     *
     * @param cls
     * @param bundle
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        // putExtras copies each entry of the bundle into the Intent as its own top-level extra; a
        // null bundle starts the activity with no extras.
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /***
     * @param intent
     */
    public void openActivity(Intent intent) {
        startActivity(intent);
    }



    /**
     * The generic return lets callers assign the view without a cast; when no view has the id,
     * findViewById gives null and that null is returned.
     */
    public final <T extends View> T getViewById(int id) {
        try {
            return (T) findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("getView", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * ContextCompat picks the themed or the older lookup by API level, so this works on any
     * version.
     */
    public int getAppColor(int colorId){
        return ContextCompat.getColor(this,colorId);
    }

    /**
     * Resources.getColor with a theme exists only from API 23, so callers must check the version
     * first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public int getAppColor(int colorId, Resources.Theme theme){
        return getResources().getColor(colorId,theme);
    }

    /**
     * From API 21 it calls the themed overload with a null theme; older versions use the
     * single-argument getDrawable.
     */
    public Drawable getAppDrawable(int drawableId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getAppDrawable(drawableId,null);
        }
        return getResources().getDrawable(drawableId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Drawable getAppDrawable(int drawableId, Resources.Theme theme){
        return getResources().getDrawable(drawableId,theme);
    }

}
