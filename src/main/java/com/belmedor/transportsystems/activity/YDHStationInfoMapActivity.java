/*
 * Shows one traffic hub, titled from the StationInfo passed as the "info" extra, with a sliding
 * panel holding a list and a map with zoom buttons. On creation it requests the hub's station
 * lines by hubId. When resultCode is 0 and data is non-empty, it fills the list, where each row
 * shows a station name and its lines in a grid. A bottom sheet can show the same details for one
 * station, and back dismisses that sheet first when it is open. The map is destroyed with the
 * activity.
 */
package com.belmedor.transportsystems.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Point2D;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.RailTransitExistMapGridviewAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.view.BottomView;
import com.belmedor.transportsystems.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class YDHStationInfoMapActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.mapview)
    MapView mapView;
    @BindView(R.id.listview_station)
    ListView listviewStation;
    @BindView(R.id.tv_station_tip)
    TextView tvStationTip;
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout slidingLayout;

    /**
     * Bottom sheet created on demand by showBootmSheet and set to null when back dismisses it.
     */
    BottomView bottomView;
    StationInfo stationInfo;
    YDHStationAdapter stationAdapter;

    Point2D tempCenterPoint;
    ProgressDialog dialog;
    /**
     * Replaced by each successful query; the adapter holds whichever list was last passed to
     * showList.
     */
    ArrayList<StationInfo> stationInfoList = new ArrayList<>();

    DefaultItemizedOverlay locationOverlay;
    DefaultItemizedOverlay defaultItemizedOverlay;
    DefaultItemizedOverlay selectOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydh_stationinfo_layout);
        ButterKnife.bind(this);
        initView();
        initEvent();
        queryStationInfo();
    }

    private void initView() {
        // initView and queryStationInfo both read this object, so the extra is required.
        stationInfo = (StationInfo) getIntent().getSerializableExtra("info");
        imgBack.setVisibility(View.VISIBLE);
        txtTitlename.setText(stationInfo.hubStationName);
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("查询中,请稍后...");
        dialog.setCancelable(true);

        defaultItemizedOverlay=new DefaultItemizedOverlay(getAppDrawable(R.drawable.map_mark_normal));
        selectOverlay=new DefaultItemizedOverlay(getAppDrawable(R.drawable.map_mark_focuse));

        // The panel opens anchored at half height, and tapping the faded area collapses it.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.setAnchorPoint(0.5f);
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Two specific hub names get their own background image; any other name keeps the layout's
        // default.
        if("火车站西广场".equals(stationInfo.hubStationName)){
            imgBg.setImageResource(R.drawable.ydh_station_bg1);
        }else if("郑州东站南场区".equals(stationInfo.hubStationName)){
            imgBg.setImageResource(R.drawable.ydh_station_bg2);
        }
    }

    private void initEvent() {
        findViewById(R.id.switch_locationMode_imgBtn).setOnClickListener(this);
        findViewById(R.id.zoomin_imgbtn).setOnClickListener(this);
        findViewById(R.id.zoomout_imgbtn).setOnClickListener(this);
        findViewById(R.id.rl_tip).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Dismisses the sheet and drops it, so the next showBootmSheet builds a new one; otherwise
        // back behaves normally.
        if (stationInfoList!=null&&stationInfoList.size() > 0&&bottomView!=null) {
            bottomView.dismissBottomView();
            bottomView = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the map after the base class has handled its own destroy.
        super.onDestroy();
        if (mapView != null) {
            mapView.destroy();
        }
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // rl_tip re-anchors the panel and the zoom buttons change the map scale by one step;
            // ids without a case do nothing here.
            case R.id.rl_tip:
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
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
     * Makes the panel at least collapsed and the list visible, then creates the adapter on the
     * first call and swaps its data afterwards. infoList must be non-null, since the adapter reads
     * its size.
     */
    private void showList(ArrayList<StationInfo> infoList) {
        if (slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        tvStationTip.setText("站台对应线路信息");
        if (!listviewStation.isShown()){
            listviewStation.setVisibility(View.VISIBLE);
        }

        if (stationAdapter==null){
            stationAdapter=new YDHStationAdapter(infoList);
            listviewStation.setAdapter(stationAdapter);

            listviewStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }else {
            stationAdapter.updateDataList(infoList);
        }
    }

    /**
     * Fetches the hub's lines by hubId; only onSuccess has a body, so errors and cancellations
     * leave the screen as it is.
     */
    private void queryStationInfo() {
        RequestParams params = new RequestParams(ServerURLYDH.url_getTrafficHubStationLine);
        params.addQueryStringParameter("hubId", stationInfo.hubStationId);
        HttpUtilsYDH.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt gives 0 when resultCode is absent, so a response without a code takes
                    // this branch.
                    if (object.optInt("resultCode") == 0) {
                        //resultCode为0则获取成功
                        stationInfoList = (ArrayList<StationInfo>) new Gson().fromJson(object.getJSONArray("data").toString(), new TypeToken<List<StationInfo>>() {
                        }.getType());

                        // The cast holds because Gson builds an ArrayList for a List type; null or
                        // empty data leaves the list on screen unchanged and shows the no-data
                        // toast.
                        if (stationInfoList != null && stationInfoList.size() > 0) {
                            showList(stationInfoList);
                        } else {
                            ToastUtils.showShort("未查询到相关数据");
                        }
                    } else {
                        //否则提示返回的错误信息
                        ToastUtils.showLong(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Catches unparseable responses and a missing data array, which both end in
                    // the no-data toast.
                    e.printStackTrace();
                    ToastUtils.showShort("未查询到相关数据");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Builds and shows the sheet only when none exists; later calls refill the same view with this
     * station's name and lines.
     */
    private void showBootmSheet(StationInfo info) {
        if (bottomView == null) {
            bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent_bg, R.layout.bottom_ydh_station_layout);
            bottomView.setAnimation(R.style.BottomToTopAnim);
            bottomView.showBottomView(false);
        }
        TextView txt_station_name = (TextView) bottomView.getView().findViewById(R.id.txt_station_name);
        txt_station_name.setText(info.websiteName);

        NoScrollGridView gridView_busLines = (NoScrollGridView) bottomView.getView().findViewById(R.id.gridView_busLines);
        // Example: a passLine of "1,2,K3" gives three grid cells, while an empty or null passLine
        // gives one placeholder cell.
        List<String> lines = TextUtils.isEmpty(info.getPassLine()) ? Arrays.asList("暂无数据") : Arrays.asList(info.getPassLine().split(","));
        RailTransitExistMapGridviewAdapter busLineAdapter = new RailTransitExistMapGridviewAdapter(this, lines);
        gridView_busLines.setAdapter(busLineAdapter);
    }

    /**
     * Row adapter backed by the list it is given; positions index that list directly and also
     * serve as item ids.
     */
    class YDHStationAdapter extends BaseAdapter {
        public List<StationInfo> channelList;

        public YDHStationAdapter(List<StationInfo> channelList) {
            this.channelList = channelList;
        }

        public void updateDataList(List<StationInfo> channelList) {
            this.channelList = channelList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public StationInfo getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's holder when convertView is recycled, but builds a new line grid adapter
         * for every row it binds.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, so the layout's root layout params are not applied to
                // the row.
                convertView = getLayoutInflater().inflate(R.layout.bottom_ydh_station_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StationInfo info = getItem(position);
            List<String> lines = TextUtils.isEmpty(info.getPassLine()) ? Arrays.asList("暂无数据") : Arrays.asList(info.getPassLine().split(","));
            RailTransitExistMapGridviewAdapter busLineAdapter = new RailTransitExistMapGridviewAdapter(YDHStationInfoMapActivity.this, lines);
            holder.gridView_busLines.setAdapter(busLineAdapter);
            holder.txt_station_name.setText(info.websiteName);

            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.txt_station_name)
            TextView txt_station_name;
            @BindView(R.id.gridView_busLines)
            NoScrollGridView gridView_busLines;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }
}
