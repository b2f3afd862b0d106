/*
 * Shows one rail transit station on a Baidu map and lists its entrances in a sliding-up panel.
 * onCreate reads the line number, station id and name, coordinates, two direction times and the
 * two terminal names from the launching Intent. initView centres a zoom-19 map on the station with
 * a marker and fills the toolbars and direction labels. getSwStationEntrance then posts lineNo and
 * stationId and turns the JSON reply into RailTransitExistMapInfo rows for the list adapter, while
 * a MultiStateView shows loading, content or error. Button events recentre or zoom the map, and
 * onMapLoaded moves the scale control next to the location button.
 */
package com.belmedor.transportsystems.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.RailTransitExistMapListviewAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.RailTransitExistMapInfo;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RailTransitExistMapActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {

    /**
     * Becomes the support action bar titled "应用", while the separate toolbar below carries the
     * station name and back navigation.
     */
    @ViewInject(R.id.main_toolbar)
    private Toolbar appToolbar;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    @ViewInject(R.id.switch_locationMode_imgBtn)
    private ImageButton locationBtn;
    @ViewInject(R.id.zoomin_imgbtn)
    private ImageButton zoomin;
    @ViewInject(R.id.zoomout_imgbtn)
    private ImageButton zoomout;

    @ViewInject(R.id.rl_tip)
    private RelativeLayout txtTip;
    @ViewInject(R.id.sliding_layout)
    private SlidingUpPanelLayout mLayout;


    @ViewInject(R.id.online_totiyu)
    private TextView tiyu;
    @ViewInject(R.id.online_totiyu_txt)
    private TextView totiyu_txt;
    @ViewInject(R.id.online_toxiliuhu)
    private TextView xiliuhu;
    @ViewInject(R.id.online_toxiliuhu_txt)
    private TextView toxiliuhu_txt;
    @ViewInject(R.id.exist_map_list)
    private ListView list;
    @ViewInject(R.id.exitmap_StateView)
    private MultiStateView exitmap_StateView;

    private RailTransitExistMapListviewAdapter adapter;
    /**
     * The same list object is handed to the adapter on first success, so rows added here are what
     * the ListView shows.
     */
    private List<RailTransitExistMapInfo> infoList = new ArrayList<>();
    private String lineNo;
    private String stationId;
    private Double lat;
    private Double lng;
    private String start2endTime;
    private String end2startTime;
    private String stationName;
    private String startStation;
    private String endStation;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs the activity lifecycle forwarded to it; each of these three overrides
        // calls the matching MapView method after super.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail_transit_exist_map);
        // Must run before initView: the @ViewInject fields are null until injection, and the
        // @Event onClick handler is bound here too.
        x.view().inject(this);
        lineNo = getIntent().getStringExtra("lineNo");
        stationId = getIntent().getStringExtra("stationId");
        stationName = getIntent().getStringExtra("stationName");
        // A missing extra falls back to 0, so the map and marker would sit at latitude 0,
        // longitude 0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        start2endTime = getIntent().getStringExtra("start2endTime");
        end2startTime = getIntent().getStringExtra("end2startTime");
        startStation = getIntent().getStringExtra("startStation");
        endStation = getIntent().getStringExtra("endStation");
        initView();
        // Runs after the extras are read because the request also sends the lineNo field set
        // above.
        getSwStationEntrance(stationId);
    }

    private void initView() {
        toolbar.setTitle(stationName);
        ToolBarUtil.setBackBar(toolbar, this);
        tiyu.setText(start2endTime);
        xiliuhu.setText(end2startTime);
        totiyu_txt.setText("开往" + startStation + "方向");
        toxiliuhu_txt.setText("开往" + endStation + "方向");
        appToolbar.setTitle("应用");
        setSupportActionBar(appToolbar);

        // The panel opens collapsed, and tapping the faded area over the map collapses it again;
        // only the tip view opens it, to ANCHORED.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mBaiduMap = mMapView.getMap();

        // Registered before the first status change so onMapLoaded fires once the map has loaded.
        mBaiduMap.setOnMapLoadedCallback(this);
        LatLng latlng = new LatLng(lat, lng);
        // Zoom 19 is the same level the location button returns to.
        MapStatus ms = new MapStatus.Builder().target(latlng).zoom(19).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.map_mark_focuse);
        MarkerOptions options = new MarkerOptions().position(latlng).icon(bitmapDescriptor);
        mBaiduMap.addOverlay(options);
        // Tapping the error or empty view re-sends the entrance request through layoutClick.
        exitmap_StateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        exitmap_StateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

    }

    private void getSwStationEntrance(String stationId) {
        // Loading is shown before the POST; only the success, JSON-error and network-error paths
        // change it afterwards.
        exitmap_StateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestParams params = new RequestParams(ServerURLYDH.url_getSwStationEntrance);
        params.addBodyParameter("lineNo", lineNo);
        params.addBodyParameter("stationId", stationId);
        HttpUtilsYDH.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("success".equals(status)){
                        JSONArray jsonArray = jsonObject.getJSONObject("results").getJSONArray("stationEntranceInfo");
                        // An empty entrance array yields a single placeholder row with a blank
                        // mark and "暂无数据" as description, so the list never renders with no rows.
                        if(jsonArray.length()<=0){
                            RailTransitExistMapInfo info2 = new RailTransitExistMapInfo();
                            info2.setEntranceMark("");
                            info2.setDescription("暂无数据");
                            infoList.add(info2);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RailTransitExistMapInfo info = new RailTransitExistMapInfo();
                            JSONObject data = jsonArray.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which jumps to
                            // the catch and shows ERROR, even if earlier rows were already added.
                            info.setEntranceMark(data.getString("entranceMark"));
                            info.setEntranceMarkLat(data.getString("lat"));
                            info.setEntranceMarkLng(data.getString("lng"));
                            info.setDescription(data.getString("description"));
                            if(data.has("busLines")){
                                // busLines is a semicolon-separated string, e.g. "1路;2路" becomes
                                // ["1路", "2路"]; Arrays.asList gives a fixed-size list, so later
                                // add or remove calls on it would throw.
                                List<String> list = Arrays.asList(data.getString("busLines").split(";"));
                                info.setBusLines(list);
                            }else{
                                List<String> list = Arrays.asList("暂无数据");
                                info.setBusLines(list);
                            }

                            infoList.add(info);
                        }
                        // The adapter is created on the first successful reply and later replies
                        // refresh it through dataSetChanged.
                        if (adapter==null){
                            adapter=new RailTransitExistMapListviewAdapter(mContext,infoList);
                            list.setAdapter(adapter);
                        }else
                        {
                            adapter.dataSetChanged(infoList);
                        }

                    }

                    // Reached for every reply that parses, including a non-success status, which
                    // leaves the list as it was.
                    exitmap_StateView.setViewState(MultiStateView.ViewState.CONTENT);
                } catch (JSONException e) {
                    e.printStackTrace();
                    exitmap_StateView.setViewState(MultiStateView.ViewState.ERROR);
                }finally {
                    // Runs after both the parsed and the JSON-error path, reporting
                    // "searchMetroTask" through ServerURL.addIntegralLog with an empty callback.
                    ServerURL.addIntegralLog("searchMetroTask", new MyCommonCallback<JSONObject>() {});
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show the error view, whose click handler retries.
                exitmap_StateView.setViewState(MultiStateView.ViewState.ERROR);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only logs the stack trace; the view state is not changed.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Retries with the stationId field read in onCreate.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getSwStationEntrance(stationId);
        }
    };

    @Event(value = {R.id.rl_tip, R.id.zoomin_imgbtn, R.id.zoomout_imgbtn, R.id.switch_locationMode_imgBtn})
    private void onClick(View v) {
        MapStatusUpdate msu = null;
        switch (v.getId()) {
            case R.id.switch_locationMode_imgBtn:
                LatLng latlng = new LatLng(lat, lng);
                msu = MapStatusUpdateFactory.newLatLngZoom(latlng, 19.0f);
                mBaiduMap.setMapStatus(msu);
                break;
            case R.id.zoomin_imgbtn:
                // Zoom steps by one level only while below the limit, e.g. at 18.5 with a maximum
                // of 21 it animates to 19.5.
                if (mBaiduMap.getMapStatus().zoom < mBaiduMap.getMaxZoomLevel()) {
                    msu = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1);
                    mBaiduMap.animateMapStatus(msu);
                }
                break;
            case R.id.zoomout_imgbtn:
                if (mBaiduMap.getMapStatus().zoom > mBaiduMap.getMinZoomLevel()) {
                    msu = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1);
                    mBaiduMap.animateMapStatus(msu);
                }
                break;
            case R.id.rl_tip:
                // ANCHORED opens the entrance panel part way instead of fully.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                break;
        }
    }

    /**
     * Called once the map has loaded, by which time the location button is laid out, so its
     * position and size used below are real values.
     */
    @Override
    public void onMapLoaded() {
        //调整比例尺显示位置
        int tempX = locationBtn.getLeft() + locationBtn.getWidth() + 10;
        // Subtracting the scale control's height lines its bottom edge up with the button's
        // bottom, and tempX puts it 10 pixels to the right of the button.
        int tempY = locationBtn.getBottom() - mMapView.getScaleControlViewHeight();
        mMapView.setScaleControlPosition(new Point(tempX, tempY));
        //显示比例尺，并移除地图中索引为1的子视图
        mMapView.showScaleControl(true);
        mMapView.removeViewAt(1);

    }
}
