/*
 * Nearby bus lines screen: init converts the current location from AppContext into GPS coordinates
 * and calls queryNearLine, which asks BusURL.getNearLine for lines around that point with a radius
 * argument of 800. The MultiStateView shows loading while the request runs, then content, empty or
 * error. Tapping the error or empty view repeats the same lookup. Parsed results are held in
 * nearLineInfoList, which both the adapter and the item click handler read, and a tapped line
 * opens BusWaitActivity.
 */
package com.belmedor.transportsystems.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.Point2D;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.NearLineAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.NearLineInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.LogUtil;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 周边线路
 */
public class NearLineActivity extends BaseActivity {

    private ListView listview_result;

    private NearLineAdapter busWaitNearAdapter;
    private List<NearLineInfo> nearLineInfoList = new ArrayList<>();
    private Context context;
    private MultiStateView mMultiStateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_near_line);

        // getViews must come first, since init attaches the item listener to listview_result.
        getViews();
        init();

    }

    /**
     * Retry handler: calls AppContext.getLatLng again on each tap, so a retry uses whatever
     * location it holds at that moment.
     */
    View.OnClickListener layoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LonLatInfo lonLatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
            // Point2D takes longitude as x and latitude as y, and queryNearLine sends them in that
            // order.
            Point2D p = new Point2D(lonLatInfo.getLng(), lonLatInfo.getLat());
            queryNearLine(p);
        }
    };

    private void init(){
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list the adapter was built from, so positions match the rows
                // shown.
                NearLineInfo nli = nearLineInfoList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("name", nli.getLineName());   //线路名称
                bundle.putInt("isUpDown", nli.getIsUpDown());           //上下行
                bundle.putInt("stationNum", -1);            //站牌编号
                openActivity(BusWaitActivity.class, bundle);
            }
        });


        LonLatInfo lonLatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
        Point2D p = new Point2D(lonLatInfo.getLng(), lonLatInfo.getLat());
        queryNearLine(p);
    }

    private void getViews(){
        listview_result = (ListView)findViewById(R.id.listView_result);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle("周边线路");
        ToolBarUtil.setBackBar(toolBar, this);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 根据经纬度查找周边的公交线路
     *
     * @param p
     */
    protected void queryNearLine(Point2D p) {

        // Coordinates become strings by concatenation, e.g. x 120.5 and y 30.2 are sent as "120.5"
        // and "30.2"; the radius goes as the string "800".
        BusURL.getNearLine(p.x + "", p.y + "", "800", new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onSuccess(Object t) {
                LogUtil.showLog("----t----"+t.toString());
                String result = t.toString();
                try {

                    Gson gson = new Gson();
                    // If parsing throws, the catch only logs and nearLineInfoList keeps its
                    // previous value: an empty list on the first query, or the last results on a
                    // retry.
                    nearLineInfoList = gson.fromJson(result, new TypeToken<List<NearLineInfo>>() {
                    }.getType());
                    // Gson returns null for an empty or null body; replacing it with an empty list
                    // keeps the size check below from failing.
                    if (nearLineInfoList == null) {
                        nearLineInfoList = new ArrayList<>();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                // An empty list shows the EMPTY state, whose view reruns the query when tapped.
                if(nearLineInfoList.size()<1){
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }else{
                    mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    // A new adapter is set on every success instead of the old one being updated.
                    busWaitNearAdapter = new NearLineAdapter(context, nearLineInfoList);
                    listview_result.setAdapter(busWaitNearAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only the view state changes; the list keeps its previous contents.
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

}
