/*
 * Shows the stations of one rail transit line in both travel directions. queryStationLoc posts the
 * line number to the server and parses the first result's "up" and "down" station arrays into
 * upList and downList. It shows the up list first, with the terminal names in the from/to text
 * views, and then caches the whole line as JSON in SharedPreferences. The exchange button swaps
 * the labels and the displayed direction. isClikUp records the direction on screen and decides
 * which list an item tap indexes. A tap opens RailTransitExistMapActivity with that station's
 * details and its pass times in both directions. changLine switches to another line and reloads
 * it, starting again in the up direction.
 */
package com.belmedor.transportsystems.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.RailTransitExistMapActivity;
import com.belmedor.transportsystems.adapter.RailTransitLineQueryFragmentAdapter;
import com.belmedor.transportsystems.adapter.RailTransitLineQuerySpinnerAdapter;
import com.belmedor.transportsystems.base.BaseFragment;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.RailTransitAllLineStationInfo;
import com.belmedor.transportsystems.bean.RailTransitInfo;
import com.belmedor.transportsystems.utils.ChinesePy;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 轨道交通查询Fragment
 */

public class RailTransitLineQueryFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.rail_transit_line_query_exchangeBtn)
    private ImageButton exchangeStation;
    @ViewInject(R.id.rail_transit_line_query_from_tv)
    private TextView fromStation;
    @ViewInject(R.id.rail_transit_line_query_to_tv)
    private TextView toStation;
    @ViewInject(R.id.rail_transit_line_query_lineinfo)
    private ListView stationInfoList;
    @ViewInject(R.id.rail_transit_line_query_linename)
    private Spinner lineName;
    /**
     * The list most recently handed to the adapter; the code points it at either the up list or
     * the down list.
     */
    private List<RailTransitInfo> railTransitInfos;
    private Context mcontext;
    private View mBaseView;
    private RailTransitLineQueryFragmentAdapter adapter;
    //线路查询数据
    private Boolean isClikUp = true;
    /**
     * These two lists are reused across requests: onSuccess clears and refills them instead of
     * replacing them. They are also stored into allLineStationInfo, so both references see the
     * same contents.
     */
    private List<RailTransitInfo> upList = new ArrayList<>();
    private List<RailTransitInfo> downList = new ArrayList<>();
    /**
     * Holds the most recently loaded line. While it is null, the exchange button does nothing.
     */
    private RailTransitAllLineStationInfo allLineStationInfo = new RailTransitAllLineStationInfo();
    //调用Spinner的列表显示
    private List<RailTransitAllLineStationInfo> allLineStationInfoList = new ArrayList<>();

    /**
     * A single Intent is reused for every item tap. Each putExtra overwrites the previous value
     * under the same key.
     */
    private Intent intent = new Intent();

    @ViewInject(R.id.line_query_StateView)
    private MultiStateView line_query_StateView;


    /**
     * The line number sent to the server. The first load, retries from the state view and the
     * item-click extras all use it.
     */
    private String changLineNo = "1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mcontext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_rail_transit_line_query, null);
        // Binds the @ViewInject fields against the inflated layout; it must come after inflate,
        // since it searches mBaseView.
        x.view().inject(this, mBaseView);
        return mBaseView;
    }


    @Override
    protected void initView(View view) {

        //设置加载异常和无数据 和 重新加载按钮点击监听
        line_query_StateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        line_query_StateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

        exchangeStation.setOnClickListener(this);
        //站点查询头部适配器
        lineName.setAdapter(new RailTransitLineQuerySpinnerAdapter(mcontext, allLineStationInfoList));
        adapter = new RailTransitLineQueryFragmentAdapter(mcontext, railTransitInfos);
        stationInfoList.setAdapter(adapter);

        stationInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping position 3 while the up list is shown sends the details of
                // upList[3], with start2endTime in the form "startPassTime-endPassTime".
                // end2startTime is then taken from the down-list station with the same stationId.
                if (isClikUp) {
                    intent.putExtra("lineNo", changLineNo);
                    intent.putExtra("stationId", upList.get(position).getStationId());
                    intent.putExtra("lat", upList.get(position).getLat());
                    intent.putExtra("lng", upList.get(position).getLng());
                    intent.putExtra("stationName", upList.get(position).getStationName());
                    intent.putExtra("start2endTime", upList.get(position).getStartPassTime() + "-" + upList.get(position).getEndPassTime());
                    // Linear scan by stationId. If no down station matches, this tap does not set
                    // end2startTime; if several match, the last one wins.
                    for (int i = 0; i < downList.size(); i++) {
                        if (upList.get(position).getStationId().equals(downList.get(i).getStationId())) {
                            intent.putExtra("end2startTime", downList.get(i).getStartPassTime() + "-" + downList.get(i).getEndPassTime());
                        }
                    }
                } else {
                    intent.putExtra("lineNo", changLineNo);
                    intent.putExtra("stationId", downList.get(position).getStationId());
                    intent.putExtra("lat", downList.get(position).getLat());
                    intent.putExtra("lng", downList.get(position).getLng());
                    intent.putExtra("stationName", downList.get(position).getStationName());
                    intent.putExtra("start2endTime", downList.get(position).getStartPassTime() + "-" + downList.get(position).getEndPassTime());
                    for (int i = 0; i < upList.size(); i++) {
                        if (downList.get(position).getStationId().equals(upList.get(i).getStationId())) {
                            intent.putExtra("end2startTime", upList.get(i).getStartPassTime() + "-" + upList.get(i).getEndPassTime());
                        }
                    }
                }
                intent.putExtra("startStation", allLineStationInfo.getEndStation());
                intent.putExtra("endStation", allLineStationInfo.getStartStation());
                startActivity(intent.setClass(mcontext, RailTransitExistMapActivity.class));
            }
        });

    }

    @Override
    protected void initData() {
        //首先去缓存取数据，再判断是请求网络还是显示本地数据
        SharedPreferences sp = mcontext.getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE);
        // Reads the JSON that savaDataToLocal writes under the same key in the same preferences
        // file.
        if (sp.contains("allLineStationInfo")) {
            String json = sp.getString("allLineStationInfo", "");
            allLineStationInfo = new Gson().fromJson(json, new TypeToken<RailTransitAllLineStationInfo>() {}.getType());
        }
        allLineStationInfo = null;
        if (allLineStationInfo != null) {
          //不为空则显示数据
            if (adapter != null) {
                railTransitInfos = allLineStationInfo.getUpRailTransitInfo();
                adapter.dataSetChanged(railTransitInfos);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new RailTransitLineQueryFragmentAdapter(mcontext, allLineStationInfo.getUpRailTransitInfo());
                stationInfoList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } else {
            //为空则请求网络
            queryStationLoc(changLineNo);
        }

    }

    /**
     * 切换路线
     * @param changLineNo 线路id
     */
    public void changLine(String changLineNo) {
        // Stored so that retries and item clicks use the new line. isClikUp is reset because the
        // response will display the up list.
        this.changLineNo = changLineNo;
        isClikUp = true;
        queryStationLoc(changLineNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rail_transit_line_query_exchangeBtn:
                //切换上下路线显示
                if (allLineStationInfo == null) {
                    break;
                }
                // Swaps the from/to labels so they stay in step with the direction being shown.
                String temp = fromStation.getText().toString();
                fromStation.setText(toStation.getText().toString());
                toStation.setText(temp);
                if (isClikUp) {
                    railTransitInfos = allLineStationInfo.getDownRailTransitInfo();
                    adapter.dataSetChanged(railTransitInfos);
                    adapter.notifyDataSetChanged();
                    isClikUp = false;
                } else {
                    railTransitInfos = allLineStationInfo.getUpRailTransitInfo();
                    adapter.dataSetChanged(railTransitInfos);
                    adapter.notifyDataSetChanged();
                    isClikUp = true;
                }
                break;
        }
    }
    /**
     * 获取线路信息
     *
     * @param lineNo 线路编号
     */
    private void queryStationLoc(String lineNo) {
        // Shows LOADING until the callback sets CONTENT, EMPTY or ERROR.
        line_query_StateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestParams entity = ServerURL.getParam(ServerURL.zzjtcx_getSwStationInfoAndLineInfo);
        entity.addBodyParameter("lineNo", lineNo);
        x.http().post(entity, new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Only a "success" status is parsed; any other status shows the EMPTY view.
                    if ("success".equals(result.getString("status"))) {
                        upList.clear();
                        downList.clear();
                        JSONArray arr = result.getJSONArray("results");
                        // Only the first element of "results" is used; it carries the line fields
                        // and a "stations" object with "up" and "down" arrays.
                        JSONObject results = arr.getJSONObject(0);
                        JSONArray upArr = results.getJSONObject("stations").getJSONArray("up");
                        JSONArray downArr = results.getJSONObject("stations").getJSONArray("down");


                        // After an earlier success, these getters return upList and downList,
                        // which were already emptied just above.
                        if (allLineStationInfo ==null){
                            allLineStationInfo = new RailTransitAllLineStationInfo();
                        }else {
                            allLineStationInfo.getDownRailTransitInfo().clear();
                            allLineStationInfo.getUpRailTransitInfo().clear();
                        }
                        allLineStationInfo.setLineNo(results.getString("lineNo"));
                        allLineStationInfo.setLineName(results.getString("lineName"));
                        allLineStationInfo.setStartStation(results.getString("startStation"));
                        allLineStationInfo.setEndStation(results.getString("endStation"));
                        allLineStationInfo.setStartTime(results.getString("startTime"));
                        allLineStationInfo.setEndTime(results.getString("endTime"));
                        // Each element is parsed as a RailTransitInfo, and setFistLetter receives
                        // ChinesePy().getFirstLetter of its station name before the station is
                        // appended.
                        for (int i = 0; i < upArr.length(); i++) {
                            Gson gson = new Gson();
                            RailTransitInfo upStation = gson.fromJson(upArr.getString(i), RailTransitInfo.class);
                            upStation.setFistLetter(new ChinesePy().getFirstLetter(upStation.getStationName()));
                            upList.add(upStation);
                        }
                        for (int i = 0; i < downArr.length(); i++) {
                            Gson gson = new Gson();
                            RailTransitInfo downStation = gson.fromJson(downArr.getString(i), RailTransitInfo.class);
                            downStation.setFistLetter(new ChinesePy().getFirstLetter(downStation.getStationName()));
                            downList.add(downStation);
                        }
                        // Stores the shared list objects themselves, so the next response's
                        // clear() also empties these.
                        allLineStationInfo.setUpRailTransitInfo(upList);
                        allLineStationInfo.setDownRailTransitInfo(downList);
                        //显示站点
                        fromStation.setText(allLineStationInfo.getStartStation());
                        toStation.setText(allLineStationInfo.getEndStation());
                        // Always shows the up direction, with from/to labels matching startStation
                        // → endStation.
                        railTransitInfos = upList;
                        adapter.dataSetChanged(railTransitInfos);
                        adapter.notifyDataSetChanged();
                        line_query_StateView.setViewState(MultiStateView.ViewState.CONTENT);
                        //加数据缓存到本地
                        savaDataToLocal(allLineStationInfo);

                    } else {
                        line_query_StateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    line_query_StateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                line_query_StateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    /**
     * 添加到本地
     */
    private void savaDataToLocal(RailTransitAllLineStationInfo allLineStationInfo) {
        SharedPreferences sp = mcontext.getSharedPreferences(Constant.APP_FOLDER_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes and then puts the same key in one editor. commit() writes synchronously and
        // returns a success flag, which is not checked here.
        editor.remove("allLineStationInfo");
        editor.putString("allLineStationInfo", new Gson().toJson(allLineStationInfo));
        editor.commit();
    }

    /**
     * Retry handler shared by the ERROR and EMPTY views; it always requests the current
     * changLineNo.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            queryStationLoc(changLineNo);

        }
    };
}
