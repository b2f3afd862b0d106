/*
 * Lets the user pick a bus line and turns its stations into pre-filled reminder or watch records,
 * which are then listed for adding. The "fromActivity" launch bundle sets the mode. isonOroff
 * picks a boarding reminder (0), an alighting reminder (1) or a waiting watch (2). fromBusWait
 * decides whether the given line name loads at once or the user first searches by typing. Typing
 * runs a fuzzy line-name query into listRulestOne, and tapping a name runs the full line query,
 * which fills the per-direction lists. The radio buttons then swap the ListView adapter between
 * the up and down lists built by that last query.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.AlarmGetonInsertAdapter;
import com.belmedor.transportsystems.adapter.BusWaitAddAlarmAdapter;
import com.belmedor.transportsystems.adapter.BusWaitAttentionInsertAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.bean.BusWaitAttentionInfo;
import com.belmedor.transportsystems.bean.LineInfo;
import com.belmedor.transportsystems.bean.LineStationInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.Network;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_rail_transit_search_station)
public class BusWaitAddAlarmActivity extends BaseActivity {
    /**
     * 查询结果列表显示
     */
    @ViewInject(R.id.result_listview)
    private ListView list;
    /**
     * 查询结果为空时显示
     */
    @ViewInject(R.id.no_result)
    private TextView noResult;
    /**
     * Spinner shown while a request is running and hidden in every success, empty and failure
     * branch.
     */
    @ViewInject(R.id.search_bar)
    private ProgressWheel searchBar;
    @ViewInject(R.id.input_text)
    private EditText intputTxt;
    @ViewInject(R.id.input_rl)
    private RelativeLayout input_rl;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    /**
     * Holds the two direction radio buttons. It is shown only when the full line query returns
     * more than one direction, and hidden again whenever a new name search starts or the device is
     * offline.
     */
    @ViewInject(R.id.linegroup)
    private LinearLayout linegroup;
    /**
     * The up button selects the lists built from the first direction, the down button those built
     * from the last direction. Their labels are replaced from the query result.
     */
    @ViewInject(R.id.radio_up)
    private RadioButton up;
    @ViewInject(R.id.radio_down)
    private RadioButton down;
    /**
     * Read once in onCreate. When true, the search box is hidden and lineName is loaded directly.
     */
    private Boolean fromBusWait;

    /**
     * 搜索线路结果
     */
    private List<String> listRulestOne = new ArrayList<>();
    /**
     * Created only in search mode. The item click handler compares the list's current adapter
     * against it to tell name rows from station rows.
     */
    private BusWaitAddAlarmAdapter addAlarmAdapter;
    /**
     * 结果状态:0一直隐藏,1一直显示
     */
    private int resultFlag;
    /**
     * 判断是设置上车提醒（0）还是下车提醒（1）还是候车关注（2）
     */
    private int isonOroff;
    /**
     * Launch line name. The lineName parameter of getLineInfo shadows it inside that method, and
     * that parameter is what each record receives.
     */
    private String lineName;
    /**
     * Result of the last full line query. Element 0 is used as the up direction and the last
     * element as the down direction, and these are the same element when the list has one entry.
     */
    private List<LineInfo> lineInfoList;
    /**
     * Reminder records for modes 0 and 1. They are cleared on every non-empty line query, and the
     * radios wrap them in a new adapter on each tap.
     */
    ArrayList<AlarmGetonInfo> alarmInfosUp = new ArrayList<>();
    ArrayList<AlarmGetonInfo> alarmInfosDown = new ArrayList<>();

    /**
     * Watch records, filled only in mode 2. The radio buttons show them the same way as the
     * reminder lists.
     */
    ArrayList<BusWaitAttentionInfo> attentionListUp = new ArrayList<>();
    ArrayList<BusWaitAttentionInfo> attentionListDown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event methods. Every view field is null before this,
        // so initView must come after it.
        x.view().inject(this);
        // All three extras come from the bundle stored under "fromActivity". The caller must
        // always supply it, because getBundleExtra returns null when it is absent.
        isonOroff = getIntent().getBundleExtra("fromActivity").getInt("isonOroff");
        fromBusWait = getIntent().getBundleExtra("fromActivity").getBoolean("fromBusWait");
        lineName = getIntent().getBundleExtra("fromActivity").getString("linename");
        initView();
    }

    private void initView() {
        // Direct mode: no search box, and the title follows the mode. Any isonOroff other than 0,
        // 1 or 2 leaves the toolbar title unchanged.
        if (fromBusWait) {
            input_rl.setVisibility(View.GONE);
            if(isonOroff == 0){
                toolbar.setTitle("上车提醒");
            }else if(1 == isonOroff){
                toolbar.setTitle("下车提醒");
            }else if(2 == isonOroff){
                toolbar.setTitle("候车关注");
            }
            getLineInfo(lineName);
        } else {
            intputTxt.setHint("请输入线路名");
            noResult.setText("未查询到相关内容，请重新输入");
            searchBar.setVisibility(View.GONE);
            noResult.setVisibility(View.GONE);
            // The watcher runs a fuzzy query after every edit, so each keystroke in a non-empty
            // box sends a request.
            intputTxt.addTextChangedListener(watcher);
            // Results stay hidden until the first fuzzy query returns names.
            list.setVisibility(View.GONE);// 结果隐藏
            addAlarmAdapter = new BusWaitAddAlarmAdapter(mContext, listRulestOne);
            list.setAdapter(addAlarmAdapter); // 适配器填充结果
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Acts only after a name list has been shown and while the list still holds
                    // the name adapter. Once getLineInfo swaps in a station adapter, taps on
                    // station rows do nothing here.
                    if (resultFlag == 1 && list.getAdapter() == addAlarmAdapter) {
                        String name = listRulestOne.get(position);
                        // 选中线路时不再触发线路名搜索, 否则其结果可能盖掉站点列表
                        intputTxt.removeTextChangedListener(watcher);
                        intputTxt.setText(name);
                        intputTxt.addTextChangedListener(watcher);
                        // Puts the caret after the chosen name, e.g. a four-character name puts it
                        // at index 4.
                        intputTxt.setSelection(name.length());
                        // Loads the full line for the tapped name, which replaces the list's
                        // adapter with station rows.
                        getLineInfo(listRulestOne.get(position).toString());
                    }
                }
            });
        }
        // The back arrow is set in both modes.
        ToolBarUtil.setBackBar(toolbar, this);
    }

    /**
     * Each radio tap builds a new adapter over the lists from the last line query instead of
     * updating the current adapter. The mode number passed to the adapter is always the same as
     * isonOroff.
     */
    @Event(value = {R.id.radio_down, R.id.radio_up, R.id.delet_text})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_up:
                if (isonOroff == 0) {
                    list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, this, 0));
                } else if (isonOroff == 1) {
                    list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, this, 1));
                } else if (isonOroff == 2) {
                    list.setAdapter(new BusWaitAttentionInsertAdapter(attentionListUp, this, 2));
                }
                break;
            case R.id.radio_down:
                if (isonOroff == 0) {
                    list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosDown, this, 0));
                } else if (isonOroff == 1) {
                    list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosDown, this, 1));
                } else if (isonOroff == 2) {
                    list.setAdapter(new BusWaitAttentionInsertAdapter(attentionListDown, this, 2));
                }
                break;
            // Clearing the box fires afterTextChanged, which ignores empty text, so no query is
            // sent.
            case R.id.delet_text:
                intputTxt.setText("");
                break;
            default:
        }
    }

    /**
     * Fuzzy line-name search. The response is read as a JSON array of objects, and their
     * "line_name" strings replace the contents of listRulestOne in response order.
     */
    private void getLineNameLike(String lineName) {
        AjaxParams jsonParams = new AjaxParams();
        jsonParams.put("lineName", lineName);
        HttpUtils.getSington(this).post(BusURL.url_SearchZhengZhouBusLineLike, jsonParams, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                searchBar.setVisibility(View.VISIBLE);// 开启加载动画
                noResult.setVisibility(View.GONE);
                // Hides the direction radios, because a new name search leaves the previously
                // loaded line's directions out of view.
                linegroup.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(Object o) {
                if (o.toString() != null && o.toString().length() > 0) {
                    try {
                        // Cleared before parsing, so names from an earlier search never mix with
                        // this one.
                        listRulestOne.clear();
                        JSONArray jsonArray = new JSONArray(o.toString());
                        if(jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                listRulestOne.add(jsonObject.getString("line_name"));
                            }
                        }else{
                            // An empty array always shows the no-result hint, whatever resultFlag
                            // holds.
                            noResult.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);// 结果隐藏
                            searchBar.setVisibility(View.GONE);// 关闭加载动画
                            return;
                        }
                    } catch (JSONException localJSONException) {
                        // The hint shows only while no list has been displayed yet.
                        if (resultFlag == 0) {
                            noResult.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);// 结果隐藏
                            searchBar.setVisibility(View.GONE);// 关闭加载动画
                        }
                    }
                    // Reattaches the name adapter, because getLineInfo may have replaced it with a
                    // station adapter.
                    list.setAdapter(addAlarmAdapter);
                    addAlarmAdapter.dataSetChanged(listRulestOne);
                    addAlarmAdapter.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);// 结果展示
                    searchBar.setVisibility(View.GONE);// 关闭加载动画
                    noResult.setVisibility(View.GONE);//隐藏无结果提示
                    // resultFlag never returns to 0 in this class. After the first list is shown,
                    // failures and blank responses keep the previous list on screen instead of
                    // showing the hint.
                    resultFlag = 1;// 结果存在
                } else {
                    if (resultFlag == 0) {
                        noResult.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);// 结果隐藏
                        searchBar.setVisibility(View.GONE);// 关闭加载动画
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Same rule as above: a failed request shows the hint only if no list was ever
                // shown.
                if (resultFlag == 0) {
                    noResult.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);// 结果隐藏
                    searchBar.setVisibility(View.GONE);// 关闭加载动画
                }
            }
        });
    }
    /**
     * Full line query. The response is read as a JSON array of line directions, each with its
     * station list. The stations become reminder or watch records, and the up list is shown first.
     */
    private void getLineInfo(String lineName) {
        // The spinner is shown before posting, so it is visible even before onStart runs.
        searchBar.setVisibility(View.VISIBLE);
        noResult.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        AjaxParams lineNames = new AjaxParams();
        lineNames.put("lineName", lineName);
        HttpUtils.getSington(this).post(BusURL.url_SearchZhengZhouBusLineAll, lineNames,
                new HttpUtils.ResultCallBack() {
                    @Override
                    public void onStart() {
                        searchBar.setVisibility(View.VISIBLE);// 开启加载动画
                        noResult.setVisibility(View.GONE);
                        list.setVisibility(View.GONE);
                    }
                    @Override
                    public void onSuccess(Object o) {
                        String s = o.toString();
                        if (s != null) {
                            // Before Gson parses the response, an empty "lineInfo" array is turned
                            // into an empty string, e.g. "lineInfo":[] becomes "lineInfo":"".
                            if (s.contains("\"lineInfo\":[]")) {
                                s = s.replace("\"lineInfo\":[]", "\"lineInfo\":\"\"");
                            }
                            lineInfoList = new Gson().fromJson(s, new TypeToken<List<LineInfo>>() {
                            }.getType());
                            // A null or empty result shows the hint and returns before the lists
                            // are cleared, so the previous records are kept.
                            if (lineInfoList == null || lineInfoList.isEmpty()) {
                                noResult.setVisibility(View.VISIBLE);
                                list.setVisibility(View.GONE);// 结果隐藏
                                searchBar.setVisibility(View.GONE);// 关闭加载动画
                                return;
                            }
                            List<LineStationInfo> lineUpStationInfo = lineInfoList.get(0).getStations();

                            // All four lists are cleared so records from an earlier line never mix
                            // in. The lists the mode does not use stay empty.
                            alarmInfosUp.clear();
                            alarmInfosDown.clear();

                            attentionListUp.clear();
                            attentionListDown.clear();
                            if (isonOroff == 2) {
                                BusWaitAttentionInfo attentionUp;
                                // Watch records for the up direction carry the fixed direction
                                // flag 0 and a 1-based station number, e.g. the third station gets
                                // 3.
                                for (int i = 0; i < lineUpStationInfo.size(); i++) {
                                    attentionUp = new BusWaitAttentionInfo();
                                    attentionUp.setStationId(lineUpStationInfo.get(i).getStationId());
                                    attentionUp.setUserId(AppContext.mUserModel.getUserId());
                                    attentionUp.setStationName(lineUpStationInfo.get(i).getStationName());
                                    attentionUp.setIsUpDown(0);
                                    attentionUp.setStationNum(i + 1);
                                    attentionUp.setLineName(lineName);
                                    // The direction label of an up watch record is the first
                                    // station of the last direction in lineInfoList.
                                    attentionUp.setOrientationInfo(lineInfoList.get(lineInfoList.size() - 1).getStations().get(0).getStationName());
                                    attentionListUp.add(attentionUp);
                                }
                            } else {
                                AlarmGetonInfo up;
                                for (LineStationInfo stationInfo : lineUpStationInfo) {
                                    up = new AlarmGetonInfo();
                                    up.setStationId(stationInfo.getStationId());
                                    up.setUserID(AppContext.mUserModel.getUserId());
                                    up.setStationName(stationInfo.getStationName());
                                    up.setStationLng(stationInfo.getLng());
                                    up.setStationLat(stationInfo.getLat());
                                    // Every reminder starts with the same defaults: distance 0.5,
                                    // count 1, active from 00:00 to 23:59, and switched on.
                                    up.setStationDistance(0.5);
                                    up.setLineName(lineName);
                                    up.setStationCount(1);
                                    // Reminders take the direction flag from the server data,
                                    // while watch records use a fixed 0 or 1.
                                    up.setIsUpDown(lineInfoList.get(0).getIsUpDown());
                                    // Station number is the 1-based position found by indexOf in
                                    // the first direction's list, e.g. the third station gives 3.
                                    up.setStationNum(lineInfoList.get(0).getStations().indexOf(stationInfo) + 1);
                                    // The direction label is the last station of this same
                                    // direction.
                                    up.setOrientationInfo(lineUpStationInfo.get(lineUpStationInfo.size() - 1).getStationName());
                                    up.setStartTime("00:00");
                                    up.setEndTime("23:59");
                                    up.setAlarmSwitch(true);
                                    // Only modes 0 and 1 reach here, so mode 0 gives 0 and mode 1
                                    // gives 1.
                                    if (isonOroff == 0) {
                                        up.setIsGetonorGetoff(0);
                                    } else {
                                        up.setIsGetonorGetoff(1);
                                    }
                                    alarmInfosUp.add(up);
                                }
                            }
                            // A single-direction line hides the radios and leaves both down lists
                            // empty.
                            if (lineInfoList.size() == 1) {
                                linegroup.setVisibility(View.GONE);
                            } else {
                                linegroup.setVisibility(View.VISIBLE);
                                // Here up and down are the RadioButton fields, because the local
                                // records with those names exist only inside the loops. The up
                                // button is labelled with the first station of the last direction,
                                // the down button with the first station of the first direction.
                                up.setText(lineInfoList.get(lineInfoList.size() - 1).getStations().get(0).getStationName());
                                down.setText(lineInfoList.get(0).getStations().get(0).getStationName());
                                // The down direction is always the last element of lineInfoList.
                                List<LineStationInfo> lineDownStationInfo = lineInfoList.get(lineInfoList.size() - 1).getStations();
                                if (isonOroff == 2) {
                                    BusWaitAttentionInfo attentionDown;
                                    for (int i = 0; i < lineDownStationInfo.size(); i++) {
                                        attentionDown = new BusWaitAttentionInfo();
                                        attentionDown.setStationId(lineDownStationInfo.get(i).getStationId());
                                        attentionDown.setUserId(AppContext.mUserModel.getUserId());
                                        attentionDown.setStationName(lineDownStationInfo.get(i).getStationName());
                                        attentionDown.setIsUpDown(1);
                                        attentionDown.setLineName(lineName);
                                        attentionDown.setStationNum(i + 1);
                                        // The direction label of a down watch record is the first
                                        // station of the first direction.
                                        attentionDown.setOrientationInfo(lineInfoList.get(0).getStations().get(0).getStationName());
                                        attentionListDown.add(attentionDown);
                                    }
                                } else {
                                    AlarmGetonInfo down;
                                    for (LineStationInfo stationInfo : lineDownStationInfo) {
                                        down = new AlarmGetonInfo();
                                        down.setStationId(stationInfo.getStationId());
                                        down.setUserID(AppContext.mUserModel.getUserId());
                                        down.setStationName(stationInfo.getStationName());
                                        down.setStationLng(stationInfo.getLng());
                                        down.setStationDistance(0.5);
                                        down.setStationLat(stationInfo.getLat());
                                        down.setLineName(lineName);
                                        down.setStationCount(1);
                                        down.setIsUpDown(lineInfoList.get(lineInfoList.size() - 1).getIsUpDown());
                                        // 1-based position within the last direction's station
                                        // list.
                                        down.setStationNum(lineInfoList.get(lineInfoList.size() - 1).getStations().indexOf(stationInfo) + 1);
                                        down.setOrientationInfo(lineDownStationInfo.get(lineDownStationInfo.size() - 1).getStationName());
                                        down.setStartTime("00:00");
                                        down.setEndTime("23:59");
                                        down.setAlarmSwitch(true);
                                        if (isonOroff == 0) {
                                            down.setIsGetonorGetoff(0);
                                        } else {
                                            down.setIsGetonorGetoff(1);
                                        }
                                        alarmInfosDown.add(down);
                                    }
                                }
                            }
                            // The up list is always shown first, and the radio selection is not
                            // changed to match.
                            if (isonOroff == 0) {
                                list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, BusWaitAddAlarmActivity.this, 0));
                            } else if (isonOroff == 1) {
                                list.setAdapter(new AlarmGetonInsertAdapter(alarmInfosUp, BusWaitAddAlarmActivity.this, 1));
                            } else if (isonOroff == 2) {
                                list.setAdapter(new BusWaitAttentionInsertAdapter(attentionListUp, BusWaitAddAlarmActivity.this, 2));
                            }
                            noResult.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            searchBar.setVisibility(View.GONE);// 关闭加载动画
                            hideInput(intputTxt);
                        }
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Unlike the name search, a failure here always shows the hint and hides
                        // the list.
                        noResult.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);// 结果隐藏
                        searchBar.setVisibility(View.GONE);// 关闭加载动画
                    }
                });
    }

    /**
     * 文本输入事件
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is trimmed first, so whitespace alone sends nothing and the trimmed text is
            // what gets queried.
            if (!TextUtils.isEmpty(intputTxt.getText().toString().trim())) {
                if (Network.checkNetWork(mContext)) {
                    getLineNameLike(intputTxt.getText().toString().trim());
                    // Restores the hint text that the offline branch may have replaced.
                    noResult.setText("未查询到相关内容，请重新输入");
                } else {
                    // When offline, no request is made. Instead the network-error hint is shown
                    // and the direction radios are hidden.
                    noResult.setText(getResources().getString(R.string.common_network_error));
                    searchBar.setVisibility(View.GONE);// 关闭加载动画
                    noResult.setVisibility(View.VISIBLE);
                    linegroup.setVisibility(View.GONE);
                }
            }
        }

    };
}
