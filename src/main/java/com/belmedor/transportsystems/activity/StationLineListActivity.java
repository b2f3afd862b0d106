/*
 * Looks up a station by the name passed in the intent, lists every line that passes it in sorted
 * order, and opens a wait screen for the tapped line. onCreate binds the views before starting the
 * query, because the query callbacks switch the MultiStateView between loading, empty, error and
 * content states. stationLines is filled from the first matching station's comma-separated
 * pass-line string. It backs both the adapter and item clicks, so a clicked position indexes
 * straight into it. Tapping the error or empty view runs the same query again.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.LineAndStationResultAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationLineListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LineAndStationResultAdapter resultAdapter;

    /**
     * Starts empty and is replaced on each successful query by a fixed-size list from
     * Arrays.asList, so it can be sorted in place but not grown or shrunk.
     */
    private List<String> stationLines = new ArrayList<>();
    private ListView lvStationResult;
    private StationInfo stationInfo;
    private MultiStateView mMultiStateView;
    private String stationName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_line_list);
        // Views must be bound first: initEvent starts the query, and its onStart callback sets the
        // loading state on mMultiStateView right away.
        getViews();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getViews() {
        lvStationResult = (ListView) findViewById(R.id.lv_stationResult);
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // Both the error and empty states retry by rerunning queryStationByName with the stored
        // stationName.
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    private void initEvent() {
        stationName = getIntent().getStringExtra("name");
        queryStationByName(stationName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(stationName);
        ToolBarUtil.setBackBar(toolbar, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position maps directly into stationLines because the adapter was built from that
        // same list.
        bundle.putString("name", stationLines.get(position));
        bundle.putInt("isUpDown", 0);
        bundle.putInt("stationNum", -1);
        openActivity(BusWaitActivity.class, bundle);
    }

    private void queryStationByName(String stationName){
        BusURL.getStationLikeMore(stationName, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    List<StationInfo> stationInfos = new Gson().fromJson(t.toString(),
                                                                new TypeToken<List<StationInfo>>() {}.getType());
                    if (stationInfos == null || stationInfos.size() == 0) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        return;
                    }
                    mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    // Only the first station returned is used; any further matches are ignored.
                    stationInfo = stationInfos.get(0);
                    stationLines
                            = Arrays.asList(stationInfo.getPassLine().split(","));
                    // Plain String order compares character by character, not numerically:
                    // "12,3,105" splits into 12, 3, 105 and sorts to 105, 12, 3.
                    Collections.sort(stationLines, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    // The adapter and the click listener are set only after a non-empty result, so
                    // an empty or failed query leaves the list without either.
                    resultAdapter = new LineAndStationResultAdapter(StationLineListActivity.this, stationLines);
                    lvStationResult.setAdapter(resultAdapter);
                    lvStationResult.setOnItemClickListener(StationLineListActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

        });
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryStationByName(stationName);
        }
    };
}
