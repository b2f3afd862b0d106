/*
 * Single map screen with four modes chosen by the intent's flag: a bus line with its stops and
 * live buses, a transfer plan, a point picker, and a walking route. onCreate sets up the tile
 * layer and two marker overlays, and the mode method fills the markers and adds line overlays. The
 * marker overlays are added to the map only after those line overlays. Each source's coordinates
 * are converted to the map's Mercator space according to their datum. In line mode a broadcast
 * receiver refreshes the buses until onDestroy; in picker mode the map centre is broadcast back as
 * the chosen place.
 */
package com.belmedor.transportsystems.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.ItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.LineOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.BusState;
import com.belmedor.transportsystems.bean.LineStationInfo;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图展示. flag 0: 公交线路的站点和车辆(BusWaitActivity); 3: 换乘方案(TransferSolutionDetailActivity);
 * 4: 地图选点(TransferChooseActivity); 5: 步行路线(TrafficTransferUtil).
 * 公交数据是 WGS-84, 换乘/步行数据是 GCJ-02 经纬度(换乘各段的起止点已是底图墨卡托); 底图是 GCJ-02 的墨卡托,
 * 所以 WGS-84 先转 GCJ-02 再投影.
 */
public class MapDisplayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are values of the "flag" extra; any other value falls to default and shows only the
     * empty map.
     */
    private static final int FLAG_LINE = 0;
    private static final int FLAG_TRANSFER = 3;
    private static final int FLAG_CHOOSE = 4;
    private static final int FLAG_WALK = 5;

    private MapView mapView;
    /** 站点, 换乘的上下车点 */
    private DefaultItemizedOverlay stationOverlay;
    /** 线路上的车辆(flag 0), 随 busstateupdateBroadcast 刷新 */
    private DefaultItemizedOverlay busOverlay;
    /**
     * Stop names by 0-based index, read in showLine and also used for bus snippets; stationName
     * guards out-of-range indices.
     */
    private ArrayList<String> stationNames;
    /**
     * Set only in line mode, hence the null check in onDestroy.
     */
    private BroadcastReceiver busReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_display);
        mapView = (MapView) findViewById(R.id.mapview);
        LayerView layer = new LayerView(this);
        layer.setURL(ServerURL.url_map);
        mapView.addLayer(layer);
        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);

        stationOverlay = new DefaultItemizedOverlay(getAppDrawable(R.drawable.map_mark_normal));
        busOverlay = new DefaultItemizedOverlay(getAppDrawable(R.drawable.bus_nor));
        // a tapped stop or bus shows its text
        ItemizedOverlay.OnClickListener showSnippet = new ItemizedOverlay.OnClickListener() {
            @Override
            public void onClicked(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
                if (StringUtils.isNotBlank(overlayItem.getSnippet())) {
                    ToastUtils.showShort(overlayItem.getSnippet());
                }
            }
        };
        stationOverlay.setOnClickListener(showSnippet);
        busOverlay.setOnClickListener(showSnippet);

        Intent intent = getIntent();
        // A missing flag falls back to line mode.
        int flag = intent.getIntExtra("flag", FLAG_LINE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        boolean choose = flag == FLAG_CHOOSE;
        // The centre cross, tip and OK button are shown only in picker mode; the button's listener
        // is set in every mode, but the button is hidden outside picker mode.
        findViewById(R.id.img_center).setVisibility(choose ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_tip).setVisibility(choose ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_ok).setVisibility(choose ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        switch (flag) {
            case FLAG_LINE:
                toolbar.setTitle(intent.getStringExtra("line"));
                showLine(intent);
                break;
            case FLAG_TRANSFER:
                toolbar.setTitle("换乘方案");
                showTransfer(intent);
                break;
            case FLAG_CHOOSE:
                toolbar.setTitle("地图选点");
                // The picker starts at the device's current position, already GCJ-02, so it is
                // only projected, then shown at zoom 16.
                Point2D me = myPosition();
                showCenter(Util.lonLat2Mercator(me.x, me.y), 16);
                break;
            case FLAG_WALK:
                toolbar.setTitle("步行路线");
                showWalking(intent);
                break;
            default:
                break;
        }
        // Added after the mode method's line overlays.
        mapView.getOverlays().add(stationOverlay);
        mapView.getOverlays().add(busOverlay);
        ToolBarUtil.setBackBar(toolbar, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busReceiver != null) {
            unregisterReceiver(busReceiver);
        }
        if (mapView != null) {
            mapView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            choosePoint();
        }
    }

    /** 线路: 路由, 站点(当前站高亮), 车辆 */
    private void showLine(Intent intent) {
        ArrayList<LonLatInfo> route = intent.getParcelableArrayListExtra("latlon");
        ArrayList<LonLatInfo> stationPoints = intent.getParcelableArrayListExtra("latlon_station");
        stationNames = intent.getStringArrayListExtra("station");
        // currentstationnum is the 1-based label of the chosen stop, as in BusWaitActivity
        int current = intent.getIntExtra("currentstationnum", 0) - 1;
        List<Point2D> line = new ArrayList<Point2D>();
        if (route != null) {
            for (LonLatInfo info : route) {
                line.add(wgsToMap(info.getLng(), info.getLat()));
            }
        }
        addLine(line, getAppColor(R.color.action_bar_bg), false);
        // The default centre is the middle route point, and a matching current stop overrides it
        // below; with neither, only the zoom is set.
        Point2D center = line.isEmpty() ? null : line.get(line.size() / 2);
        if (stationPoints != null) {
            for (int i = 0; i < stationPoints.size(); i++) {
                Point2D p = wgsToMap(stationPoints.get(i).getLng(), stationPoints.get(i).getLat());
                // The title is the bare name and the snippet is the 1-based number plus the name,
                // e.g. "3.Name" for index 2.
                OverlayItem item = new OverlayItem(p, stationName(i), (i + 1) + "." + stationName(i));
                if (i == current) {
                    item.setMarker(getAppDrawable(R.drawable.map_mark_focuse));
                    center = p;
                }
                stationOverlay.addItem(item);
            }
        }
        // The first bus list comes with the intent; later lists arrive by broadcast under the same
        // extra key.
        showBuses(intent.getStringExtra("busstatelist"));
        showCenter(center, 14);

        // Registered after the first drawing and kept until onDestroy, so updates are applied
        // while the activity exists, even when it is not in front.
        busReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showBuses(intent.getStringExtra("busstatelist"));
            }
        };
        IntentFilter filter = new IntentFilter(Constant.busstateupdateBroadcast);
        // from Android 14 an app's own broadcasts need the receiver to say it is not exported
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(busReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(busReceiver, filter);
        }
    }

    private String stationName(int index) {
        // No names or an out-of-range index give "", so a bus snippet still builds for an odd
        // labelNo.
        return stationNames != null && index >= 0 && index < stationNames.size() ? stationNames.get(index) : "";
    }

    /** 车辆: labelNo 是车辆所在站的序号(从1开始), 未到站时驶向下一站 */
    private void showBuses(String json) {
        // Cleared first, so each list replaces all buses. Null or unparsable JSON leaves the
        // overlay empty.
        busOverlay.clear();
        List<BusState> buses = null;
        try {
            buses = new Gson().fromJson(json, new TypeToken<List<BusState>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (buses != null) {
            for (BusState bus : buses) {
                try {
                    Point2D p = wgsToMap(Double.parseDouble(bus.getLng()), Double.parseDouble(bus.getLat()));
                    // labelNo is 1-based. A bus standing at stop 3 names index 2; a bus still
                    // moving names index 3, which is the next stop after stop 3.
                    String snippet = bus.getOnStation() == 1 ? "已到达" + stationName(bus.getLabelNo() - 1)
                            : "距" + stationName(bus.getLabelNo()) + bus.getAway() + "米";
                    OverlayItem item = new OverlayItem(p, bus.getBusNo() + "", snippet);
                    if (bus.getOnStation() == 1) {
                        item.setMarker(getAppDrawable(R.drawable.bus_jinzhan));
                    }
                    busOverlay.addItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Redraws at once so removed and new markers show without waiting for another map change.
        mapView.invalidate();
    }

    /** 换乘方案: 每段路线(步行虚线), 起终点, 上下车站和途经站 */
    private void showTransfer(Intent intent) {
        @SuppressWarnings("unchecked")
        ArrayList<SinglePath> paths = (ArrayList<SinglePath>) intent.getSerializableExtra("paths");
        ArrayList<LineStationInfo> passStations = intent.getParcelableArrayListExtra("passStations");
        Point2D center = null;
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                SinglePath path = paths.get(i);
                List<Point2D> line = new ArrayList<Point2D>();
                if (path.points != null) {
                    for (Point2D p : path.points) {
                        // Leg points are already GCJ-02 lon/lat, so they are only projected, not
                        // passed through wgsToMap.
                        line.add(Util.lonLat2Mercator(p.x, p.y));
                    }
                }
                // isWalk is a Boolean object; null counts as a ride.
                boolean walk = path.isWalk != null && path.isWalk;
                // Walking legs are drawn dashed in green, rides solid in the bar colour.
                addLine(line, getAppColor(walk ? R.color.green_text_color : R.color.action_bar_bg), walk);
                if (!walk) {
                    // Only ride legs mark their boarding and alighting stops; these points are
                    // already map Mercator and go to addStop unchanged.
                    addStop(path.startPoint, path.startStopName, R.drawable.map_mark_focuse);
                    addStop(path.endPoint, path.endStopName, R.drawable.map_mark_focuse);
                }
                // The map centres on the first point of the first leg that has points.
                if (center == null && !line.isEmpty()) {
                    center = line.get(0);
                }
            }
            if (!paths.isEmpty()) {
                // Start and end markers use the first leg's start and the last leg's end, which
                // for a ride may sit at the same spot as that leg's stop marker.
                addStop(paths.get(0).startPoint, "起点", R.drawable.fromto_bus_detail_start_icon);
                addStop(paths.get(paths.size() - 1).endPoint, "终点", R.drawable.fromto_bus_detail_end_icon);
            }
        }
        if (passStations != null) {
            for (LineStationInfo station : passStations) {
                // Pass-through stops are WGS-84, so unlike the leg points they go through
                // wgsToMap.
                stationOverlay.addItem(new OverlayItem(wgsToMap(station.getLng(), station.getLat()),
                        station.getStationName(), station.getStationName()));
            }
        }
        showCenter(center, 14);
    }

    /** 底图墨卡托的点, 空点或(0,0)不画 */
    private void addStop(Point2D point, String name, int icon) {
        // A point at (0,0) is treated the same as a missing one.
        if (point == null || (point.x == 0 && point.y == 0)) {
            return;
        }
        OverlayItem item = new OverlayItem(point, name, name);
        item.setMarker(getAppDrawable(icon));
        stationOverlay.addItem(item);
    }

    /** 步行路线: walkingStartPoint 为起点, walkingLinePoints 为路线(GCJ-02 经纬度) */
    private void showWalking(Intent intent) {
        Point2D start = (Point2D) intent.getSerializableExtra("walkingStartPoint");
        @SuppressWarnings("unchecked")
        ArrayList<ArrayList<Point2D>> paths = (ArrayList<ArrayList<Point2D>>) intent.getSerializableExtra("walkingLinePoints");
        Point2D end = null;
        if (paths != null) {
            for (ArrayList<Point2D> path : paths) {
                List<Point2D> line = new ArrayList<Point2D>();
                for (Point2D p : path) {
                    line.add(Util.lonLat2Mercator(p.x, p.y));
                    // end ends up as the last lon/lat point of the last non-empty path and is
                    // projected only when its marker is placed.
                    end = p;
                }
                addLine(line, getAppColor(R.color.green_text_color), true);
            }
        }
        // No paths, or only empty ones, leave end null and show the notice; the start is still
        // marked if it was given.
        if (paths == null || end == null) {
            ToastUtils.showShort("未查询到步行路线");
        }
        addStop(start == null ? null : Util.lonLat2Mercator(start.x, start.y), "起点", R.drawable.fromto_bus_detail_start_icon);
        addStop(end == null ? null : Util.lonLat2Mercator(end.x, end.y), "终点", R.drawable.fromto_bus_detail_end_icon);
        // The centre prefers the start and falls back to the end; with neither, only the zoom
        // changes.
        Point2D center = start != null ? start : end;
        showCenter(center == null ? null : Util.lonLat2Mercator(center.x, center.y), 16);
    }

    /** 地图选点: 十字所在的地图中心作为起点/终点, 像 TransferChooseActivity.exit 一样广播回去 */
    private void choosePoint() {
        Point2D center = mapView.getCenter();
        // The map centre is turned back into lon/lat, and lng and lat are stored as strings.
        Point2D lonLat = Util.Mercator2lonLat(center.x, center.y);
        TrafficInfo trafficInfo = new TrafficInfo();
        trafficInfo.setName("地图选点");
        trafficInfo.setLng(lonLat.x + "");
        trafficInfo.setLat(lonLat.y + "");
        Intent intent = new Intent(Constant.updateBroadcast);
        // fragmenttag and startorend are passed through unchanged from the intent that opened this
        // screen; startorend defaults to 0.
        intent.putExtra("fragmenttag", getIntent().getStringExtra("fragmenttag"));
        intent.putExtra("startorend", getIntent().getIntExtra("startorend", 0));
        intent.putExtra("name", trafficInfo);
        sendBroadcast(intent);
        // the choice is made: the chooser page closes too
        AppContext.finishActivity(TransferChooseActivity.class);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 100);
    }

    private void addLine(List<Point2D> points, int color, boolean dashed) {
        // Fewer than two points cannot form a line, so an empty or single-point route draws
        // nothing.
        if (points.size() < 2) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // A 6dp stroke, e.g. 12 px at density 2.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(color);
        if (dashed) {
            // Dashes of 20 px with 10 px gaps, in raw pixels not scaled by density.
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        }
        LineOverlay lineOverlay = new LineOverlay(paint);
        lineOverlay.setData(points);
        mapView.getOverlays().add(lineOverlay);
    }

    /** 当前位置(GCJ-02 经纬度) */
    private Point2D myPosition() {
        // The stored position is converted by baiduChangeGPS, and the result is then shifted from
        // WGS-84 to GCJ-02.
        LonLatInfo info = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
        return WGSTOGCJ02.transformaspoint2(info.getLng(), info.getLat());
    }

    /** WGS-84 经纬度 -> 底图墨卡托 */
    private static Point2D wgsToMap(double lng, double lat) {
        // Two steps: a datum shift from WGS-84 to GCJ-02, then projection to the map's Mercator.
        // Data that is already GCJ-02 must skip the first step.
        Point2D gcj = WGSTOGCJ02.transformaspoint2(lng, lat);
        return Util.lonLat2Mercator(gcj.x, gcj.y);
    }

    private void showCenter(Point2D center, int zoom) {
        // The zoom is set even without a centre, so a mode with no points still gets its zoom
        // level.
        mapView.getController().setZoom(zoom);
        if (center != null) {
            mapView.getController().setCenter(center);
        }
        mapView.invalidate();
    }
}
