/*
 * Shows bus stations on a tiled map, either those matching a name passed in the intent or those
 * around the user's position, and opens a bottom sheet with details for a chosen station. onCreate
 * builds views and overlays in getView, then initEvent picks the mode from the "tag" extra and
 * starts a station query. Each query fills the shared stationInfoList, draws it as markers through
 * addMarks and lists it through showList. Marker taps, list taps and finished map moves all work
 * from that list and from tempCenterPoint. startQuery runs a transfer search on a worker thread
 * and reports back on the UI thread.
 */
package com.belmedor.transportsystems.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.ItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.PointOverlay;
import com.torrerio.android.maps.Util;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.StationAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DataUtil;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.belmedor.transportsystems.view.BottomView;
import com.belmedor.transportsystems.view.flow.Tag;
import com.belmedor.transportsystems.view.flow.TagListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 周边站点地图
 */
public class AroundStationMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "tag" intent extra; initEvent switches on them, and selectPoi recenters the
     * map only for STATIONQUERY.
     */
    public static final int STATIONAROUND = 2;
    public static final int STATIONQUERY = 1;
    /**
     * 页面标志
     */
    private int tag;
    private MapView mapView;
    /**
     * 覆盖物
     */
    private DefaultItemizedOverlay defaultItemizedOverlay;
    /**
     * Holds at most one highlighted marker, because selectPoi clears it before adding the chosen
     * station.
     */
    private DefaultItemizedOverlay selectOverlay;
    /**
     * Marker for the user's position; it is added to the map once, in initEvent.
     */
    private PointOverlay locationOverlay = new PointOverlay();
    /**
     * Current centre in the converted coordinate frame. In around mode, moveEnd measures how far
     * the map has moved from this point and replaces it only when a new query is sent.
     */
    private Point2D tempCenterPoint;
    //加载进度条
    private ProgressDialog dialog;
    private ProgressWheel progressBar;
    private ImageView img_center;
    private SlidingUpPanelLayout mLayout;
    //站点列表
    private ArrayList<StationInfo> stationInfoList = new ArrayList<>();
    private String stationName;
    /**
     * Null until the first station detail is shown; onBackPressed sets it back to null, so the
     * next showBootmSheet builds a new sheet.
     */
    private BottomView bottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundstation_map);
        // getView has to run first, because initEvent uses the overlays, mapView, mLayout,
        // progressBar and img_center that getView creates.
        getView();
        initEvent();

        // A missing connection only shows a warning; initEvent has already started the query.
        if(!NetUtil.isNetConnected()) {
            ToastUtils.showLong(getString(R.string.common_network_error));
        }
    }

    private void initEvent() {
        findViewById(R.id.switch_locationMode_imgBtn).setOnClickListener(this);
        findViewById(R.id.zoomin_imgbtn).setOnClickListener(this);
        findViewById(R.id.zoomout_imgbtn).setOnClickListener(this);
        findViewById(R.id.rl_tip).setOnClickListener(this);
        // Each marker's snippet holds its index in stationInfoList. addMarks sets it, and the
        // query callbacks always refill stationInfoList before calling addMarks, so the index
        // matches the list.
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
            @Override
            public void onClicked(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
                selectPoi(stationInfoList.get(Integer.parseInt(overlayItem.getSnippet())));
                // The list panel is shown only when there are several stations, so it is collapsed
                // only then, leaving room for the detail sheet.
                if(stationInfoList.size() > 1) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                showBootmSheet(stationInfoList.get(Integer.parseInt(overlayItem.getSnippet())));
            }
        });

        // Adds the single tile layer from ServerURL.url_map and turns off the built-in zoom
        // controls, since onClick drives zoom from its own buttons.
        mapView.setClickable(true);
        LayerView view = new LayerView(this);
        view.setURL(ServerURL.url_map);
        view.setScales(new double[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
        mapView.addLayer(view);
        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);
        mapView.getController().setZoom(15);

        //显示当前位置
        LonLatInfo info = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
        Map<String, Double> m = WGSTOGCJ02.transform(info.getLng(), info.getLat());
        tempCenterPoint = new Point2D(m.get("lon"), m.get("lat"));

        locationOverlay.setData(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));
        locationOverlay.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_location));
        // The contains check stops the same overlay being added twice.
        if (!mapView.getOverlays().contains(locationOverlay)) {
            mapView.getOverlays().add(locationOverlay);
        }

        //延时将当前位置设为地图中心点
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs a second later, so it checks that this activity is still in front and
                // mapView still exists before moving the map.
                if(AppContext.currentActivity() == AroundStationMapActivity.this && mapView != null) {
                    mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));
                }
            }
        }, 1000);

        Intent intent = getIntent();
        // The default of 0 matches neither case, so without an extra no query runs and the toolbar
        // title is left as it is.
        tag = intent.getIntExtra("tag", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        switch (tag) {
            case STATIONQUERY:  //站点查询
                toolbar.setTitle("站点查询");
                // Name search does not use the centre pin or the spinner; it shows the cancellable
                // dialog instead.
                progressBar.setVisibility(View.GONE);
                img_center.setVisibility(View.GONE);
                stationName = intent.getStringExtra("name");
                queryStationByName(stationName);
                break;
            case STATIONAROUND:
                toolbar.setTitle("周边站点");
                //默认开始数据
                Map<String, Double> map = WGSTOGCJ02.gcj2wgs(tempCenterPoint.x, tempCenterPoint.y);
                Point2D p = new Point2D(map.get("lon"), map.get("lat"));
                // The query takes the centre after gcj2wgs turns it back, not the transformed
                // point shown on the map.
                queryNearStation(p);
                // Only around mode follows map moves, so panning re-queries here and not in name
                // search.
                mapView.addMapViewEventListener(new MapViewEventAdapter());
                break;
            default:
                break;
        }
        ToolBarUtil.setBackBar(toolbar, this);
    }


    /**先关闭底部弹出的站点详情**/
    @Override
    public void onBackPressed() {
        // With stations loaded and a sheet present, Back first closes the sheet; a second Back
        // leaves the activity.
        if(stationInfoList != null && stationInfoList.size() > 0 && bottomView != null) {
            bottomView.dismissBottomView();
            bottomView = null;
        } else {
            super.onBackPressed();
        }

    }

    private void getView() {
        img_center = (ImageView) findViewById(R.id.img_center);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar);

        // Used by name search and by startQuery. Because it is cancellable, the user can dismiss
        // it while a request is still running.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("查询中,请稍后...");
        dialog.setCancelable(true);

        defaultItemizedOverlay = new DefaultItemizedOverlay(getAppDrawable(R.drawable.map_mark_normal));
        selectOverlay = new DefaultItemizedOverlay(getAppDrawable(R.drawable.map_mark_focuse));
        mapView = (MapView) findViewById(R.id.mapview);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // The panel starts hidden and showList reveals it. The 0.5 anchor is the state that rl_tip
        // opens it to.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mLayout.setAnchorPoint(0.5f);

        // Tapping the faded area pulls the panel back to collapsed.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the map view when the activity ends.
        if (mapView != null) {
            mapView.destroy();
        }
    }

    /**
     * 选择某点显示
     */
    protected void selectPoi(final StationInfo info) {
        // Converts the station's stored lng/lat with the same transform addMarks uses, so the
        // highlight sits on top of the normal marker.
        Point2D p = WGSTOGCJ02.transformaspoint2(
                Double.parseDouble(info.getLng()),
                Double.parseDouble(info.getLat()));
        // The snippet is empty because this item belongs to selectOverlay, not to
        // defaultItemizedOverlay, whose click listener reads snippets.
        final OverlayItem overlayItem = new OverlayItem(Util.lonLat2Mercator(p.x, p.y), info.getStationName(), "");
        overlayItem.setMarker(getAppDrawable(R.drawable.map_mark_focuse));
        selectOverlay.clear();
        selectOverlay.addItem(overlayItem);
        if (!mapView.getOverlays().contains(selectOverlay)) {
            mapView.getOverlays().add(selectOverlay);
        }
        // Centring is delayed only in name search; in around mode the map stays where the user
        // moved it.
        if(tag == STATIONQUERY) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AppContext.currentActivity() == AroundStationMapActivity.this && mapView != null) {
                        mapView.getController().setCenter(overlayItem.getPoint());
                    }
                }
            }, 1000);
        }
        // Redraws the map so the new highlight shows at once.
        mapView.invalidate();
    }

    /**
     * 显示站点标记(snippet 为列表下标)
     */
    protected void addMarks(List<StationInfo> infos) {
        // Clears the old markers so each result set replaces the previous one.
        defaultItemizedOverlay.clear();
        StationInfo info;
        for (int i = 0; i < infos.size(); i++) {
            info = infos.get(i);
            Point2D p = WGSTOGCJ02.transformaspoint2(
                    Double.parseDouble(info.getLng()),
                    Double.parseDouble(info.getLat()));
            // Stores the index as a string; for example the third station gets "2", which the tap
            // listener reads back with parseInt.
            OverlayItem overlayItem = new OverlayItem(Util.lonLat2Mercator(p.x, p.y), info.getStationName(), i + "");
            overlayItem.setMarker(getAppDrawable(R.drawable.map_mark_normal));
            defaultItemizedOverlay.addItem(overlayItem);
        }
        // Adds the overlay only once; later calls just refill it.
        if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
            mapView.getOverlays().add(defaultItemizedOverlay);
        }
        mapView.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tip:
                // Tapping the tip bar opens the station panel to its 0.5 anchor.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                break;
            case R.id.switch_locationMode_imgBtn:
                // Re-reads the location in the same way as initEvent, recenters the map at once,
                // and resets tempCenterPoint, so later moveEnd distances are measured from here.
                LonLatInfo info = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
                Map<String, Double> m = WGSTOGCJ02.transform(info.getLng(), info.getLat());
                tempCenterPoint = new Point2D(m.get("lon"), m.get("lat"));
                mapView.getController().setCenter(Util.lonLat2Mercator(tempCenterPoint.x, tempCenterPoint.y));

                Map<String, Double> map = WGSTOGCJ02.gcj2wgs(tempCenterPoint.x, tempCenterPoint.y);
                Point2D p = new Point2D(map.get("lon"), map.get("lat"));
                // Runs an around query in both modes, which replaces whatever stationInfoList
                // held.
                queryNearStation(p);
                break;
            case R.id.zoomin_imgbtn:
                mapView.zoomIn();
                break;
            case R.id.zoomout_imgbtn:
                mapView.zoomOut();
                break;
        }
    }

    /**
     * 查询换乘方案
     */
    public void startQuery(final TrafficInfo start, final TrafficInfo end) {
        // Shown on the UI thread before the worker starts, and dismissed in the posted Runnable
        // whatever the outcome.
        dialog.show();
        new Thread() {
            // Written by the worker thread and read only inside the Runnable posted afterwards
            // through runOnUiThread.
            TrafficTransferUtil.SolutionsResult solutionsResult;

            @Override
            public void run() {
                // The transfer search always asks for the LESS_TIME tactic.
                TransferTactic transferTactic = TransferTactic.LESS_TIME;
                // 交通换乘查询
                solutionsResult = TrafficTransferUtil
                        .excuteTransferAnalyst(ServerURL.url_mapTraffic, transferTactic,
                                start, end);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before any check, so every early return below
                        // still clears it.
                        dialog.dismiss();
                        if(!NetUtil.isNetConnected()) {
                            Toast.makeText(mContext, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A walking suggestion is checked before the null test. It hands start and
                        // end to the walking map and skips the transfer list.
                        if (solutionsResult != null
                                && solutionsResult.suggestWalking) {
                            // 提醒用户步行结果
                            TrafficTransferUtil.openWalkingMapActivity(
                                    mContext, start, end);
                            return;
                        }
                        if (solutionsResult == null) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.no_transfer),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Rejects results with no groups, or where groupNames and pathsResults
                        // differ in size. For example 2 names with 3 path lists gives "no data".
                        if (solutionsResult == null
                                || solutionsResult.groupNames.size() < 1
                                || solutionsResult.groupNames.size() != solutionsResult.pathsResults
                                .size()) {
                            Toast.makeText(mContext, "未查询到相关数据",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 成功获取到换乘结果
                        Intent intent = new Intent(mContext,
                                TransferSolutionsListActivity.class);
                        // The whole result goes to TransferSolutionsListActivity as a Serializable
                        // extra under "result".
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result",
                                solutionsResult);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    /**
     * 开始
     */
    private void startLoadingAnimation() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 停止
     */
    private void stopAnimation() {
        progressBar.setVisibility(View.GONE);
    }

    /** 根据站点名查询站点 **/
    private void queryStationByName(String stationName) {
        // Name search matches stations loosely through getStationLikeMore and shows the dialog
        // while the request runs.
        BusURL.getStationLikeMore(stationName, new HttpUtils.ResultCallBack() {

            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                dialog.dismiss();

                try {
                    Gson gson = new Gson();
                    ArrayList<StationInfo> beans
                            = gson.fromJson(t.toString(), new TypeToken<List<StationInfo>>() {}.getType());

                    // One match goes straight to its detail sheet. Several matches fill the list
                    // panel instead, with the first one highlighted.
                    if(beans.size() == 1) {
                        stationInfoList.clear();
                        stationInfoList.addAll(beans);
                        addMarks(stationInfoList);
                        selectPoi(stationInfoList.get(0));
                        showBootmSheet(beans.get(0));
                    } else if(beans.size() > 1) {
                        stationInfoList.clear();
                        stationInfoList.addAll(beans);
                        addMarks(stationInfoList);
                        selectPoi(stationInfoList.get(0));
                        showList(stationInfoList);
                    } else {
                        ToastUtils.showShort("未查询到相关数据");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("未查询到相关数据");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure only closes the dialog; the user sees no message.
                dialog.dismiss();
            }
        });
    }
    /** 展示站点列表 **/
    private void showList(ArrayList<StationInfo> infoList) {
        // Reveals the panel only if it is hidden, so an anchored or expanded panel keeps its
        // state.
        if(mLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        TextView tv_station_tip = (TextView) findViewById(R.id.tv_station_tip);
        tv_station_tip.setText("站点列表(" + infoList.size() + ")");

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);

        // A new adapter is built on every call, over the same stationInfoList instance.
        final StationAdapter adapter = new StationAdapter(this, infoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a list row only highlights the station; unlike a marker tap, it does
                // not open the detail sheet.
                selectPoi(adapter.getItem(position));
            }
        });
    }

    /** 查询周边站点 **/
    private void queryNearStation(Point2D p) {

        // Passes x as longitude and y as latitude, with a fixed "800" argument. The spinner runs
        // instead of the dialog so the map stays usable.
        BusURL.queryNearStation(p.x, p.y, "800", new HttpUtils.ResultCallBack() {

            @Override
            public void onStart() {
                startLoadingAnimation();
            }

            @Override
            public void onSuccess(Object t) {
                stopAnimation();

                try {
                    Gson gson = new Gson();
                    // Only JsonSyntaxException is caught here, unlike the name query, so a null
                    // parse result is checked before use.
                    ArrayList<StationInfo> beans = gson.fromJson(t.toString(), new TypeToken<List<StationInfo>>(){}.getType());
                    // An empty or null result leaves the previous stations and markers in place
                    // and only shows a message.
                    if(beans != null && beans.size() > 0) {
                        stationInfoList.clear();
                        stationInfoList.addAll(beans);
                        addMarks(stationInfoList);
                        showList(stationInfoList);
                    } else {
                        ToastUtils.showShort("未查询到相关数据");
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("未查询到相关数据");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // As in name search, a failure only stops the spinner.
                stopAnimation();
            }
        });
    }

    /** 展示站点详情 **/
    private void showBootmSheet(final StationInfo elePosition) {
        // An existing sheet is reused and only its contents are rebound below, so no second sheet
        // is shown.
        if(bottomView == null) {
            bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent_bg, R.layout.item_station);
            bottomView.setAnimation(R.style.BottomToTopAnim);
            bottomView.showBottomView(false);
        }

        TextView tv_name = (TextView) bottomView.getView().findViewById(R.id.tv_name);
        LinearLayout ll_go = (LinearLayout) bottomView.getView().findViewById(R.id.ll_go);
        LinearLayout ll_navi = (LinearLayout) bottomView.getView().findViewById(R.id.ll_navi);
        LinearLayout ll_detail = (LinearLayout) bottomView.getView().findViewById(R.id.ll_detail);
        TagListView tgv_pass_station = (TagListView) bottomView.getView().findViewById(R.id.tgv_pass_station);

        List<Tag> tags = new ArrayList<>();
        if(StringUtils.isNotBlank(elePosition.getPassLine())) {
            // passLine is a comma-separated list of line names; Arrays.asList gives a fixed-size
            // list that can still be sorted in place.
            List<String> przList = Arrays.asList(elePosition.getPassLine().split(","));

            // The sort is plain string order, not numeric. For example "12,3路,5" sorts to 12, 3路,
            // 5.
            Collections.sort(przList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {

                    return lhs.compareTo(rhs);
                }
            });

            for (int i = 0; i < przList.size(); i++) {
                // Adds "路" only to names that lack it, so the example above becomes 12路, 3路, 5路,
                // with tag ids 0, 1 and 2.
                boolean isAppend = przList.get(i).endsWith("路") ? false : true;
                Tag tag = new Tag(i, przList.get(i) + (isAppend ? "路" : ""));

                tags.add(tag);
            }
        }

        // A blank passLine produces no tags, so the tag view is hidden rather than left empty.
        if(tags.isEmpty()) {
            tgv_pass_station.setVisibility(View.GONE);
        } else {
            tgv_pass_station.setVisibility(View.VISIBLE);
            tgv_pass_station.setTags(tags);
        }

        tv_name.setText(elePosition.getStationName());
        // Opens the transfer page with this station as the preset destination, passed as
        // "endInfo".
        ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrafficInfo end = new TrafficInfo();
                end.setName(elePosition.getStationName());
                // The destination is passed on in GCJ-02, the frame the markers are projected
                // from.
                Point2D p = WGSTOGCJ02.transformaspoint2(
                        Double.parseDouble(elePosition.getLng()),
                        Double.parseDouble(elePosition.getLat()));
                end.setLng(p.x + "");
                end.setLat(p.y + "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("endInfo", end);
                UIHelper.showSimpleBack(AroundStationMapActivity.this, SimpleBackPage.TRANSFER, bundle);
            }
        });
        // Navigation uses the station's getLatLng converted by GPSToBaidu, not the map transform
        // used for the markers.
        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduMapUtils.toNavi(AroundStationMapActivity.this,
                        BaiduMapUtils.GPSToBaidu(elePosition.getLatLng()),
                        elePosition.getStationName());
            }
        });
        // Opens the station's line list, looked up by station name only.
        ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StationLineListActivity.class);
                intent.putExtra("name", elePosition.getStationName());
                startActivity(intent);
            }
        });
    }

    /**
     * Only moveEnd acts; mapLoaded just logs and the other callbacks do nothing.
     */
    class MapViewEventAdapter implements MapView.MapViewEventListener {

        @Override
        public void touch(MapView view) {
        }

        @Override
        public void mapLoaded(MapView view) {
            System.out.println("地图加载完成");
        }

        @Override
        public void zoomStart(MapView view) {
        }


        @Override
        public void zoomEnd(MapView view) {
        }

        @Override
        public void moveStart(MapView view) {
        }

        @Override
        public void move(MapView view) {
        }

        @Override
        public void longTouch(MapView view) {
        }

        /**地图移动结束**/
        @Override
        public void moveEnd(MapView mapView) {

            // The parameter shadows the field; the centre comes back in Mercator form and is
            // turned into lon/lat to compare with tempCenterPoint.
            Point2D p = mapView.getCenter();
            Point2D pc = Util.Mercator2lonLat(p.x, p.y);

            // Both points are in the same converted frame, which keeps the distance consistent
            // with how tempCenterPoint was set.
            double distance = DataUtil.getDistance(tempCenterPoint.x, tempCenterPoint.y, pc.x, pc.y);
            System.out.println(tempCenterPoint.y + "," + tempCenterPoint.x + "----" + pc.y + "," + pc.x + "移动距离:" + distance);
            // Small moves do not reset tempCenterPoint, so several short pans add up. A new query
            // runs once the total distance from the last query centre passes 500.
            if(distance > 500) {
                tempCenterPoint = new Point2D(pc.x, pc.y);
                Map<String, Double> map = WGSTOGCJ02.gcj2wgs(tempCenterPoint.x, tempCenterPoint.y);
                Point2D p2 = new Point2D(map.get("lon"), map.get("lat"));
                queryNearStation(p2);
            }
        }
    }
}
