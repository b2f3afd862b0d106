/*
 * Shows one rail line's stations on a map and lets the user pick start and end stations.
 * queryStationLoc posts the line number, then parses the reply into up and down station lists,
 * draws markers for the up stations, moves the camera and stores the line in the local database.
 * Those lists and the last clicked marker are shared fields. Marker clicks, popup buttons and
 * search results read them. getinfo must run before currinfo is read, since it is the only method
 * that sets currinfo, and a miss leaves it null. changLine switches lines by repeating the same
 * query.
 */
package com.belmedor.transportsystems.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.RailTransitExistMapActivity;
import com.belmedor.transportsystems.activity.RailTransitSearchStationActivity;
import com.belmedor.transportsystems.base.BaseFragment;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.RailTransitAllLineStationInfo;
import com.belmedor.transportsystems.bean.RailTransitInfo;
import com.belmedor.transportsystems.utils.ChinesePy;
import com.belmedor.transportsystems.utils.ImageUtils;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**轨道交通地图
 *
 */
public class RailTransitLineMapFragment extends BaseFragment implements View.OnClickListener,BaiduMap.OnMapLoadedCallback {
    private View mBaseView;
    /**
     * Host activity, captured in onCreateView. Views, intents and resources built later all depend
     * on it, so it is null before the view exists.
     */
    private Context mcontext;
    @ViewInject(R.id.switch_locationMode_imgBtn)
    private ImageButton locationBtn;
    @ViewInject(R.id.zoomin_imgbtn)
    private  ImageButton zoomin;
    @ViewInject(R.id.zoomout_imgbtn)
    private  ImageButton zoomout;
    @ViewInject(R.id.rail_transit_input_start)
    private TextView start;
    @ViewInject(R.id.rail_transit_input_end)
    private TextView end;
    @ViewInject(R.id.rail_transit_exchange_piont)
    private ImageButton exchangePiont;
   @ViewInject(R.id.linamap_StateView)
    private MultiStateView linamap_StateView;
    @ViewInject(R.id.rail_transit_mapview)
    private MapView mMapView;
    /**
     * Taken from mMapView in initView. All marker, camera and zoom calls go through it.
     */
    private BaiduMap mBaiduMap;
    private  InfoWindow mInfoWindow;
    /**
     * Icon marker of the last station clicked. It keeps the focus icon until another marker is
     * clicked or onResume restores the normal icon.
     */
    private Marker currMarker;
    /**
     * Scratch builders, overwritten for each station inside initOverlay's loop. Only the values
     * from the most recent station remain afterwards.
     */
    MarkerOptions iconMarkerOptions;
    MarkerOptions textMarkerOptions;
    private int overlayFlag;
    /**
     * Line metadata and both direction lists from the last successful query. After parsing, its
     * lists are the same instances as upList and downList.
     */
    private RailTransitAllLineStationInfo allLineStationInfo = new RailTransitAllLineStationInfo();
    /**
     * Cleared and refilled on each successful query. It is the only list drawn on the map and the
     * only one getinfo searches.
     */
    private List<RailTransitInfo> upList = new ArrayList<RailTransitInfo>();
    /**
     * Down-direction stations. They are not drawn, and are used only to look up the reverse pass
     * time by stationId.
     */
    private List<RailTransitInfo> downList = new ArrayList<RailTransitInfo>();
    /**
     * Written only by getinfo, which returns the same value. Callers check that return for null
     * before reading this field.
     */
    private RailTransitInfo currinfo;
    /**
     * Starts as an empty object rather than null, so swapping start and end works before either
     * has been chosen.
     */
    private RailTransitInfo startStaionInfo = new RailTransitInfo();
    private RailTransitInfo endStaionInfo = new RailTransitInfo();
    private RailTransitInfo currinfoToDownInfo;
    /**
     * Defaults to line "1". It picks the label orientation in initButton and the anchor in
     * initOverlay, and it is sent with every request.
     */
    private String changLineNo = "1";
    /**
     * Inflated in initPopoView. Its three buttons route into the setStart, setEnd and exitMap
     * cases of onClick.
     */
    View popoView;
    Marker markeTxt;
    /**
     * Maps each station icon marker to its station as markers are added.
     */
    private Map<Marker,RailTransitInfo> markerMap = new HashMap<Marker,RailTransitInfo>();
    /**
     * Label markers of the current line. The click listener compares against this list so that
     * taps on labels are passed through.
     */
    private List<Marker> markeTxtList = new ArrayList<Marker>();
    Marker markerFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mcontext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_rail_transit_line_map, null);
        // Must run before initView, because initView dereferences the injected views.
        x.view().inject(this, mBaseView);
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs each fragment lifecycle callback forwarded to it. onPause and
        // onDestroy do the same below.
        mMapView.onResume();
        // Clears the highlight left by a click, for example after returning from the detail
        // activity. currMarker still points to that marker.
        if(currMarker!=null){
            currMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_normal));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
    @Override
    protected void initView(View view) {
        // Tapping the error or empty state view repeats the query for the current line.
        linamap_StateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        linamap_StateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

        start.setOnClickListener(this);
        end.setOnClickListener(this);
        exchangePiont.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        zoomin.setOnClickListener(this);
        zoomout.setOnClickListener(this);
        //获取地图控制器
        mBaiduMap = mMapView.getMap();
        // onMapLoaded places the scale control relative to locationBtn. By then the button has
        // been laid out and its bounds are known.
        mBaiduMap.setOnMapLoadedCallback(this);
        // The built-in zoom buttons stay hidden, because zoomin and zoomout handle zooming
        // instead.
        mMapView.showZoomControls(false);
        // Starting camera at zoom 14. A successful query replaces it with the camera for that
        // line.
        MapStatusUpdate mapStatusUpdate= MapStatusUpdateFactory
                .newLatLngZoom(new LatLng(Constant.gzzLat, Constant.gzzLon), 14.0f);
//设置为缩放级别
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 点击的是站名文本标记时不处理
                for(int i=0;i<markeTxtList.size();i++){
                    if(marker==markeTxtList.get(i)){
                        return   false;
                    }
                }
                // Puts the previous marker back to normal before highlighting the new one. If the
                // same marker is clicked twice, it ends up focused again.
                if(currMarker!=null){
                    currMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_normal));
                }
                //复位上次选择点
                currMarker = marker;
                marker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_mark_focuse));
                //创建InfoWindow的点击事件监听者
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        //隐藏InfoWindow
                        mBaiduMap.hideInfoWindow();
                    }
                };
                // The station is found by the marker's coordinates, not through markerMap. A click
                // on a marker with no match opens nothing.
                if(getinfo(currMarker)==null){
                    return   true;
                }else{
                    // Carries the selected station and the line's terminal names to
                    // RailTransitExistMapActivity.
                    Intent intent = new Intent();
                    intent.putExtra("lineNo", changLineNo);
                    intent.putExtra("stationId",currinfo.getStationId());
                    intent.putExtra("lat",currinfo.getLat());
                    intent.putExtra("lng",currinfo.getLng());
                    intent.putExtra("stationName",currinfo.getStationName());
                    // Joins the two pass times with a dash. For example, "06:30" and "22:30" give
                    // "06:30-22:30".
                    intent.putExtra("start2endTime",currinfo.getStartPassTime()+"-"+currinfo.getEndPassTime());
                    // Fills "end2startTime" by matching stationId in downList. If no down-direction
                    // station has that id, the extra is left out. If several match, the last one
                    // wins.
                    for(int i=0;i<downList.size();i++){
                        if(currinfo.getStationId().equals(downList.get(i).getStationId())){
                            intent.putExtra("end2startTime",downList.get(i).getStartPassTime()+"-"+downList.get(i).getEndPassTime());
                        }
                    }
                    intent.putExtra("startStation",allLineStationInfo.getEndStation());
                    intent.putExtra("endStation",allLineStationInfo.getStartStation());
                    startActivity(intent.setClass(mcontext, RailTransitExistMapActivity.class));
                    return   true;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The popup views are built before the first request, because the request returns
        // asynchronously.
        initPopoView();
        queryStationLoc(changLineNo);
    }
    /**
     * Public entry point for switching lines. It stores the line number first, so the labels and
     * anchors drawn when the reply arrives follow the new line.
     */
    public void   changLine(String lineNo){
        this.changLineNo = lineNo;
        queryStationLoc(changLineNo);
    }

    /**
     * Renders a station name into a bitmap for use as a marker icon. For line "2" the name stays
     * on one row. For every other line each character goes on its own row, so "ABC" becomes
     * "A\nB\nC\n" and then "A\nB\nC" after trimming. The parameter tplural is passed through
     * UIHelper.px2dip before it becomes the text size.
     */
    Bitmap initButton(TextView button, String name, int tplural) {
        String ploylines = "";
        if(changLineNo.equals("1")) {
            button.setBackgroundResource(R.drawable.pop_txt_bg);
            for (int i = 0; i < name.length(); i++) {
                ploylines += name.substring(i, i + 1) + "\n";
            }
        }else if(changLineNo.equals("2")) {
            // Line "2" uses the horizontal background to match its single-row text.
            button.setBackgroundResource(R.drawable.pop_txt_bg_horizental);
            ploylines = name;
        }else{
            button.setBackgroundResource(R.drawable.pop_txt_bg);
            for (int i = 0; i < name.length(); i++) {
                ploylines += name.substring(i, i + 1) + "\n";
            }
        }
        // trim drops the newline after the last character, so no empty row is added at the bottom
        // of vertical labels.
        button.setText(ploylines.trim());
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextSize(UIHelper.px2dip(mcontext, Float.valueOf(tplural)));
        // The styled view is drawn to a bitmap here, so later changes to the TextView do not reach
        // the marker.
        return ImageUtils.getBitmapFromView(button);
    }

    /**
     * Redraws every station of upList as a pair of markers. The map is cleared first, which
     * removes the old line's markers and labels. markeTxtList is emptied at the same time so it
     * matches what is on the map.
     */
    private void initOverlay() {
        mBaiduMap.clear();
        markeTxtList.clear();
        TextView bt = new TextView(mcontext);
        //文本描述
        BitmapDescriptor bitmapDescriptor;
        List<BitmapDescriptor> bitmapDescriptorList = new ArrayList<BitmapDescriptor>();

        for (int i = 0; i < upList.size(); i++) {
            // Icons use zIndex 8 and labels use zIndex 9, so a label is drawn over its own icon.
            iconMarkerOptions = new MarkerOptions()
                    .position(new LatLng(upList.get(i).getLat(), upList.get(i).getLng()))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_mark_normal))
                    .zIndex(8).draggable(true);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(initButton(new TextView(mcontext), upList.get(i).getStationName(), 18));
            bitmapDescriptorList.add(bitmapDescriptor);
            // Line "1" and the default case anchor at (0.5, 0), so vertical labels hang centred
            // below the station. Line "2" anchors at (0, 0.5), so the single-row label extends to
            // the right of the station.
            if(changLineNo.equals("1")) {
                textMarkerOptions = new MarkerOptions()
                        .position(new LatLng(upList.get(i).getLat(), upList.get(i).getLng()))
                        .icon(bitmapDescriptor)
                        .zIndex(9).draggable(true).anchor((float)0.5,0);
            }else if(changLineNo.equals("2")){
                textMarkerOptions = new MarkerOptions()
                        .position(new LatLng(upList.get(i).getLat(), upList.get(i).getLng()))
                        .icon(bitmapDescriptor)
                        .zIndex(9).draggable(true).anchor(0,(float)0.5);
            }else{
                textMarkerOptions = new MarkerOptions()
                        .position(new LatLng(upList.get(i).getLat(), upList.get(i).getLng()))
                        .icon(bitmapDescriptor)
                        .zIndex(9).draggable(true).anchor((float)0.5,0);
            }
            Marker markerFlag = (Marker) (mBaiduMap.addOverlay(iconMarkerOptions));
            Bundle b=new Bundle();
            // Each icon marker carries its station id in a Bundle under "id".
            b.putString("id", upList.get(i).getStationId());
            markerFlag.setExtraInfo(b);
            markeTxt = (Marker) (mBaiduMap.addOverlay(textMarkerOptions));
            // Recorded so the click listener can recognise labels and ignore them.
            markeTxtList.add(markeTxt);
            markerMap.put(markerFlag,upList.get(i));
        }
    }
    private void   initPopoView(){
        // The buttons are kept in fields declared further down. All three share this fragment's
        // onClick.
        popoView  = LayoutInflater.from(mcontext).inflate(R.layout.rail_transit_popoview, null);
        setStart = (Button) popoView.findViewById(R.id.setStart);
        setEnd = (Button) popoView.findViewById(R.id.setEnd);
        exitMapbtn = (Button)popoView.findViewById(R.id.exitMap);
        setStart.setOnClickListener(this);
        setEnd.setOnClickListener(this);
        exitMapbtn.setOnClickListener(this);
    }
    /**
     * 查询线路站点信息
     */
    private void queryStationLoc(final String lineNo){
        // LOADING stays visible until the reply switches the view to CONTENT, EMPTY or ERROR.
        linamap_StateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestParams rp = ServerURL.getParam(ServerURL.zzjtcx_getSwStationInfoAndLineInfo);
        rp.addBodyParameter("lineNo", lineNo);
        x.http().post(rp, new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String statusCode = response.getString("status");
                    // Only a status of "success" is parsed. Any other status shows the empty
                    // state, and the lists and markers are left unchanged.
                    if ("success".equals(statusCode)) {
                        upList.clear();
                        downList.clear();
                        if(allLineStationInfo==null){
                            allLineStationInfo = new RailTransitAllLineStationInfo();
                        }else{
                            allLineStationInfo.getDownRailTransitInfo().clear();
                            allLineStationInfo.getUpRailTransitInfo().clear();
                        }
                        JSONArray results = response.getJSONArray("results");
                        // Only the first element of "results" is read. A missing key makes
                        // getJSONObject or getJSONArray throw JSONException, which shows the error
                        // state.
                        JSONObject jsonResults = results.getJSONObject(0);
                        JSONArray upResults = jsonResults.getJSONObject("stations").getJSONArray("up");
                        JSONArray downResults = jsonResults.getJSONObject("stations").getJSONArray("down");
                        allLineStationInfo.setLineNo(jsonResults.getString("lineNo"));
                        allLineStationInfo.setLineName(jsonResults.getString("lineName"));
                        allLineStationInfo.setStartStation(jsonResults.getString("startStation"));
                        allLineStationInfo.setEndStation(jsonResults.getString("endStation"));
                        allLineStationInfo.setStartTime(jsonResults.getString("startTime"));
                        allLineStationInfo.setEndTime(jsonResults.getString("endTime"));
                        for (int i=0;i<upResults.length();i++) {
                            // Gson converts each array element's JSON text into a RailTransitInfo.
                            String object = upResults.getString(i);
                            RailTransitInfo useri = new Gson().fromJson(object, RailTransitInfo.class);
                            // ChinesePy computes the first letter of the station name, which is
                            // stored on each station.
                            useri.setFistLetter(new ChinesePy().getFirstLetter(useri.getStationName()));
                            upList.add(useri);
                        }
                        for (int i=0;i<downResults.length();i++) {
                            String object = downResults.getString(i);
                            RailTransitInfo useri = new Gson().fromJson(object, RailTransitInfo.class);
                            useri.setFistLetter(new ChinesePy().getFirstLetter(useri.getStationName()));
                            downList.add(useri);
                        }
                        // The bean's setters receive the field lists themselves, so the bean and
                        // the fields share the same lists from here on.
                        allLineStationInfo.setUpRailTransitInfo(upList);
                        allLineStationInfo.setDownRailTransitInfo(downList);
                        // Markers are drawn only after both lists are filled, because initOverlay
                        // reads upList.
                        initOverlay();
                        MapStatusUpdate mapStatusUpdate= null;
                        // The camera follows the lineNo argument of this request. Line "2" centres
                        // on the gzjs constants at zoom 14. Every other line centres on the gzz
                        // constants at zoom 13.
                        if(lineNo.equals("1")) {
                            mapStatusUpdate = MapStatusUpdateFactory
                                    .newLatLngZoom(new LatLng(Constant.gzzLat, Constant.gzzLon), 13.0f);
                        }else if(lineNo.equals("2")){
                            mapStatusUpdate = MapStatusUpdateFactory
                                    .newLatLngZoom(new LatLng(Constant.gzjsLat,Constant.gzjsLon), 14.0f);
                        }else{
                            mapStatusUpdate = MapStatusUpdateFactory
                                    .newLatLngZoom(new LatLng(Constant.gzzLat, Constant.gzzLon), 13.0f);
                        }
                        mBaiduMap.setMapStatus(mapStatusUpdate);
                        // Storing happens after drawing. A database failure is only logged and
                        // does not change the view state.
                        savaDataToLocal(allLineStationInfo);
                        linamap_StateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }else{
                        linamap_StateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linamap_StateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Transport or server failures show the error state, and tapping it retries
                // through layoutClick.
                linamap_StateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });

    }
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryStationLoc(changLineNo);
        }
    };

    /**保存线路站点信息到本地
     * @param objects
     */
    private void savaDataToLocal(RailTransitAllLineStationInfo objects){
        try {
            // The table is emptied before the new record is saved, so older lines are not kept
            // next to the latest one.
            AppContext.db.delete(RailTransitAllLineStationInfo.class);
            AppContext.db.save(objects);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    Button setStart;
    Button setEnd;
    Button exitMapbtn;
    @Override
    public void onClick(View v) {
        // One Intent is created for every click. Only the cases that start an activity fill it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.rail_transit_input_start:
                intent.setClass(mcontext, RailTransitSearchStationActivity.class);
                    intent.putExtra("flag","start");
                // Request codes 10 and 11 tell onActivityResult whether the chosen station is the
                // start or the end.
                startActivityForResult(intent,10);
                break;
            case R.id.rail_transit_input_end:
                intent.setClass(mcontext, RailTransitSearchStationActivity.class);
                intent.putExtra("flag", "end");
                startActivityForResult(intent, 11);
                break;
            case R.id.rail_transit_exchange_piont:
                // Swaps the two station objects and refreshes both text fields to match.
                RailTransitInfo turnPoint = startStaionInfo;
                startStaionInfo = endStaionInfo;
                endStaionInfo = turnPoint;
                start.setText(startStaionInfo.getStationName());
                end.setText(endStaionInfo.getStationName());
                break;
            case R.id.zoomin_imgbtn:
                // Zooms in one level only while below the map's maximum zoom. For example, from
                // zoom 14 it animates to zoom 15.
                if(mBaiduMap.getMapStatus().zoom<mBaiduMap.getMaxZoomLevel()) {
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1);
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                }
                break;
            case R.id.zoomout_imgbtn:
                if(mBaiduMap.getMapStatus().zoom>mBaiduMap.getMinZoomLevel()) {
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1);
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                }
                break;
            case R.id.switch_locationMode_imgBtn:
                //新建 MapStatusUpdate
                MapStatusUpdate mapStatusUpdate= MapStatusUpdateFactory
                        .newLatLngZoom(new LatLng(Constant.gzzLat,Constant.gzzLon), 13.0f);
                //!设置为缩放级别
                mBaiduMap.setMapStatus(mapStatusUpdate);
                break;
            case R.id.setStart:
                // getinfo resolves the last clicked marker to a station. If there is no match,
                // nothing is changed.
                if(getinfo(currMarker)==null){
                    break;
                }else{
                    start.setText(currinfo.getStationName());
                    startStaionInfo =  currinfo;
                    // This compares object identity. The message appears only when both fields
                    // hold the very same object. Equal stations that were parsed separately, such
                    // as search results, do not trigger it.
                    if(startStaionInfo==endStaionInfo){
                        ToastUtils.showShort("起始点终点相同！");
                    }
                }
                break;
            case R.id.setEnd:
                if(getinfo(currMarker)==null){
                    break;
                }else{
                    end.setText(currinfo.getStationName());
                    endStaionInfo =  currinfo;
                }
                break;
            case R.id.exitMap:
                if(getinfo(currMarker)==null){
                    break;
                }else{
                    intent.putExtra("lineNo", changLineNo);
                    intent.putExtra("stationId",currinfo.getStationId());
                    intent.putExtra("lat",currinfo.getLat());
                    intent.putExtra("lng",currinfo.getLng());
                    intent.putExtra("stationName",currinfo.getStationName());
                    intent.putExtra("start2endTime",currinfo.getStartPassTime()+"-"+currinfo.getEndPassTime());
                    // Like the marker-click path, this matches stationId in downList.
                    for(int i=0;i<downList.size();i++){
                        if(currinfo.getStationId().equals(downList.get(i).getStationId())){
                            intent.putExtra("end2startTime",downList.get(i).getStartPassTime()+"-"+downList.get(i).getEndPassTime());
                        }
                    }
                    intent.putExtra("startStation", allLineStationInfo.getEndStation());
                    intent.putExtra("endStation", allLineStationInfo.getStartStation());
                    startActivity(intent.setClass(mcontext, RailTransitExistMapActivity.class));
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // A null result intent, as when the search screen is closed without a choice, leaves both
        // stations unchanged.
        if (data == null) {
            return;
        }
        Gson gs = new Gson();
        // The chosen station comes back as JSON in the "rulst" extra, and Gson turns it back into
        // a RailTransitInfo.
        RailTransitInfo railstationInfo = gs.fromJson(data.getStringExtra("rulst"), new TypeToken<RailTransitInfo>() {
        }.getType());
        switch (requestCode){
            case 10:
                startStaionInfo = railstationInfo;
                start.setText(railstationInfo.getStationName());
                break;
            case 11:
                endStaionInfo = railstationInfo;
                end.setText(railstationInfo.getStationName());
                break;
            default:
                break;
        }
        if(requestCode==1){
            start.setText(railstationInfo.getStationName());
        }

    }
    /**
     * Looks up the station whose coordinates exactly equal the marker's position, comparing the
     * boxed doubles with equals. On a hit the station is kept in currinfo as well as returned. On
     * a miss currinfo is cleared and null is returned.
     */
    private RailTransitInfo getinfo(Marker currmarker){
        currinfo = null;
        LatLng currPos = currmarker.getPosition();
        Double lat = currPos.latitude;
        Double lng = currPos.longitude;
        // Only upList is searched, matching the stations drawn on the map. If two stations share
        // coordinates, the first one in the list wins.
        for(int i=0;i<upList.size();i++){
            if(lat.equals(upList.get(i).getLat().doubleValue())&&lng.equals(upList.get(i).getLng().doubleValue())){
                currinfo = upList.get(i);
                break;
            }
        }
        return currinfo;
    }
    @Override
    public void onMapLoaded() {
        // Places the scale control 10 px to the right of locationBtn and lifts it by its own
        // height. For example, left 20, width 48, bottom 600 and height 30 give the point (78,
        // 570).
        int left =locationBtn.getLeft()+locationBtn.getWidth()+10;
        int bottom =locationBtn.getBottom()-mMapView.getScaleControlViewHeight();
        mMapView.setScaleControlPosition(new Point(left, bottom));
        // Hiding the zoom controls again here keeps them hidden once the map has finished loading.
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(true);
        mMapView.removeViewAt(1);
    }
}
