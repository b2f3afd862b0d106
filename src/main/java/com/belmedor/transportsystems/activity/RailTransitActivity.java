/*
 * Hosts a rail line map and a line query as two fragments in one container, with a radio group
 * that switches between them and a toolbar text that opens a line picker. onCreate reuses the
 * fragments by tag or adds both, then requests the line list. The request's callback refills
 * lineNames and lineNos in parallel. Picking a line sends the same line number to both fragments,
 * so the two tabs always follow one line. Until the list has arrived, a tap on the line text only
 * retries the request.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.fragment.RailTransitLineMapFragment;
import com.belmedor.transportsystems.fragment.RailTransitLineQueryFragment;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 轨道交通: the line map and the line query in two tabs, and a line choice that both follow.
 * Started from FrameActivity through passNext, which hands its parameters over in the "fromActivity"
 * bundle; that bundle becomes this screen's own.
 */
public class RailTransitActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These tags let onCreate find the fragments that the FragmentManager restored after the
     * activity was recreated, so the fragments are not added a second time.
     */
    private static final String TAG_MAP = "lineMap";
    private static final String TAG_QUERY = "lineQuery";

    private TextView lineText;
    private RailTransitLineMapFragment lineMapFragment;
    private RailTransitLineQueryFragment lineQueryFragment;
    /** 线路名称和编号, 下标一一对应 */
    private final List<String> lineNames = new ArrayList<>();
    /**
     * Only the getLines callback fills or clears these two lists, and it always does both
     * together, so index i names the same line in each.
     */
    private final List<String> lineNos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle field is replaced only when the extra is present; otherwise it is left as it
        // was.
        if (getIntent().getBundleExtra("fromActivity") != null) {
            bundle = getIntent().getBundleExtra("fromActivity");
        }
        setContentView(R.layout.activity_rail_transit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("轨道交通");
        ToolBarUtil.setBackBar(toolbar, this);
        lineText = (TextView) findViewById(R.id.rail_transit_line);
        lineText.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        lineMapFragment = (RailTransitLineMapFragment) fm.findFragmentByTag(TAG_MAP);
        lineQueryFragment = (RailTransitLineQueryFragment) fm.findFragmentByTag(TAG_QUERY);
        // If either fragment is missing, both are created anew.
        if (lineMapFragment == null || lineQueryFragment == null) {
            // 两页一起加入, 切换线路时都已有视图; 先显示线路图
            lineMapFragment = new RailTransitLineMapFragment();
            lineQueryFragment = new RailTransitLineQueryFragment();
            fm.beginTransaction()
                    .add(R.id.rail_transit_content, lineMapFragment, TAG_MAP)
                    .add(R.id.rail_transit_content, lineQueryFragment, TAG_QUERY)
                    .hide(lineQueryFragment)
                    .commit();
        }
        ((RadioGroup) findViewById(R.id.rail_transit_tabs)).setOnCheckedChangeListener(this);
        // The lists are not saved with the instance state, so they are fetched again on every
        // creation, including after a recreation.
        getLines();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the map tab shows the query page; exactly one of the two
        // fragments is visible after each change.
        boolean showMap = checkedId == R.id.rail_transit_tab_map;
        getSupportFragmentManager().beginTransaction()
                .show(showMap ? lineMapFragment : lineQueryFragment)
                .hide(showMap ? lineQueryFragment : lineMapFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // The list is empty when the request has not answered yet, has failed, or returned a
        // non-success status. In that case the tap starts a new request instead of opening an
        // empty picker.
        if (lineNames.isEmpty()) {
            ToastUtils.showShort("正在获取线路，请稍后");
            getLines();
            return;
        }
        ToolBarUtil.showOrgDialog(this, lineNames, lineText, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog position indexes both parallel lists; for example, position 2 sends
                // lineNos[2] with the name lineNames[2].
                lineText.setText(lineNames.get(position));
                lineMapFragment.changLine(lineNos.get(position));
                lineQueryFragment.changLine(lineNos.get(position));
            }
        });
    }

    /**
     * 获取所有地铁线路
     */
    private void getLines() {
        x.http().post(ServerURL.getParam(ServerURL.zzjtcx_getSwStationLinename), new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // Any status other than "success" returns before the clear, so an earlier list
                // survives a failed refresh.
                if (!"success".equals(result.optString("status"))) {
                    return;
                }
                JSONArray results = result.optJSONArray("results");
                lineNames.clear();
                lineNos.clear();
                // A missing "results" array runs the loop zero times and leaves both lists empty.
                // A null entry is skipped in both lists at once, which keeps them aligned. Missing
                // keys become "" through optString.
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject line = results.optJSONObject(i);
                    if (line != null) {
                        lineNames.add(line.optString("lineName"));
                        lineNos.add(line.optString("lineNo"));
                    }
                }
            }
        });
    }
}
