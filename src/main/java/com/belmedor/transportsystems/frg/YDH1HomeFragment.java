/*
 * Home screen fragment for a YDHMainActivity host: a server-fed image carousel, a games section
 * that a server switch shows or hides, the first two venues, a list of stops near the user's
 * location, and a start/end form that runs a route-transfer query. Right after the view is built,
 * three network requests start; each posts its result through bannerHandler, which applies it to
 * the views only while the fragment still has a view. A broadcast receiver, registered in onCreate
 * and removed in onDestroy, takes start/end points picked in TransferChooseActivity and location
 * updates. Choosing an end point, or tapping query, validates the two names and runs the route
 * analysis on a worker thread. Its result opens a solutions list or a walking map, or shows a
 * toast.
 */
package com.belmedor.transportsystems.frg;

import com.belmedor.transportsystems.base.ServerHost;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.activity.SettingActivity;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.activity.TransferChooseActivity;
import com.belmedor.transportsystems.activity.TransferSolutionsListActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHVenueActivity;
import com.belmedor.transportsystems.adapter.MainNearStationsAdapter;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.LocationInfo;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.bean.YDHVenueInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.SystemUtils;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.belmedor.transportsystems.view.NoScrollListView;
import com.belmedor.transportsystems.view.floatingactionbutton.FloatingActionsMenu;
import com.belmedor.transportsystems.view.flow.Tag;
import com.belmedor.transportsystems.view.flow.TagListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 主页
 */
public class YDH1HomeFragment extends Fragment {

    /**
     * Section whose visibility follows the server switch read in hideOrShowYDHUI: shown for "1",
     * hidden otherwise.
     */
    @BindView(R.id.layout_ydh)
    LinearLayout layout_ydh;
    /**
     * Anchor view used to place the station popup window.
     */
    @BindView(R.id.layout_tranfer)
    LinearLayout layout_tranfer;

