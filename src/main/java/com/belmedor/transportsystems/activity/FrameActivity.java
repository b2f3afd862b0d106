/*
 * Runs the main module screen: a Baidu map with a location layer, a sliding-up panel that lists
 * published apps, weather and traffic-index text, a scrolling news flipper, and a first-run tip
 * overlay. onCreate injects the views through xUtils, then initView starts the map and a location
 * client whose listener writes the shared Constant coordinates that the locate and long-distance
 * handlers later read. initData shows the app list from the local database at once and replaces it
 * when the server list arrives, storing the new rows; weather text works the same way through
 * shared preferences. Station markers, markerMap, preMarker and bottomView are shared state that
 * the marker handlers build and onBackPressed takes down one layer per press.
 */
package com.belmedor.transportsystems.activity;

import com.belmedor.transportsystems.base.ServerHost;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belmedor.android.commonlib.bean.ApiResult;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.empty.EmptyLayout;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.AppListAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.AppInfo;
import com.belmedor.transportsystems.bean.LongDistanceInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.utils.AppDownLoadUtils;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.MDUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.view.BottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * 功能描述：模块主界面
 */

public class FrameActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {
    /**
     * Simple class name, kept as a constant tag for this activity.
     */
    private static final String TAG = FrameActivity.class.getSimpleName();

    /**
     * Found and set as the support action bar in initView rather than injected.
     */
    private Toolbar appToolbar;

    /**
     * Baidu map view, looked up in initView and set to null in onDestroy so late location
     * callbacks can see that the map is gone.
     */
    private MapView mMapView;
    /**
     * Injected second map view; onDestroy only destroys it when injection produced a non-null
     * view.
     */
    @ViewInject(R.id.supermapview)
    private com.torrerio.android.maps.MapView supermapview;
    /**
     * Map controller taken from mMapView; every overlay, camera move and traffic toggle goes
     * through it.
     */
    private BaiduMap mBaiduMap;
    /**
     * Latest fix as a LatLng, rebuilt by the location listener on each callback.
     */
    private LatLng currLatLng;

    /**
     * Locate button; besides its click, onMapLoaded uses its right edge and bottom to place the
     * map scale control.
     */
    @ViewInject(R.id.switch_locationMode_imgBtn)
    private ImageButton locationImgBtn;
    @ViewInject(R.id.frme_icon_user)
    private ImageView iconUser;
    @ViewInject(R.id.ll_bus)
    private LinearLayout ll_bus;
    @ViewInject(R.id.ll_track)
    private LinearLayout ll_track;
    @ViewInject(R.id.ll_long_distance)
    private LinearLayout ll_long_distance;
    @ViewInject(R.id.ll_sec)
    private LinearLayout ll_sec;
    @ViewInject(R.id.ll_traffic)
    private LinearLayout ll_traffic;
    @ViewInject(R.id.error_layout)
    private EmptyLayout stateView;
    /**
     * Holds one inflated headline view per news item, refilled on every onResume that fetches
     * news.
     */
    @ViewInject(R.id.flipper)
    private ViewFlipper flipper;
    /**
     * Tracks whether long-distance station markers are on the map; the ll_long_distance click
     * reads it to decide between showing and clearing them.
     */
    @ViewInject(R.id.longbus_check)
    private CheckBox longbus_check;
    @ViewInject(R.id.tv_weather)
    private TextView tv_weather;
    @ViewInject(R.id.tv_traffic)
    private TextView tv_traffic;

    /**
     * Grid-like list of published apps; each adapter row holds up to four AppInfo items.
     */
    private ListView lv;

    /**
     * Sliding panel over the map; onBackPressed collapses it when it is expanded or anchored.
     */
    private SlidingUpPanelLayout mLayout;
    //再按一次退出的计时
    private long firstTime;

    /**
     * Started in initView and stopped in onDestroy; delivers fixes to myListener.
     */
    private LocationClient mLocClient;
    /**
     * Initialised empty and not read or written anywhere else in this class.
     */
    private List<UserModel> userListData = new ArrayList<>();

