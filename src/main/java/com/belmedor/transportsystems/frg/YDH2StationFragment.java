/*
 * Shows a list of hub stations loaded from the server. The fragment lets the user open a map
 * screen for a chosen station. onCreate stores the host activity, and onCreateView inflates the
 * layout, binds the views, and calls init. init sets the title and wires the retry and item-click
 * listeners, then starts the first query. queryDatas shows the loading state and issues a GET
 * request; its callback replaces stationList and switches the MultiStateView to empty, content or
 * error. Tapping the error or empty view re-runs the query.
 */
package com.belmedor.transportsystems.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.activity.YDHStationInfoMapActivity;
import com.belmedor.transportsystems.adapter.YDHStationAdapter;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class YDH2StationFragment extends Fragment {

    /**
     * Cast in onCreate, so the host must be a YDHMainActivity or onCreate throws
     * ClassCastException.
     */
    YDHMainActivity context;
    Unbinder unbinder;

    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.listView_result)
    ListView listview_result;
    @BindView(R.id.multiStateView)
    MultiStateView mMultiStateView;


    private YDHStationAdapter stationAdapter;
    /**
     * Starts empty and is replaced as a whole by each successful response, never appended to.
     */
    private List<StationInfo> stationList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (YDHMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ydh2, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {

        txtTitlename.setText("枢纽站");

        // Both the error and the empty placeholder act as retry buttons through the same listener.
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes stationList, which is the same list the current adapter was
                // built from.
                StationInfo ls = stationList.get(position);
                Bundle bundles = new Bundle();
                // The station is passed as a Serializable extra under the key info for the map
                // screen.
                bundles.putSerializable("info", ls);
                context.openActivity(YDHStationInfoMapActivity.class, bundles);
            }
        });

        queryDatas();
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryDatas();
        }
    };

    /**
     * 获取查询结果
     */
    protected void queryDatas() {
        // The request carries no parameters beyond the fixed station URL.
        RequestParams params = new RequestParams(ServerURLYDH.url_getTrafficHubStation);
        mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
        HttpUtilsYDH.get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when resultCode is missing, so a reply without it takes the
                    // success branch.
                    int resultCode = json.optInt("resultCode");
                    if (resultCode == 0) { // 成功
                        stationList = new Gson().fromJson(json.getJSONArray("data").toString(),
                                new TypeToken<List<StationInfo>>() {
                                }.getType());
                    } else { // 失败
                        // On a failure code stationList keeps its earlier contents, so the state
                        // chosen below reflects the previous load.
                        ToastUtils.showLong(json.optString("msg"));
                    }
                    // For example, a data array of [] gives size 0, which shows EMPTY and leaves
                    // the old adapter in place.
                    if (stationList.size() < 1) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        return;
                    } else {
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    // A new adapter is built on every successful load rather than updating the
                    // existing one.
                    stationAdapter = new YDHStationAdapter(context, stationList);
                    listview_result.setAdapter(stationAdapter);
                } catch (Exception e) {
                    // A parse error, such as a missing data array, only prints the trace, so the
                    // view stays in the loading state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The field is null once onDestroyView has unbound the views, so a late error is
                // ignored.
                if (mMultiStateView == null) {
                    return;
                }
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. A second unbind on the same binder throws.
        unbinder.unbind();
    }

}
