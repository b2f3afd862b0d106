/*
 * Lets the user find a station by name and return the pick to the calling activity. The "flag"
 * extra only chooses the start or end hint. Typing that inserts characters runs getData on the
 * trimmed text, which posts it as stationName and, on success, replaces the list contents parsed
 * by Gson. Tapping a row serialises that RailTransitInfo to JSON, sets it as the result and closes
 * the screen.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.RailTransitSearchStationAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.RailTransitInfo;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RailTransitSearchStationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.input_text)
    private EditText inputText;
    @ViewInject(R.id.delet_text)
    private ImageView deletText;
    @ViewInject(R.id.result_listview)
    private ListView resultListview;
    @ViewInject(R.id.search_bar)
    private ProgressWheel searchBar;
    @ViewInject(R.id.no_result)
    private TextView noResult;

    private RailTransitSearchStationAdapter adapter;
    private List<RailTransitInfo> railTransitInfos = new ArrayList<>();
    /**
     * Shared result Intent, filled only when a row is tapped.
     */
    Intent intent = new Intent();
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail_transit_search_station);
        x.view().inject(this);
        ToolBarUtil.setBackBar(toolbar, this);
        initView();

    }

    private void initView() {
        String flag = getIntent().getStringExtra("flag");
        if ("start".equals(flag)) {
            inputText.setHint("请输入起点");
        } else {
            inputText.setHint("请输入终点");
        }
        searchBar.setVisibility(View.GONE);
        deletText.setVisibility(View.GONE);
        noResult.setVisibility(View.GONE);
        // watcher is a field initialiser, so it already exists when initView runs during onCreate.
        inputText.addTextChangedListener(this.watcher);
        resultListview.setVisibility(View.GONE);
        deletText.setOnClickListener(this);
        adapter = new RailTransitSearchStationAdapter(this.mContext, railTransitInfos);
        resultListview.setAdapter(adapter);
        resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // railTransitInfos is reassigned in getData to the latest parsed list, which is
                // also what the adapter holds, so the tapped position maps to the shown row.
                RailTransitInfo info = railTransitInfos.get(i);
                Gson gson = new Gson();
                intent.putExtra("rulst", gson.toJson(info));
                // Callers read the pick from the extra "rulst" with result code 10.
                setResult(10, intent);
                onBackPressed();
                finish();
            }
        });
    }

    TextWatcher watcher = new TextWatcher() {
        String string;
        int textCount;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // i2 is the number of characters inserted by this change: typing one letter gives 1, a
            // backspace gives 0.
            textCount = i2;
            string = charSequence.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Only insertions start a search; deletions, including clearing the field, hide the
            // spinner and send nothing.
            if (textCount >= 1) {
                deletText.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                noResult.setVisibility(View.GONE);
                // The whole trimmed text is searched, not just the inserted characters.
                getData(string);
            } else {
                deletText.setVisibility(View.GONE);
                searchBar.setVisibility(View.GONE);
                noResult.setVisibility(View.GONE);

            }

        }
    };

    private void getData(String content) {
        final RequestParams param = ServerURL.getParam(ServerURL.zzjtcx_getStationName);
        param.addBodyParameter("stationName", content);
        x.http().post(param, new MyCommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String status = result.getString("status");
                    if ("success".equals(status)) {
                        // optJSONArray returns null when "results" is absent or not an array,
                        // which shows the no-result text.
                        if (result.optJSONArray("results") != null) {
                            railTransitInfos.clear();
                            resultListview.setVisibility(View.VISIBLE);
                            noResult.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                            deletText.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            // The parsed list replaces the cleared one, and the adapter is given
                            // the new list before notifying.
                            railTransitInfos = gson.fromJson(String.valueOf(result.getJSONArray("results")), new TypeToken<List<RailTransitInfo>>() {
                            }.getType());
                            adapter.dataSetChanged(railTransitInfos);
                            adapter.notifyDataSetChanged();
                        } else {
                            noResult.setVisibility(View.VISIBLE);
                            resultListview.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                            deletText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                        resultListview.setVisibility(View.GONE);
                        searchBar.setVisibility(View.GONE);
                        deletText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A JSON error only logs, so the views stay as afterTextChanged left them,
                    // with the spinner showing.
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delet_text:
                // Clearing the text fires the watcher with zero inserted characters, so no search
                // is sent.
                inputText.setText("");
                break;
        }
    }


}