    boolean isFirstLoc = true;// 是否首次定位
    FrameLayout frameLayout;
    FrameLayout.LayoutParams paramsIcon, paramsTxt;
    /**
     * Single listener instance registered with mLocClient in initView.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    ImageView icon, txt, tipBg, tipWBg;
    ImageView personalIcon, personalTxt;
    /**
     * Starts true, so initView turns live traffic on before the user taps the traffic button.
     */
    private boolean isOpenTraffic = true;//是否开启实时路况
    /**
     * Declared but not assigned or read in this class.
     */
    private String formjp;
    /**
     * Bottom sheet for the selected station; non-null means it is showing, and each close path
     * sets it back to null.
     */
    private BottomView bottomView;
    /**
     * Marker whose icon was switched to the selected drawable, so the next selection or close can
     * reset it to the normal one.
     */
    private Marker preMarker;
    /**
     * Station markers keyed by stationId; an empty map tells onBackPressed that no station overlay
     * is showing, and a duplicate id overwrites the entry while both markers stay on the map.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

    /**
     * Order matters: the layout must be set and injected before initView and initData touch the
     * injected fields, and the tip overlay is only posted after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity);
        x.view().inject(this);
        initView();
        initData();
        //检查版本更新
        AppDownLoadUtils.checkNewAppVersion(this, false);
        UIHelper.openLocationService(this);
        tip();
    }

    /**
     * 功能描述：初始化数据.
     */
    private void initData() {

        // Shows the local app list before any network call. The loop cuts the rows into groups of
        // four: with 10 rows k runs 1..4 for items 0..3, item 4 flushes the first group and
        // restarts k at 1, item 8 flushes again, giving groups of 4, 4 and 2. With zero rows this
        // branch is skipped; a count failure leaves localSize at 0, so the empty-state branch
        // runs.
        lv = findViewById(R.id.list);
        long localSize = 0;
        try {
            localSize = AppContext.db.selector(AppInfo.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (localSize > 0) {
            stateView.setErrorType(4);

            List<AppInfo> localData = null;
            try {
                localData = AppContext.db.selector(AppInfo.class).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            List<List<AppInfo>> temp = new ArrayList<>();
            List<AppInfo> tempInfo = new ArrayList<>();
            int k = 0;
            for (int i = 0; i < localData.size(); i++) {
                if (k < 4) {
                    k++;
                } else {
                    temp.add(tempInfo);
                    tempInfo = new ArrayList<>();
                    k = 1;
                }
                tempInfo.add(localData.get(i));
            }
            // The last group is always added after the loop, even when it is shorter than four.
            temp.add(tempInfo);

            AppListAdapter listAdapter = new AppListAdapter(FrameActivity.this, temp);
            lv.setAdapter(listAdapter);
            lv.setVisibility(View.VISIBLE);

        } else {
            lv.setVisibility(View.GONE);
            stateView.setErrorType(2);
        }
        // Without a connection only the cached list (or the empty state set above) remains on
        // screen.
        if (NetUtil.isNetConnected()) {
            // 获取数据
            final long finalLocalSize = localSize;
            ServerURL.getPublishApp(new MyCommonCallback<ApiResult<List<AppInfo>>>() {
                @Override
                public void onSuccess(ApiResult<List<AppInfo>> result) {
                    // A successful reply replaces the whole AppInfo table: every row is deleted
                    // first and the new ones saved, so the next launch shows exactly this server
                    // list.
                    if (result.OK()) {
                        try {
                            AppContext.db.delete(AppInfo.class);
                            for (AppInfo appInfo : result.getData()) {
                                AppContext.db.save(appInfo);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            stateView.setErrorType(2);
                        }
                        // Runs after the catch as well, so a database failure still ends in this
                        // state and the fresh list is shown.
                        stateView.setErrorType(4);
                        List<List<AppInfo>> temp = new ArrayList<>();
                        List<AppInfo> tempInfo = new ArrayList<>();
                        int k = 0;
                        // Same grouping into rows of four as the cached path; an empty reply
                        // yields one empty row.
                        for (int i = 0; i < result.getData().size(); i++) {
                            if (k < 4) {
                                k++;
                            } else {
                                temp.add(tempInfo);
                                tempInfo = new ArrayList<>();
                                k = 1;
                            }
                            tempInfo.add(result.getData().get(i));
                        }
                        temp.add(tempInfo);

                        AppListAdapter listAdapter = new AppListAdapter(FrameActivity.this, temp);
                        lv.setAdapter(listAdapter);
                        lv.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // The fetch failed, so the error view appears only when nothing was cached;
                    // with a cache, the state is cleared and the cached list stays shown.
                    if (finalLocalSize == 0) {
                        lv.setVisibility(View.GONE);
                        stateView.setErrorType(1);
                    } else {
                        stateView.setErrorType(4);
                    }
                }
            });

        }
        // Weather is cached in the app's private preferences; the stored text is shown only if all
        // four keys are non-empty, otherwise the views keep their layout text until the request
        // returns.
        final SharedPreferences shared = getSharedPreferences(Constant.APP_FOLDER_NAME, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        if (!TextUtils.isEmpty(shared.getString("currentCity", "")) &&
                !TextUtils.isEmpty(shared.getString("currentTemperature", "")) &&
                !TextUtils.isEmpty(shared.getString("weather", "")) &&
                !TextUtils.isEmpty(shared.getString("trafficIndex", ""))) {

            tv_weather.setText(shared.getString("currentCity", "") + shared.getString("currentTemperature", "")
                    + " ℃ " + shared.getString("weather", ""));
            tv_traffic.setText("畅行指数 " + shared.getString("trafficIndex", ""));
        }

        // Each successful reply overwrites the text and all four cached keys; there is no onError
        // override here, so a failure leaves the cached or layout text in place.
        ServerURL.getWeather(new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject resLocal = result.optJSONObject("results");
                String currentCity = resLocal.optString("currentCity");
                String currentTemperature = resLocal.optString("currentTemperature");
                String weather = resLocal.optString("weather");
                String trafficIndex = resLocal.optString("trafficIndex");
                tv_weather.setText(currentCity + " " + currentTemperature + " ℃ " + weather);
                tv_traffic.setText("畅行指数 " + trafficIndex);

                editor.putString("currentCity", currentCity);
                editor.putString("currentTemperature", currentTemperature);
                editor.putString("weather", weather);
                editor.putString("trafficIndex", trafficIndex);
                editor.commit();
            }
        });

    }

    /**
     * Filled by getLocationOnScreen in initView; not read elsewhere in this class.
     */
    int[] location;

    /**
     * xUtils binds every listed view id to this one handler, and the switch dispatches on the
     * clicked id.
     */
    @Event(value = {R.id.et_search, R.id.frme_icon_user, R.id.ll_bus, R.id.ll_traffic, R.id.ll_long_distance,
            R.id.ll_sec, R.id.ll_track, R.id.rl_tip, R.id.iv_voice,
            R.id.switch_locationMode_imgBtn, R.id.zoomin_imgbtn, R.id.zoomout_imgbtn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_locationMode_imgBtn:
                // Uses the coordinates the location listener last stored in Constant, so before
                // the first fix this centres on whatever those fields start with.
                LatLng trackLatLon = new LatLng(Constant.gCurrentLat,
                        Constant.gCurrentLon);
                //定义地图状态
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(trackLatLon).zoom(18);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
            case R.id.frme_icon_user:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.et_search:
                UIHelper.showSimpleBack(this, SimpleBackPage.SEARCH);
                break;
            case R.id.iv_voice:
                Intent voiceIntent = new Intent(this, SearchActivity.class);
                voiceIntent.putExtra("showvoice", true);
                startActivity(voiceIntent);
                break;
            case R.id.ll_sec:
                UIHelper.showSimpleBack(this, SimpleBackPage.SEC);
                break;
            //公交
            case R.id.ll_bus:
                showBus();
                break;
            //地铁
            case R.id.ll_track:
                // passNext, mContext and bundle are not declared in this class.
                passNext(mContext, RailTransitActivity.class, bundle);
                break;
            //实时路况
            case R.id.ll_traffic:
                // Flips the stored flag first, then sets the icon and map layer from the new
                // value, so the flag, icon and layer stay in step.
                if (mBaiduMap != null) {
                    isOpenTraffic = !isOpenTraffic;
                    if (isOpenTraffic) {
                        ToastUtils.showShort(R.string.open_traffic);
                        iv_traffic.setImageResource(R.drawable.fram_traffic_img_hover);
                    } else {
                        ToastUtils.showShort(R.string.close_traffic);
                        iv_traffic.setImageResource(R.drawable.fram_traffic_img);
                    }
                    mBaiduMap.setTrafficEnabled(isOpenTraffic);
                }
                break;

            case R.id.zoomin_imgbtn:    // 放大
                // Steps one zoom level at a time and only while below the map's maximum; at the
                // limit the tap does nothing. For example zoom 18.5 under a maximum of 21 animates
                // to 19.5.
                if (mBaiduMap.getMapStatus().zoom < mBaiduMap.getMaxZoomLevel()) {
                    MapStatusUpdate msUpdate = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1);
                    mBaiduMap.animateMapStatus(msUpdate);
                }
                break;
            case R.id.zoomout_imgbtn:   //缩小
                if (mBaiduMap.getMapStatus().zoom > mBaiduMap.getMinZoomLevel()) {
                    MapStatusUpdate msUpdate = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1);
                    mBaiduMap.animateMapStatus(msUpdate);
                }
                break;

            case R.id.rl_tip:
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                break;

            // The checkbox works as a toggle: checked means stations are showing, so the tap
            // clears all overlays and markerMap and recentres on the last fix at zoom 18;
            // unchecked starts the asynchronous station load and marks it checked right away,
            // before the markers arrive.
            case R.id.ll_long_distance:
                /**
                 * 长途汽车
                 */
                if (longbus_check.isChecked()) {
                    mBaiduMap.clear();
                    markerMap.clear();
                    LatLng lngDis = new LatLng(Constant.gCurrentLat, Constant.gCurrentLon);

                    //定义地图状态
                    MapStatus.Builder builderDis = new MapStatus.Builder();
                    builderDis.target(lngDis).zoom(18);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builderDis.build()));

                    longbus_check.setChecked(false);
                } else {
                    showLongDistance();
                    longbus_check.setChecked(true);
                }
                break;
        }

    }

