/*
 * Shows one subway line: its name, first and last train times, its end stations and its station
 * list, with a button that swaps between the two directions. When the view is created,
 * getAllSubwayLines fetches every line into lineStationALl and lineNames and shows the first one
 * through setLineInfo. setLineInfo calls queryStationLoc, which fetches that line's stations and
 * lists the up direction. Tapping the line name offers lineNames in a dialog and loads the chosen
 * line by index. Tapping a station opens a map screen for that station and the last station of the
 * shown list.
 */
package com.belmedor.transportsystems.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.RailTransitExistMapActivity;
import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.adapter.YDHSubwayQueryLineAdapter;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.RailTransitAllLineStationInfo;
import com.belmedor.transportsystems.bean.SubwayLine;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class YDHSubwayQueryLineFragment extends Fragment implements AdapterView.OnItemClickListener {


    @BindView(R.id.subway_linename)
    TextView subway_linename;
    @BindView(R.id.txt_startStation)
    TextView txtStartStation;
    @BindView(R.id.txt_endStation)
    TextView txtEndStation;
    @BindView(R.id.txt_stationTime)
    TextView txtStationTime;
    @BindView(R.id.txt_ticketPay)
    TextView txtTicketPay;
    @BindView(R.id.listview_stationname)
    NoScrollListView listviewStationname;
    Unbinder unbinder;


    /**
     * onCreate casts getActivity() to this type, so hosting the fragment in any other activity
     * throws ClassCastException.
     */
    YDHSubwayActivity context;
    /**
     * lineStationALl and lineNames are filled together in the same order, so index i in the name
     * dialog maps to lineStationALl.get(i).
     */
    List<RailTransitAllLineStationInfo> lineStationALl;
    SubwayLine subwayLine;
    RailTransitAllLineStationInfo currentInfo;
    SubwayLine.ResultsBean resultsBean;
    /**
     * Holds both direction lists for the current line; it stays null until the first station query
     * succeeds, which the img_change branch checks.
     */
    SubwayLine.ResultsBean.StationsBean stationsBean;
    int isUpDown=0;//0：上行 1:下行
    YDHSubwayQueryLineAdapter queryLineAdapter;
    List<String> lineNames;
    /**
     * Starts as "1" and is replaced by each queryStationLoc call; onItemClick passes it to the map
     * screen.
     */
    String subwayLineNo="1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= (YDHSubwayActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ydh_subway_queryline, container, false);

        unbinder = ButterKnife.bind(this, view);
        listviewStationname.setOnItemClickListener(this);
        getAllSubwayLines();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    private void getAllSubwayLines() {
        // The progress dialog is dismissed after a successful parse, turned into an error dialog
        // on a non-success status or a network error, and left as is when cancelled.
        final SweetAlertDialog alertDialog = UIHelper.showProgressSweetDailog(context, "");

        RequestParams entity=new RequestParams(ServerURLYDH.url_getSwStationLinename);
        HttpUtilsYDH.post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "success" shows an error title in the same dialog and
                    // leaves the current line untouched.
                    if ("success".equals(jsonObject.optString("status"))) {

                        JSONArray jsonArray = jsonObject.optJSONArray("results");
                        lineStationALl=new ArrayList<RailTransitAllLineStationInfo>();

                        lineNames = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data1 = jsonArray.optJSONObject(i);
                            RailTransitAllLineStationInfo info = new RailTransitAllLineStationInfo();
                            // optString turns a missing field into an empty string, so a line can
                            // be shown with blank text.
                            info.setLineNo(data1.optString("lineNo"));
                            info.setLineName(data1.optString("lineName"));
                            info.setStartTime(data1.optString("startTime"));
                            info.setEndTime(data1.optString("endTime"));
                            info.setStartStation(data1.optString("startStation"));
                            info.setEndStation(data1.optString("endStation"));
                            lineStationALl.add(info);
                            lineNames.add(info.getLineName());
                        }
                        // The first line is shown by default; setLineInfo starts a second request
                        // through queryStationLoc, which opens its own progress dialog.
                        setLineInfo(lineStationALl.get(0));
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    } else {
                        alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        alertDialog.setTitleText("没有获取到数据");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置路线信息
     * @param currentInfo
     */
    private void setLineInfo(RailTransitAllLineStationInfo currentInfo) {
        this.currentInfo=currentInfo;
        subway_linename.setText(currentInfo.getLineName());
        // For example, startTime "06:00" and endTime "23:00" produce the label prefix followed by
        // "06:00-23:00".
        txtStationTime.setText("首末车:"+currentInfo.getStartTime()+"-"+currentInfo.getEndTime());
        queryStationLoc(currentInfo.getLineNo());
    }

    private void queryStationLoc(String subwayLineNo) {
        this.subwayLineNo=subwayLineNo;
        // Each newly loaded line is shown in the up direction first, so the flag is reset to
        // match.
        isUpDown=0;
        final SweetAlertDialog alertDialog = UIHelper.showProgressSweetDailog(context, "");

        RequestParams entity=new RequestParams(ServerURLYDH.url_getSwStationInfoAndLineInfo);
        entity.addBodyParameter("lineNo",subwayLineNo);

        HttpUtilsYDH.post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {

                    // Only the first entry of results is used. Any parse failure, including an
                    // empty results list, skips the list update, and finally still closes the
                    // dialog.
                    subwayLine=new Gson().fromJson(result,SubwayLine.class);
                    resultsBean= subwayLine.getResults().get(0);
                    stationsBean=resultsBean.getStations();

                    // The first response creates the adapter; later line changes only replace its
                    // list.
                    if(queryLineAdapter==null){
                        queryLineAdapter=new YDHSubwayQueryLineAdapter(context,stationsBean.getUp());
                        listviewStationname.setAdapter(queryLineAdapter);
                    }else{
                        queryLineAdapter.updateList(stationsBean.getUp());
                    }
                    // The labels come from the same up list that the adapter now shows, so they
                    // agree with the list.
                    setStartAndEndStation(stationsBean.getUp());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @OnClick({R.id.subway_linename, R.id.img_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.subway_linename:

                ToolBarUtil.showOrgDialog(context, lineNames, subway_linename, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // i is a position in lineNames, which shares its order with
                        // lineStationALl.
                        setLineInfo(lineStationALl.get(i));

                    }
                });
                break;
            case R.id.img_change:
                // Before the first station query succeeds there is nothing to swap.
                if(stationsBean==null){
                    return;
                }
                if(isUpDown==0){//0:上行
                    //切换到下行
                    if(stationsBean.getDown()==null||stationsBean.getDown().size()==0){
                        return;
                    }
                    isUpDown=1;
                    List<SubwayLine.ResultsBean.StationsBean.StationBean>  stationBeans=stationsBean.getDown();
                    queryLineAdapter.updateList(stationBeans);
                    setStartAndEndStation(stationBeans);
                }else{
                    //切换到上行
                    if(stationsBean.getUp()==null||stationsBean.getUp().size()==0){
                        return;
                    }
                    isUpDown=0;
                    List<SubwayLine.ResultsBean.StationsBean.StationBean>  stationBeans=stationsBean.getUp();
                    queryLineAdapter.updateList(stationBeans);
                    setStartAndEndStation(stationBeans);
                }
                break;
        }
    }

    /**
     * 设置起始站
     * @param stationBeans
     */
    private void setStartAndEndStation(List<SubwayLine.ResultsBean.StationsBean.StationBean> stationBeans) {
        // The list must not be empty. Its first and last entries are taken as the line's ends; for
        // stations [A, B, C], the start label is A and the end label is C.
        txtStartStation.setText(stationBeans.get(0).getStationName());
        txtEndStation.setText(stationBeans.get(stationBeans.size()-1).getStationName());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(context, RailTransitExistMapActivity.class);
        SubwayLine.ResultsBean.StationsBean.StationBean currentStation = queryLineAdapter.getItem(i);
        // The end station is the last item of the direction now shown, so swapping directions
        // changes which terminus is sent.
        SubwayLine.ResultsBean.StationsBean.StationBean endStation = queryLineAdapter.getItem(queryLineAdapter.getCount() - 1);
        intent.putExtra("lineNo", subwayLineNo);
        intent.putExtra("stationId", currentStation.getStationId());
        intent.putExtra("lng", currentStation.getLng());
        intent.putExtra("lat", currentStation.getLat());
        intent.putExtra("stationName", currentStation.getStationName());
        // The two pass times are joined with "-"; for example, "06:00" and "22:30" become
        // "06:00-22:30".
        intent.putExtra("start2endTime", currentStation.getStartPassTime()+"-"+currentStation.getEndPassTime());
        intent.putExtra("end2startTime", endStation.getStartPassTime()+"-"+endStation.getEndPassTime());
        // The startStation extra is the tapped station, not the first station of the line.
        intent.putExtra("startStation", currentStation.getStationName());
        intent.putExtra("endStation", endStation.getStationName());
        startActivity(intent);
    }
}