    @BindView(R.id.et_inputEnd)
    TextView etInputEnd;
    @BindView(R.id.et_inputStart)
    TextView etInputStart;
    @BindView(R.id.button_change)
    ImageButton buttonChange;
    /**
     * The query button, despite its field name; startQuery disables it while a route query runs
     * and enables it again when the result arrives.
     */
    @BindView(R.id.btn_query)
    Button btnChange;
    @BindView(R.id.listView_result)
    NoScrollListView listViewResult;
    @BindView(R.id.multiple_actions)
    FloatingActionsMenu multipleActions;
    @BindView(R.id.gengduo)
    TextView txtGongduo;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.txtVenue1)
    TextView txtVenue1;
    @BindView(R.id.txtVenue2)
    TextView txtVenue2;

    /**
     * Created once in onCreate and shown only for the length of a route query.
     */
    ProgressDialog progressDialog;
    /**
     * The host activity cast in onCreate, so this fragment can only be attached to a
     * YDHMainActivity; any other host fails with a ClassCastException.
     */
    YDHMainActivity context;
    Unbinder unbinder;

    /**
     * Current route end points; button_change swaps them, and either one can be null until a point
     * has been chosen.
     */
    TrafficInfo endInfo,startInfo;
    /**
     * Carousel image addresses, titles and click links are parallel lists filled together in
     * getBannerRollList, so index i in each describes the same item.
     */
    ArrayList<String> imgRes = new ArrayList<>();
    ArrayList<String> imgTitles = new ArrayList<>();
    ArrayList<String> bannerClickUrl = new ArrayList<>(); //banner点击链接
    /**
     * Replaced as a whole by each successful venue-list response; index 0 and 1 back the two
     * inline venue entries.
     */
    ArrayList<YDHVenueInfo> ydhVenueInfoList = new ArrayList<>();

    MainNearStationsAdapter busWaitNearAdapter;
    /**
     * Always the same list the nearby-stations adapter shows, so a list row position can index it
     * directly.
     */
    ArrayList<StationInfo> nearInfoList=new ArrayList<>();
    /**
     * Location of the last nearby-station query, compared against each new fix to decide whether
     * to query again.
     */
    LatLng lastLatLng;
    /**
     * Message codes handled by bannerHandler; each network callback posts one of them instead of
     * touching views from its own thread.
     */
    final int CODE_BANNER=0, CODE_YDH_LAYOUT =1, CODE_SHOW_MSG =2, CODE_VENUELIST =3;
    /**
     * Bound to the looper of the thread that constructs the fragment, so every update below runs
     * on that thread in the order it was posted.
     */
    @SuppressLint("HandlerLeak")
    Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // An answer that comes after the view is gone has nothing left to show.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                case CODE_BANNER:
                    setDataForBanner();
                    break;
                case CODE_YDH_LAYOUT://界面显示
                    // msg.obj is the "data" string from the switch response; only the exact text
                    // "1" shows the section, and any other value, including an empty string, hides
                    // it.
                    if ("1".equals(msg.obj.toString())){
                        layout_ydh.setVisibility(View.VISIBLE);
                    }else{
                        layout_ydh.setVisibility(View.GONE);
                    }
                    break;
                case CODE_SHOW_MSG:
                    ToastUtils.showLong(msg.obj.toString());
                    break;
                case CODE_VENUELIST:
                    setVenueValue();
                    break;
            }
        }
    };
    /**
     * Registers the receiver here rather than in onCreateView, so choices and location updates are
     * delivered for the whole fragment life until onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before the progress dialog and every later intent use it.
        context = (YDHMainActivity) getActivity();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在查询，请稍后...");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.updateBroadcast);
        intentFilter.addAction(Constant.locationBroadcast);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * The banner is bound in onCreateView, which always runs before onResume, so it exists here.
     */
    @Override
    public void onResume() {
        super.onResume();
        banner.startAutoPlay();//开始轮播
    }

    /**
     * Mirrors onResume: autoplay stops while hidden, and the floating menu is folded so it is
     * closed when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        multipleActions.collapse();//收起
        banner.stopAutoPlay();
    }

    /**
     * Binds views first, because initEvent, initData and every handler update need the bound
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ydh1, container, false);
        unbinder = ButterKnife.bind(this, view);
        view.findViewById(R.id.frme_icon_user).setVisibility(View.VISIBLE);
        // Posting delays the three requests to a later turn of the looper, after this method has
        // returned the view.
        bannerHandler.post(new Runnable() {
            @Override
            public void run() {
                getBannerRollList();//请求滚动banner数据
                hideOrShowYDHUI();//运动会界面开关
                getVenueList();//场馆列表
            }
        });
        // initEvent must run before initData: it sets the default start point, which initData
        // replaces when arguments hold an end point.
        initEvent();
        initData();
        return view;
    }

    /**
     * 根据服务端开关判断运动会界面是否显示
     */
    private void hideOrShowYDHUI() {
        // Reads the games-section switch; an empty body or a parse error leaves the current
        // visibility unchanged, and errors are only logged.
        HttpUtilsYDH.get(new RequestParams(ServerURLYDH.url_switchNationalGames), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        String status = new JSONObject(s).optString("data");
                        Message message = new Message();
                        message.obj = status;
                        message.what = CODE_YDH_LAYOUT;
                        bannerHandler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 滚动banner轮播图
     */
    private void getBannerRollList() {
        // Fetches the carousel items from results.list; the three lists are cleared only when the
        // new list is non-empty, so an empty answer keeps the carousel as it was.
        HttpUtilsYDH.get(new RequestParams(ServerURLYDH.url_getRollList), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONObject(s).optJSONObject("results").optJSONArray("list");
                    if(jsonArray!=null&&jsonArray.length()>0){
                        JSONObject object;
                        int length = jsonArray.length();
                        imgTitles.clear();
                        imgRes.clear();
                        bannerClickUrl.clear();
                        for(int k=0; k<length;k++){
                            object = jsonArray.optJSONObject(k);
                            imgTitles.add(object.optString("title"));
                            imgRes.add(object.optString("newsPic"));
                            // Each click link is the host-resolved detail prefix followed by the
                            // item id, so an item with id 42 gets that prefix plus "42".
                            bannerClickUrl.add(ServerHost.of("http://app.transit.example/APPH5Manager/gjds/trafficInfoMsg/detail.do?id=")+object.optString("id"));
                        }
                        // The banner itself is updated on the handler thread, not in this
                        // callback.
                        bannerHandler.sendEmptyMessage(CODE_BANNER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置banner轮播图数据
     */
    private void setDataForBanner() {
        // Pushes the three parallel lists into the banner and starts it; each call rebuilds the
        // loader and click listener.
        banner.setBannerStyle(3);
        banner.setIndicatorGravity(3);
        banner.setImages(imgRes);
        banner.setBannerTitles(imgTitles);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each image is resized to the banner's current width and 162dp converted to
                // pixels, so every slide has the same height.
                Picasso.get().load((String) path).resize(banner.getWidth(), SystemUtils.dip2px(context,162)).into(imageView);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A click with no links gives a toast instead of an index error.
                if (bannerClickUrl.size() == 0){
                    ToastUtils.showShort("没有链接");
                    return;
                }
                String link = bannerClickUrl.get(position);
                // Only links that begin with "http" open the web page; any other text, or an empty
                // link, gives the invalid-link toast.
                if (!TextUtils.isEmpty(link) && link.startsWith("http")){
                    UIHelper.toWebActivity(context,"资讯详情", bannerClickUrl.get(position),false);
                }else{
                    ToastUtils.showShort("链接不合法");
                }
            }
        });
        banner.start();
    }

    /**
     * Swap button rotation state: 0 means the next turn goes 0 to 180 degrees, 1 means 180 back to
     * 0; flipped when each animation ends.
     */
    int btntag=0;
    /**
     * 初始化数据
     */
    private void initData() {
        txtTitlename.setText("首页");
        if(getArguments()!=null){
            endInfo = (TrafficInfo) getArguments().getSerializable("endInfo");
            startInfo=new TrafficInfo();
            startInfo.setName("我的位置");
            etInputStart.setText(startInfo.getName());
            etInputEnd.setText(endInfo.getName());
            startQuery(startInfo,endInfo);
        }
    }

    /**
     * Wires the start/end fields, the nearby list and the more-stations link; the start field also
     * gets its default "我的位置" point here.
     */
    private void initEvent() {
        //点击起点
        etInputStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent i = new Intent();
                // startorend 0 or 1 and fragmenttag "ydh1tag" come back in the update broadcast,
                // and the receiver uses them to route the chosen point to setStart or setEnd.
                i.putExtra("startorend", 0);
                i.putExtra("fragmenttag", "ydh1tag");
                i.setClass(context, TransferChooseActivity.class);
                startActivity(i);
                return false;
            }
        });
        //点击终点
        etInputEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent i = new Intent();
                i.putExtra("startorend", 1);
                i.putExtra("fragmenttag", "ydh1tag");
                i.setClass(context, TransferChooseActivity.class);
                startActivity(i);
                return false;
            }
        });

        startInfo = new TrafficInfo();
        startInfo.setId(123);
        startInfo.setName("我的位置");
        etInputStart.setText(startInfo.getName());
        //附近站点listview点击事件
        listViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses nearInfoList by position; this is right because the adapter always shows
                // that same list.
                StationInfo stationInfo=nearInfoList.get(position);
                multipleActions.collapse();
                showStationDialog(stationInfo);
            }
        });
        txtGongduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the around-stations map with tag 2; gotoMap opens the same activity with
                // tag 1 for a single named stop.
                Bundle bundle=new Bundle();
                bundle.putInt("tag",2);
                context.openActivity(AroundStationMapActivity.class,bundle);
            }
        });
    }

    /**
     * Created on first use and reused; each showStationDialog call replaces its content, and
     * closePopWindow dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * Shows a station card with its passing lines and three actions: set as start, navigate, and
     * show station lines; any earlier card is dismissed first.
     */
    private void showStationDialog(final StationInfo elePosition) {
        if(popupWindow==null){
            popupWindow=new PopupWindow(context);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setWidth(SystemMethod.getWidth(context)- SystemUtils.dip2px(context,100));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable drawable = getResources().getDrawable(R.drawable.bg_popwindow);
            popupWindow.setBackgroundDrawable(drawable);
        }else{
            popupWindow.dismiss();
        }
        View view= View.inflate(context,R.layout.item_station,null);
        final TextView name=view.findViewById(R.id.tv_name);
        TextView txtStart=view.findViewById(R.id.txt_start);
        txtStart.setText("出发");
        LinearLayout ll_go=view.findViewById(R.id.ll_go);
        LinearLayout ll_navi=view.findViewById(R.id.ll_navi);
        LinearLayout ll_detail=view.findViewById(R.id.ll_detail);
        TagListView tgv_pass_station=view.findViewById(R.id.tgv_pass_station);
        List<Tag> taglist=new ArrayList<>();
        // Lines come as one comma-separated string, sorted as plain text, with "路" added where
        // missing: "12,3,5路" becomes the tags "12路", "3路", "5路" in that order.
        if(StringUtils.isNotBlank(elePosition.getPassLine())){
            List<String> list = Arrays.asList(elePosition.getPassLine().split(","));
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            for (int i=0;i<list.size();i++){
                boolean isShowlu=!list.get(i).endsWith("路");
                taglist.add(new Tag(i,list.get(i)+(isShowlu?"路":"")));
            }
        }
        // With no lines, the tag view is hidden rather than left empty.
        if(taglist.size()==0){
            tgv_pass_station.setVisibility(View.GONE);
        }else{
            tgv_pass_station.setVisibility(View.VISIBLE);
            tgv_pass_station.setTags(taglist);
        }
        name.setText(elePosition.getStationName());
        ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                TrafficInfo trafficInfo=new TrafficInfo();
                trafficInfo.setName(elePosition.getStationName());
                // Station coordinates are kept as strings; they are parsed and converted with
                // WGSTOGCJ02.transformaspoint2 (longitude first), and text that is not a number
                // throws NumberFormatException here.
                Point2D p= WGSTOGCJ02.transformaspoint2(Double.parseDouble(elePosition.getLng()),Double.parseDouble(elePosition.getLat()));
                trafficInfo.setLng(""+p.x);
                trafficInfo.setLat(""+p.y);
                // Only sets the start; unlike setEnd, it does not start a query.
                setStart(trafficInfo);
            }
        });
        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The station's position goes through BaiduMapUtils.GPSToBaidu before navigation
                // starts.
                BaiduMapUtils.toNavi(context,BaiduMapUtils.GPSToBaidu(elePosition.getLatLng()),elePosition.getStationName());
            }
        });
        ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent i=new Intent(context,StationLineListActivity.class);
                i.putExtra("name", elePosition.getStationName());
                startActivity(i);
            }
        });

        popupWindow.setContentView(view);
        popupWindow.showAtLocation(layout_tranfer, Gravity.CENTER,0,0);
        popupWindow.showAsDropDown(layout_tranfer,100,100);

    }


    /**
     * 查询站点周围 公交站点
     */
    protected void queryNearStation(Point2D point2D) {
        // Queries stops around the point with the range argument "800"; the response is parsed
        // with Gson into StationInfo items.
        BusURL.queryNearStation(point2D.x, point2D.y, "800", new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                try {
                    String result = o.toString();
                    Gson gson = new Gson();
                    nearInfoList = gson.fromJson(result, new TypeToken<List<StationInfo>>(){}.getType());
                    // A null parse result, for example from an empty body, becomes an empty list,
                    // so the adapter and the row-click lookup never see null.
                    if(nearInfoList==null){
                        nearInfoList=new ArrayList<>();
                    }
                    // The first response creates and attaches the adapter; later responses only
                    // swap its data.
                    if(busWaitNearAdapter==null){
                        busWaitNearAdapter=new MainNearStationsAdapter(context, nearInfoList);
                        listViewResult.setAdapter(busWaitNearAdapter);
                    }else{
                        busWaitNearAdapter.setData(nearInfoList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });

    }

    /**
     * 设置起点
     *
     * @param startInfo
     */
    public void setStart(TrafficInfo startInfo) {
        this.startInfo = startInfo;
        etInputStart.setText(startInfo.getName());
    }

    /**
     * 设置终点
     *
     * @param endInfo
     */
    public void setEnd(TrafficInfo endInfo) {
        this.endInfo = endInfo;
        etInputEnd.setText(endInfo.getName());
        verification();
    }

    /**
     * Handles two broadcasts: a chosen start or end point tagged for this fragment, and a new
     * location fix.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.updateBroadcast.equals(action)) {
                String fragmenttag = intent.getStringExtra("fragmenttag");
                if ("ydh1tag".equals(fragmenttag)) {
                    // A missing startorend extra defaults to 0, which is treated as a start point.
                    int oto = intent.getIntExtra("startorend", 0);
                    switch (oto) {
                        case 0:
                            TrafficInfo startInfo = (TrafficInfo) intent.getSerializableExtra("name");
                            setStart(startInfo);
                            break;
                        case 1:
                            TrafficInfo endInfo = (TrafficInfo) intent.getSerializableExtra("name");
                            setEnd(endInfo);
                            break;
                    }
                }
            }else if (Constant.locationBroadcast.equals(action)) {
                LocationInfo locationInfo=intent.getParcelableExtra(Constant.locationInfo);
                if(locationInfo==null){
                    return;
                }
                // The fix is turned into a map LatLng for distance checks and converted with
                // baiduChangeGPS for the station query.
                LatLng latLng=new LatLng(locationInfo.getLatitude(),locationInfo.getLontitude());
                LonLatInfo lonLatInfo = BaiduMapUtils.baiduChangeGPS(latLng);
                Point2D baiduPoint2d = new Point2D(lonLatInfo.getLng(), lonLatInfo.getLat());
                // The first fix always queries; after that a query runs only when the distance
                // from the last queried fix is over 20, so drift of 15 then 10 triggers one query
                // once the total passes 20.
                if(lastLatLng!=null){
                    double distance=BaiduMapUtils.getDistance(lastLatLng.longitude,lastLatLng.latitude,latLng.longitude,latLng.latitude);
                    if(distance>20){
                        lastLatLng=latLng;
                        queryNearStation(baiduPoint2d);
                    }
                }else{
                    lastLatLng=latLng;
                    queryNearStation(baiduPoint2d);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Any button other than the three floating-menu actions folds the floating menu first.
     */
    @OnClick({R.id.action_a,R.id.action_b,R.id.action_c,R.id.btn_query, R.id.button_change,R.id.frme_icon_user,R.id.layout_more,R.id.layout_one,R.id.layout_two})
    public void onViewClicked(View view) {
        if(view.getId()!=R.id.action_a&&
        view.getId()!=R.id.action_b&&
        view.getId()!=R.id.action_c
        ) {
            multipleActions.collapse();
        }
        switch (view.getId()) {
            case R.id.action_a:
                // The three menu actions need a logged-in user; an empty user id starts the login
                // flow and stops there.
                if (TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                    LoginUtils.requestLogin(context, Constant.requestLogin, null);
                    return;
                }
                //等车闹钟
                startActivity(new Intent(context, BusWaitAlarmGetOnActivity.class).putExtra("from", 0));
                break;
            case R.id.action_b:
                if (TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                    LoginUtils.requestLogin(context, Constant.requestLogin, null);
                    return;
                }
                //到站闹钟
                startActivity(new Intent(context, BusWaitAlarmGetOffActivity.class).putExtra("from", 1));
                break;
            case R.id.action_c:
                if (TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                    LoginUtils.requestLogin(context, Constant.requestLogin, null);
                    return;
                }
                //我的关注
                startActivity(new Intent(context, BusWaitAttentionActivity.class));
                break;
            case R.id.btn_query:
                verification();
                break;
            // Swaps start and end with a turn of the button; a null side clears its label, so a
            // later verification reports empty input.
            case R.id.button_change:
                // 开始旋转动画
                startLoadingAnimation();
                TrafficInfo temp = startInfo;
                startInfo = endInfo;
                endInfo = temp;
                if (startInfo != null) {
                    etInputStart.setText(startInfo.getName());
                } else {
                    etInputStart.setText(null);
                }

                if (endInfo != null) {
                    etInputEnd.setText(endInfo.getName());
                } else {
                    etInputEnd.setText(null);
                }
                break;
            case R.id.frme_icon_user://设置
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.layout_more://更多场馆
                // The first two venues are already shown inline, so the full list opens only when
                // there are more than two.
                if(ydhVenueInfoList==null || ydhVenueInfoList.size() <=2){
                    ToastUtils.showShort("没有更多信息");
                    return;
                }
                // The venue list is passed as a Serializable extra named "dataList".
                context.openActivity(new Intent(context, YDHVenueActivity.class){{
                    putExtra("dataList",ydhVenueInfoList);
                }});
                break;
            case R.id.layout_one://第一个场馆
                // Each inline venue opens only if the list has an entry at that index; otherwise
                // the tap does nothing.
                if (ydhVenueInfoList !=null && ydhVenueInfoList.size() >=1){
                    gotoMap(ydhVenueInfoList.get(0));
                }
                break;
            case R.id.layout_two://第二个场馆
                if (ydhVenueInfoList !=null && ydhVenueInfoList.size() >1){
                    gotoMap(ydhVenueInfoList.get(1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在地图上显示场馆或公交站点
     */
    private void gotoMap(YDHVenueInfo ydhVenueInfo) {
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.name = ydhVenueInfo.getGymnasiumName();
        poiInfo.address = ydhVenueInfo.getAddress();
        Point2D point2D = Util.lonLat2Mercator(ydhVenueInfo.getLng(),ydhVenueInfo.getLat());
        poiInfo.point2d = point2D;
        Intent i = new Intent();
        if(poiInfo.name.endsWith("(公交站点)")) {
            String busname=poiInfo.name.replace("(公交站点)","");
            i.putExtra("name", busname);
            i.putExtra("tag", 1);
            i.setClass(context, AroundStationMapActivity.class);
        }else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("poiinfo", poiInfo);
            bundle.putInt("icon", R.drawable.ydh_icon_changguan);
            i.putExtras(bundle);
            i.setClass(context, PoiMapSearchActivity.class);
        }
        context.openActivity(i);
    }

    /**
     * 起终点交换按钮旋转动画
     */
    private void startLoadingAnimation() {
        RotateAnimation mRotateAnimation;
        if (btntag == 0) {
            mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mRotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        mRotateAnimation.setDuration(500);
        mRotateAnimation.setRepeatCount(0);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // btntag flips only when the animation ends, so a second tap during a turn repeats
                // the same direction.
                btntag = (btntag == 0) ? 1 : 0;
            }
        });
        buttonChange.startAnimation(mRotateAnimation);
    }


    /**
     * 校验界面数据等信息
     */
    private void verification() {
        String inputStartName = etInputStart.getText().toString().replaceAll(" ", "");
        String inputEndName = etInputEnd.getText().toString().replaceAll(" ", "");

        if ("".equals(inputStartName) || "".equals(inputEndName)) {
            Toast.makeText(context, "输入的站点不能为空", Toast.LENGTH_SHORT).show();
        } else if (inputStartName.equals(inputEndName) && !(inputStartName.equals("地图选点"))) {
            Toast.makeText(context, "起始站点不能相同", Toast.LENGTH_SHORT).show();
        } else {
            startQuery(startInfo, endInfo);
        }
    }

    /**
     * Runs the transfer analysis off the main thread with the LESS_TIME tactic; the location code
     * must be 0, or a toast appears and nothing runs.
     */
    private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo) {
        if (AppContext.locationInfo.getCode() != 0) {
            ToastUtils.showShort("获取定位中,请检查是否开启定位");
            return;
        }
        // Disabling the button and showing the dialog block a second query until the result is
        // applied.
        btnChange.setClickable(false);
        progressDialog.show();
        ToastUtils.printLog("起始点"+startInfo.getLng()+","+startInfo.getLat());
        ToastUtils.printLog("结束点"+endInfo.getLng()+","+endInfo.getLat());
        Thread traficThread = new Thread() {
            TransferTactic tactic;
            TrafficTransferUtil.SolutionsResult solutionsResult;
            @Override
            public void run() {
                tactic = TransferTactic.LESS_TIME;
                solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(ServerURL.url_mapTraffic, tactic, startInfo,
                        endInfo);
                // The result is applied on the UI thread, and skipped when the fragment is no
                // longer added to its activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        btnChange.setClickable(true);
                        // Connectivity is checked only after the analysis, so a network failure
                        // shows the network error instead of "no transfer".
                        if(!NetUtil.isNetConnected(context)){
                            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Walking is offered first when suggested; otherwise the list opens only
                        // when there is at least one group and as many paths as group names, so 3
                        // names with 3 paths open the list but 3 with 2 give the no-transfer
                        // toast.
                        if (solutionsResult != null && solutionsResult.suggestWalking) {
                            TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
                        } else if (solutionsResult != null && solutionsResult.groupNames.size() >= 1 && solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()) {
                            Intent intent = new Intent(context, TransferSolutionsListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", solutionsResult);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        };
        traficThread.start();
    }

    /**
     * 显示体育馆数据
     */
    private void setVenueValue() {
        if (ydhVenueInfoList != null){
            if (ydhVenueInfoList.size() == 1){
                txtVenue1.setText(ydhVenueInfoList.get(0).getGymnasiumName());
            }else if (ydhVenueInfoList.size() >= 2){
                txtVenue1.setText(ydhVenueInfoList.get(0).getGymnasiumName());
                txtVenue2.setText(ydhVenueInfoList.get(1).getGymnasiumName());
            }
        }
    }

    /**
     * 获取场馆列表
     */
    private void getVenueList() {
        // Loads the venue list; resultCode 0 replaces it from the "data" array and refreshes the
        // inline names, and any other code shows the server's "msg" text.
        HttpUtilsYDH.get(new RequestParams(ServerURLYDH.url_getVenueList), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode ==0){
                        ydhVenueInfoList = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<YDHVenueInfo>>() {
                        }.getType());
                        bannerHandler.sendEmptyMessage(CODE_VENUELIST);
                    }else{
                        Message message = new Message();
                        message.obj = jsonObject.optString("msg");
                        message.what = CODE_SHOW_MSG;
                        bannerHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Dismisses the station popup when it is showing and returns true; otherwise returns false, so
     * the caller can tell whether this call closed anything.
     */
    public boolean closePopWindow(){
        if(popupWindow!= null && popupWindow.isShowing()){
            popupWindow.dismiss();
            return true;
        }else{
            return false;
        }
    }
}