    /**
     * Besides the views, this starts the location client, so fixes can arrive as soon as onCreate
     * returns. The panel anchor is a fraction of screen height: with a 1920 px screen and 203 dp
     * converting to 609 px at density 3, the anchor is 609/1920 ≈ 0.317.
     */
    private void initView() {
        appToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        iv_traffic = findViewById(R.id.iv_traffic);
        appToolbar.setTitle("应用");
        setSupportActionBar(appToolbar);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        int height = SystemMethod.getHeight(mContext);
        float anchor = (float) SystemMethod.dip2px(mContext, 203) / (float) height;
        mLayout.setAnchorPoint(anchor);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The map stays invisible until the first location fix makes it visible in the listener,
        // so the user never sees the default camera.
        mMapView.setVisibility(View.INVISIBLE);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setTrafficEnabled(isOpenTraffic);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // GPS on, bd09ll coordinates, and a 15000 ms scan span, which asks for a new fix about
        // every 15 seconds.
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(15000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        stateView.setErrorType(2);
        stateView.setOnLayoutClickListener(layoutClick);
        // Read before the first layout pass, so the stored screen position may still be zero.
        location = new int[2];
        iconUser.getLocationOnScreen(location);

    }


    /**
     * Puts the scale control 10 px right of the locate button with its bottom level with the
     * button's bottom. If the control's height is still 0 when the map loads, the same placement
     * is retried once after 1000 ms; either way the map view's child at index 1 is then removed.
     */
    @Override
    public void onMapLoaded() {
        final int left = locationImgBtn.getLeft() + locationImgBtn.getWidth() + 10;

        if (mMapView.getScaleControlViewHeight() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int top = locationImgBtn.getBottom() - mMapView.getScaleControlViewHeight();
                    mMapView.setScaleControlPosition(new Point(left, top));
                    mMapView.showScaleControl(true);
                    mMapView.removeViewAt(1);
                }
            }, 1000);
        } else {
            int top = locationImgBtn.getBottom() - mMapView.getScaleControlViewHeight();
            mMapView.setScaleControlPosition(new Point(left, top));
            mMapView.showScaleControl(true);
            mMapView.removeViewAt(1);
        }
    }

    /**
     * Each press takes down one layer, in this order: it is ignored while the tip overlay is up,
     * then closes the station sheet and resets the selected marker, then clears station markers
     * and unchecks the long-distance box, then collapses an open panel, and only then runs the
     * double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (isHaveTip) {
            return;
        }
        if (bottomView != null) {
            bottomView.dismissBottomView();
            if (preMarker != null) {
                preMarker.setIcon(bdCharging);
            }
            bottomView = null;
        } else if (!markerMap.isEmpty()) {
            mBaiduMap.clear();
            markerMap.clear();

            if (longbus_check.isChecked()) {
                longbus_check.setChecked(false);
            }
        } else if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // A second press within 3000 ms of the recorded time calls logout on AppContext;
            // otherwise this press becomes the new reference time and the toast is shown.
            if (System.currentTimeMillis() - firstTime < 3000) {
                AppContext.getContextInstance().logout();
            } else {
                firstTime = System.currentTimeMillis();
                ToastUtils.showShort(this, R.string.press_again_backrun);
            }
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. On success all overlays and markerMap
     * are cleared, the marker click listener is set, and one marker per item in the results array
     * is added with the station info stored as parcelable extra data. A missing field throws
     * inside the loop: the markers added so far stay, and the camera move after the loop is
     * skipped.
     */
    private void showLongDistance() {
        SweetAlertDialog pDialog = MDUtil.showProgressDailog(this, R.string.loading);
        ServerURL.getLongDistance(new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                pDialog.dismiss();
                try {
                    mBaiduMap.clear();
                    markerMap.clear();

                    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        /**
                         * 地图 Marker 覆盖物点击事件监听函数
                         * @param marker 被点击的 marker
                         */
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning true consumes the tap, so the map does not handle the
                            // marker click any further.
                            showBootmSheet(marker);
                            // 返回 true，表示点击事件已处理
                            return true;
                        }
                    });

                    JSONArray results = result.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        LongDistanceInfo longDistanceInfo = new LongDistanceInfo();
                        longDistanceInfo.setLat(results.getJSONObject(i).getDouble("lat"));
                        longDistanceInfo.setLng(results.getJSONObject(i).getDouble("lng"));
                        longDistanceInfo.setStationName(results.getJSONObject(i).getString("stationName"));
                        longDistanceInfo.setStationId(results.getJSONObject(i).getString("stationId"));
                        longDistanceInfo.setAddress(results.getJSONObject(i).getString("address"));
                        longDistanceInfo.setPhone(results.getJSONObject(i).getString("phone"));
                        OverlayOptions options = new MarkerOptions()
                                .position(longDistanceInfo.getLatLng())
                                .icon(bdCharging)
                                .zIndex(9).draggable(true);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bean", longDistanceInfo);
                        marker.setExtraInfo(bundle);
                        markerMap.put(longDistanceInfo.getStationId(), marker);

                    }

                    // After all markers are placed the camera moves to this fixed point at zoom 12
                    // rather than to the user's position.
                    LatLng lngDis = new LatLng(34.7568711, 113.663221);

                    //定义地图状态
                    MapStatus.Builder builderDis = new MapStatus.Builder();
                    builderDis.target(lngDis).zoom(12);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builderDis.build()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pDialog.dismiss();
            }
        });
    }

    /**
     * Reads the LongDistanceInfo that showLongDistance stored under "bean" and centres the map on
     * it. If the sheet is already open it is reused and only the previous marker's icon is reset;
     * otherwise a new sheet is created and shown. The sheet's fields and listeners are then
     * rebound to this station, and the tapped marker becomes preMarker with the selected icon.
     */
    private void showBootmSheet(Marker marker) {
        final LongDistanceInfo elePosition = (LongDistanceInfo) marker.getExtraInfo().getParcelable("bean");
        //定义地图状态
        MapStatus.Builder builderAddress = new MapStatus.Builder();
        builderAddress.target(elePosition.getLatLng());
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builderAddress.build()));

        if (bottomView != null) {
            if (preMarker != null) {
                preMarker.setIcon(bdCharging);
            }
        } else {
            bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent_bg,
                    R.layout.bottom_around_detail);
            bottomView.setAnimation(R.style.BottomToTopAnim);
            bottomView.showBottomView(false);
        }

        TextView tv_name = (TextView) bottomView.getView().findViewById(R.id.name);
        TextView tv_address = (TextView) bottomView.getView().findViewById(R.id.address);
        TextView tv_love_flag = (TextView) bottomView.getView().findViewById(R.id.tv_love_flag);

        ImageView iv_navi = bottomView.getView().findViewById(R.id.iv_navi);
        LinearLayout ll_tel = bottomView.getView().findViewById(R.id.ll_tel);

        RelativeLayout rl_close = bottomView.getView().findViewById(R.id.rl_close);
        ImageView close = bottomView.getView().findViewById(R.id.close);
        // The close row is made visible here; tapping close mirrors the first branch of
        // onBackPressed.
        rl_close.setVisibility(View.VISIBLE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomView != null) {
                    bottomView.dismissBottomView();
                    if (preMarker != null) {
                        preMarker.setIcon(bdCharging);
                    }
                    bottomView = null;
                }
            }
        });

        tv_address.setText(elePosition.getAddress());
        tv_name.setText(elePosition.getStationName());
        // The phone row and its dial action are shown only for a non-blank number, so a reused
        // sheet hides the row again when the new station has none.
        if (StringUtils.isNotBlank(elePosition.getPhone())) {
            ll_tel.setVisibility(View.VISIBLE);
            tv_love_flag.setText(elePosition.getPhone());
            ll_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.call(FrameActivity.this, elePosition.getPhone());
                }
            });
        } else {
            ll_tel.setVisibility(View.GONE);
        }

        iv_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaiduMapUtils.toNavi(FrameActivity.this, elePosition.getLatLng(), elePosition.getStationName());
            }
        });

        marker.setIcon(bdCharging_select);
        preMarker = marker;
    }

    /**
     * Bus stops are handled by AroundStationMapActivity; tag 2 is passed in the extras bundle.
     */
    private void showBus() {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 2);
        openActivity(AroundStationMapActivity.class, bundle);
    }

    /**
     * Tapping the empty/error layout repeats the whole initData load, both cache and network.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initData();
        }
    };

    /**
     * Marker icons shared by every station marker: the focused drawable marks the selected station
     * and the normal one all others.
     */
    BitmapDescriptor bdCharging_select = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_focuse);

    BitmapDescriptor bdCharging = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_normal);
    private ImageView iv_traffic;


    //定位结果回调
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Ignores callbacks after onDestroy has set mMapView to null. Each fix updates the
         * location layer with a fixed direction of 100, stores latitude, longitude, city and
         * province in Constant, and turns the layer on the first time. The replace calls remove
         * every occurrence of the suffix character, not only a trailing one.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // MapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (!mBaiduMap.isMyLocationEnabled()) {
                mBaiduMap.setMyLocationEnabled(true);
            }
            Constant.gCurrentLat = location.getLatitude();
            Constant.gCurrentLon = location.getLongitude();


            if (!TextUtils.isEmpty(location.getCity())) {
                Constant.gCurrentCity = location.getCity().replace("市", "");
            }
            if (!TextUtils.isEmpty(location.getProvince())) {
                Constant.gCurProvince = location.getProvince().replace("省", "");
            }
            currLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // 定义地图状态
            MapStatus.Builder builder = new MapStatus.Builder();

            // Only the first fix shows the map, targets it at zoom 18 and stores it in AppContext;
            // later fixes animate with a builder that has neither target nor zoom set.
            if (isFirstLoc) {
                mMapView.setVisibility(View.VISIBLE);
                isFirstLoc = false;
                builder.target(currLatLng).zoom(18);
                AppContext.setLatLng(currLatLng);
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * The location client is stopped and the layer disabled before the map is destroyed, and
     * mMapView is set to null before super so that the listener's null check drops any fix still
     * in flight.
     */
    @Override
    public void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (supermapview != null) {
            supermapview.destroy();
        }
        mLocClient.stop();//停止定位服务
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Builds a showcase sequence over five views in a fixed order, each with a text and a
     * next-step button, with a 500 ms delay between items.
     */
    private void tipHelp() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.tip_bg);

        MaterialShowcaseView showcaseView = new MaterialShowcaseView(mContext);
        showcaseView.addView(imageView);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        config.setMaskColor(R.color.red);
        config.setContentTextColor(R.color.action_bar_bg);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "");
        sequence.setConfig(config);

        sequence.addSequenceItem(iconUser, "个人中心:完善信息,让出行更快捷,为你提供更加精准的出行服务", "下一步");
        sequence.addSequenceItem(ll_bus, "公交:快速定位，查找周边公交站点和线路,实时查看线路到站信息.根据你的位置,为您推荐最优线路", "下一步");
        sequence.addSequenceItem(ll_track, "地铁:展示最新地铁线路和站点运营详细信息,查看出口地图和出口公交线路详细信息", "下一步");
        sequence.addSequenceItem(ll_sec, "秘书:出行帮助小秘书，一键设置上、下车提醒,收藏等", "下一步");
        sequence.addSequenceItem(tv_traffic, "应用列表:向上、向下拖动,查看更自由", "下一步");

        sequence.start();
    }

    /**
     * Parallel lists of tip drawables, icon and text, consumed from the front by MyClick; both
     * must keep the same length and order.
     */
    List<Integer> tipIconList;
    List<Integer> tipTxtList;

    /**
     * Fills four icon and four text drawables in matching order and calls tipwindow after 2000 ms,
     * giving the views time to be laid out so their positions can be read.
     */
    private void tip() {
        tipIconList = new ArrayList<>();
        tipIconList.add(R.drawable.tip_persnal_icon);
        tipIconList.add(R.drawable.tip_commonbus_icon);
        tipIconList.add(R.drawable.tip_sec_icon);
        tipIconList.add(R.drawable.tip_more_icon);
        tipTxtList = new ArrayList<>();
        tipTxtList.add(R.drawable.tip_persnal_txt);
        tipTxtList.add(R.drawable.tip_commonbus_txt);
        tipTxtList.add(R.drawable.tip_sec_txt);
        tipTxtList.add(R.drawable.tip_more_txt);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipwindow(FrameActivity.this, R.id.frame_layout_rl, 0, tipIconList, tipTxtList);
            }
        }, 2000);

    }

    /**
     * True while the tip overlay is up; onBackPressed returns early on it, and MyClick clears it
     * on the last step.
     */
    boolean isHaveTip;
    View view;
    ViewParent viewParent;
    /**
     * Kept in fields because MyClick writes the same key through this editor when the last tip is
     * dismissed.
     */
    SharedPreferences.Editor editor;
    String key;

    /**
     * Runs only while the per-class "_firstLogin" flag is true: a missing key is stored as true,
     * and MyClick stores false when the tips end, so later launches return here at once. The
     * overlay is only built when the content view's parent is a FrameLayout; it stacks a
     * full-screen background, a hidden second background, then the text and icon images, each
     * using the shared MyClick.
     */
    private void tipwindow(Activity context, int contenId, int index, List<Integer> drawableID
            , List<Integer> tipTxtList) {
        SharedPreferences shared = context.getSharedPreferences(Constant.APP_FOLDER_NAME, Activity.MODE_PRIVATE);
        editor = shared.edit();
        key = context.getClass().getName() + "_firstLogin";
        if (!shared.contains(key)) {
            editor.putBoolean(key, true);
            editor.commit();
        }
        if (!shared.getBoolean(key, true)) {
            return;
        }

        view = context.getWindow().getDecorView().findViewById(contenId);
        viewParent = view.getParent();
        isHaveTip = true;
        if (viewParent instanceof FrameLayout) {
            frameLayout = (FrameLayout) viewParent;
            paramsIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsTxt = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            MyClick click = new MyClick();
            tipBg = new ImageView(context.getApplication());
            tipBg.setId(R.id.tipBg);
            tipBg.setLayoutParams(params);
            tipBg.setImageResource(R.drawable.tip_bg);
            tipBg.setScaleType(ImageView.ScaleType.FIT_XY);
            tipBg.setClickable(true);
            tipBg.setOnClickListener(click);
            frameLayout.addView(tipBg);

            tipWBg = new ImageView(context.getApplication());
            tipWBg.setId(R.id.tipBg);
            tipWBg.setImageResource(R.drawable.tip_bg);
            tipWBg.setScaleType(ImageView.ScaleType.FIT_XY);
            tipWBg.setClickable(true);
            tipWBg.setOnClickListener(click);
            tipWBg.setVisibility(View.GONE);

            frameLayout.addView(tipWBg);
            icon = new ImageView(context);
            icon.setId(R.id.personalIcon);
            icon.setOnClickListener(click);
            txt = new ImageView(context);
            icon.setLayoutParams(paramsIcon);
            icon.setImageResource(drawableID.get(0));
            txt.setOnClickListener(click);
            // The first icon sits 8 dp right of the user icon's left edge and level with its top.
            paramsIcon.setMargins(view.findViewById(R.id.frme_icon_user).getLeft() + UIHelper.dip2px(mContext, 8),
                    view.findViewById(R.id.frme_icon_user).getTop(), 0, 0);
            txt.setLayoutParams(paramsTxt);
            //图标文字放进布局
            frameLayout.addView(txt);
            frameLayout.addView(icon);
            // The text is placed 3 dp under the icon one second later, once the icon has been laid
            // out and has a real top and height.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    paramsTxt.setMargins(icon.getLeft(), icon.getTop() + icon.getHeight() + UIHelper.dip2px(mContext, 3), 0, 0);

                    txt.setImageResource(tipTxtList.get(0));
                }
            }, 1000L);


        }
    }

    /**
     * Advances the tip sequence on each tap of the icon, text or a background. While more than one
     * entry remains it drops the current head from both lists and moves the icon and text for
     * steps 1 to 3; with four entries, taps one to three show entries two to four. On the fourth
     * tap only one entry is left, so the icon, text and background are removed and the flag is
     * saved as false.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickNum++;
            int size = tipIconList.size();
            if (size > 1) {
                tipIconList.remove(0);
                tipTxtList.remove(0);
                if (1 == clickNum) {
                    // Step one moves the icon 55 dp left of the right_distanc view and 30 dp below
                    // the bus row; the text offsets are taken from the icon's current layout, that
                    // is its position before this move.
                    paramsIcon.setMargins(view.findViewById(R.id.right_distanc).getLeft()
                                    - UIHelper.dip2px(mContext, 55f),
                            view.findViewById(R.id.ll_bus).getTop() + view.findViewById(R.id.ll_bus).getHeight() + UIHelper.dip2px(mContext, 30f), 0, 0);
                    paramsTxt.setMargins(0, icon.getTop() + icon.getHeight() + UIHelper.dip2px(mContext, 10), 0, 0);
                } else if (2 == clickNum) {
                    paramsIcon.setMargins(view.findViewById(R.id.right_distanc).getLeft()
                                    - UIHelper.dip2px(mContext, 55f),
                            view.findViewById(R.id.ll_sec).getTop() + view.findViewById(R.id.ll_sec).getHeight() + UIHelper.dip2px(mContext, 30f), 0, 0);
                    paramsTxt.setMargins(0, icon.getTop() + icon.getHeight() + 30, 0, 0);
                } else if (3 == clickNum) {
                    // Step three places the icon relative to the drag handle of the panel, 80 px
                    // above its top.
                    paramsIcon.setMargins(view.findViewById(R.id.dragView).getLeft(), view.findViewById(R.id.dragView).getTop() - 80, 0, 0);
                    paramsTxt.setMargins(0, icon.getTop() - 60, 0, 0);
                }


                icon.setImageResource(tipIconList.get(0));
                txt.setImageResource(tipTxtList.get(0));
            } else {
                frameLayout.removeView(icon);
                frameLayout.removeView(txt);
                frameLayout.removeView(tipBg);
                isHaveTip = false;
                editor.putBoolean(key, false);
                editor.commit();
            }

        }
    }

    /**
     * Counts taps on the tip overlay and selects the position case in MyClick; it is never reset,
     * since the overlay is shown at most once per launch.
     */
    int clickNum = 0;

    /**
     * Returns four values: screen x, screen y, and the width and height measured with unspecified
     * specs, which give the view's preferred size rather than its laid-out size.
     */
    public int[] getLocation(View v) {
        int[] loc = new int[4];
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        loc[0] = location[0];
        loc[1] = location[1];
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        loc[2] = v.getMeasuredWidth();
        loc[3] = v.getMeasuredHeight();
        return loc;
    }

    /**
     * Reads the flag from the "share" preferences each time the screen resumes, defaulting to
     * true; when it is on, headlines are fetched again, and when it is off the flipper is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences shared = getSharedPreferences("share", Activity.MODE_PRIVATE);
        boolean isScrollNews = shared.getBoolean("isScrollNews", true);
        if (isScrollNews) {
            ServerURL.getScrollNews(new MyCommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject newsResult) {
                    // A reply whose list is missing or empty leaves the flipper as it was,
                    // including any headlines from an earlier resume.
                    final JSONObject results = newsResult.optJSONObject("results");
                    JSONArray list = null;
                    try {
                        list = results.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.length() > 0) {
                        flipper.removeAllViews();
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                JSONObject jsonObject = list.getJSONObject(i);
                                View view = LayoutInflater.from(FrameActivity.this).
                                        inflate(R.layout.custom_scroll_news, null);
                                TextView title = (TextView) view.findViewById(R.id.title);
                                // The id is captured per item so each headline opens its own
                                // detail page, with the id appended to the base URL.
                                final String id = jsonObject.getString("id");
                                title.setText(jsonObject.getString("title"));
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIHelper.
                                                toWebActivity(FrameActivity.this, "生活资讯",
                                                        ServerHost.of("http://app.transit.example/APPH5Manager/gjds/trafficInfoMsg/detail.do?id=")
                                                                + id, false);
                                    }
                                });
                                // The flipper is emptied before the headlines are added, so each
                                // return to this screen shows them once.
                                flipper.addView(view);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        flipper.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);

                }

            });
        } else if (!isScrollNews) {
            // The condition repeats the negation of the first branch, so this runs whenever the
            // flag is false.
            flipper.setVisibility(View.GONE);
        }
    }
}
