/*
 * Shows one place on a tiled map and offers two actions: planning a transfer route to it, and
 * turn-by-turn navigation. onCreate reads the PoiInfo from the intent and decides from the size of
 * its coordinates whether point2d holds Mercator metres or GCJ-02 degrees. It keeps the GCJ-02
 * longitude and latitude in lonLat and the decision in mercator, then projects lonLat back to
 * Mercator to place the marker and centre the map. onClick reads both fields, so it depends on
 * onCreate having set them.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;

/**
 * 地点详情地图: 标出 poiinfo 所指的地点, 可以去这里(换乘)或导航.
 * point2d 有两种: 地点数据和场馆给的是墨卡托(米), 周边地点查询给的是 GCJ-02 经纬度(度).
 */
public class PoiMapSearchActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private PoiInfo poiInfo;
    /** 地点的 GCJ-02 经纬度 */
    private Point2D lonLat;
    /**
     * True when poiInfo.point2d holds Mercator metres; set once in onCreate so that the navigation
     * branch of onClick reads the point the same way the map did.
     */
    private boolean mercator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_map_search);
        poiInfo = (PoiInfo) getIntent().getSerializableExtra("poiinfo");
        // Without an "icon" extra the marker uses map_mark_focuse.
        int icon = getIntent().getIntExtra("icon", R.drawable.map_mark_focuse);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(poiInfo.name);
        ToolBarUtil.setBackBar(toolbar, this);
        ((TextView) findViewById(R.id.tv_name)).setText(poiInfo.name);
        ((TextView) findViewById(R.id.tv_address)).setText(poiInfo.address);
        findViewById(R.id.btn_go).setOnClickListener(this);
        findViewById(R.id.btn_navi).setOnClickListener(this);

        // 墨卡托坐标远大于经纬度的取值范围
        Point2D p = poiInfo.point2d;
        // For example, x = 12,600,000 is far beyond 180, so the point counts as Mercator; (113.6,
        // 34.7) stays within both limits and is taken as degrees. A value exactly at 180 or 90
        // still counts as degrees.
        mercator = Math.abs(p.x) > 180 || Math.abs(p.y) > 90;
        if (mercator) {
            // 同 TrafficInfo.setData: 墨卡托 -> 经纬度 -> GCJ-02
            Point2D wgs = Util.Mercator2lonLat(p.x, p.y);
            lonLat = WGSTOGCJ02.transformaspoint2(wgs.x, wgs.y);
        } else {
            // No conversion is needed here, and lonLat refers to the same Point2D object as
            // poiInfo.point2d.
            lonLat = p;
        }
        // 底图是 GCJ-02 的墨卡托, 同 AroundStationMapActivity 的定位点
        Point2D mapPoint = Util.lonLat2Mercator(lonLat.x, lonLat.y);

        mapView = (MapView) findViewById(R.id.mapview);
        LayerView layer = new LayerView(this);
        layer.setURL(ServerURL.url_map);
        mapView.addLayer(layer);
        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);
        DefaultItemizedOverlay overlay = new DefaultItemizedOverlay(getAppDrawable(icon));
        // The single marker carries the place's name and address.
        overlay.addItem(new OverlayItem(mapPoint, poiInfo.name, poiInfo.address));
        mapView.getOverlays().add(overlay);
        // The map opens at zoom level 16 with the marker in the middle.
        mapView.getController().setZoom(16);
        mapView.getController().setCenter(mapPoint);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is only assigned partway through onCreate, so this check covers a destroy that
        // follows an onCreate which stopped before that point.
        if (mapView != null) {
            mapView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                TrafficInfo end = new TrafficInfo();
                end.setName(poiInfo.name);
                // The destination gets GCJ-02 degrees, never Mercator, turned into strings by
                // concatenation; for example, 113.62 becomes "113.62".
                end.setLng(lonLat.x + "");
                end.setLat(lonLat.y + "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("endInfo", end);
                // The TrafficInfo travels under the "endInfo" key to the transfer page.
                UIHelper.showSimpleBack(this, SimpleBackPage.TRANSFER, bundle);
                break;
            case R.id.btn_navi:
                // 同 SearchActivity: 墨卡托的经纬度按 GPS 转百度; GCJ-02 的用 PoiInfo.getLatLng
                LatLng baidu;
                if (mercator) {
                    // The raw Mercator point is converted again instead of reusing lonLat, because
                    // lonLat already carries the GCJ-02 offset and GPSToBaidu takes GPS
                    // coordinates. LatLng takes latitude first, hence (wgs.y, wgs.x).
                    Point2D wgs = Util.Mercator2lonLat(poiInfo.point2d.x, poiInfo.point2d.y);
                    baidu = BaiduMapUtils.GPSToBaidu(new LatLng(wgs.y, wgs.x));
                } else {
                    baidu = poiInfo.getLatLng();
                }
                BaiduMapUtils.toNavi(this, baidu, poiInfo.name);
                break;
        }
    }
}
