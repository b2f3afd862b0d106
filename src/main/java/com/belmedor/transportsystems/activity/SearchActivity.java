/*
 * Searches bus lines and places as the user types or speaks, and opens the chosen result. Each
 * text change stores the upper-cased query in searchText and, after a 500 ms pause, a chain of
 * handler messages runs on the main thread. Message 3 fetches all lines over HTTP, 1 keeps the
 * lines whose names match and sorts them, 2 starts a background place query, and 4 appends the
 * places with distances and shows the list. resultData is the one list the handlers fill and the
 * adapter shows. Voice results and an incoming "key" extra only set the text, which starts the
 * same chain.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.HistorySearchInfoAdapter;
import com.belmedor.transportsystems.adapter.SearchResultAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SearchInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DataUtil;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.VoiceJsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.xutils.ex.DbException;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private String searchText;
    private ListView listview_result;
    private EditText editSearch;
    private ImageView tv_voice, iv_back;
    /**
     * Holds both kinds of result: type 0 entries are line names, and type 1 entries carry a place
     * serialized as JSON in the name field. Message 1 clears it and message 4 appends to it.
     */
    private List<SearchInfo> resultData = new ArrayList<SearchInfo>();
    private List<String> tempList = new ArrayList<String>();
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private ProgressWheel progressBar;
    private static String TAG = SearchActivity.class.getSimpleName();
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private SearchResultAdapter searchResultAdapter;
    private String mEngineType = "cloud";
    private Handler handler;
    /**
     * The running place query; it is interrupted when a newer one starts or the activity is
     * destroyed, so an older result is dropped.
     */
    private QueryRunnable searchThread;
    public static final String SHOW_VOICE = "showvoice";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initHandler();
        getViews();
        initEvent();
        // initEvent has already attached the text watcher, so setting the extra text here starts a
        // search at once.
        String key = getIntent().getStringExtra("key");
        if (StringUtils.isNotBlank(key)) {
            editSearch.setText(key);
            editSearch.setSelection(key.length());
        } else {
            // With no preset text, the SHOW_VOICE extra chooses between opening the voice dialog
            // and popping up the keyboard.
            if (getIntent().getBooleanExtra(SHOW_VOICE, false))
                beginVoice();
            else {
                SystemMethod.popSoftkeyboard(this, editSearch, true);
            }
        }
    }


    private void initVoice() {
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
    }

    private void beginVoice() {
        // The recognizer and its dialog are built on first use only, so a text-only search never
        // creates them.
        if (mIat == null) initVoice();
        FlowerCollector.onEvent(SearchActivity.this, "iat_recognize");
        mIatResults.clear();
        mIatDialog.show();
        ToastUtils.showShort("开始说话");
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Any non-zero code is shown to the user with its number; zero is treated as a
            // successful start.
            if (code != 0) {
                ToastUtils.showShort("初始化失败，错误码：" + code);
            }
        }
    };


    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtils.showShort(error.getPlainDescription(true));
        }

    };


    /**
     * Every result the dialog delivers, last or not, is parsed on its own, and only a non-blank
     * transcript replaces the field. The new text then goes through the text watcher just like
     * typed input.
     */
    private void printResult(RecognizerResult results) {
        String text = VoiceJsonParser.parseIatResult(results.getResultString());
        if (StringUtils.isNotBlank(text)) {
            editSearch.setText(text);
            editSearch.setSelection(text.length());
        }
    }

    /**
     * Settings are applied once when the recognizer is built: cloud engine, JSON results for
     * VoiceJsonParser, Mandarin Chinese, and the recorded audio kept as a WAV file under msc on
     * external storage.
     */
    private void setParam() {
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", "json");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("vad_bos", "4000");
        mIat.setParameter("vad_eos", "700");
        mIat.setParameter("asr_ptt", "0");
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3://查询所有线路
                        queryAllLine();
                        break;
                    // Message 1 carries the raw line-list JSON from queryAllLine. The previous
                    // results are cleared first, even if parsing then fails.
                    case 1:
                        String response = msg.obj.toString();
                        resultData.clear();
                        if (null != searchResultAdapter) {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A line is kept when its line_name contains the string
                            // DataUtil.getLikeString derives from the upper-cased search text.
                            String like = DataUtil.getLikeString(searchText);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).getString("line_name").contains(like)) {
                                    SearchInfo searchinfo = new SearchInfo();
                                    searchinfo.setType(0);
                                    searchinfo.setName(jsonArray.getJSONObject(i).getString("line_name"));
                                    resultData.add(searchinfo);
                                }
                                // Sorting by name length puts shorter names first: names K101, K1
                                // and K10 end up as K1, K10, K101.
                                Collections.sort(resultData, new Comparator<SearchInfo>() {
                                    @Override
                                    public int compare(SearchInfo lhs, SearchInfo rhs) {
                                        return lhs.getName().length() - rhs.getName().length();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The place query runs whether the line response parsed or not, so
                            // places are still searched after a bad response.
                            handler.sendEmptyMessage(2);
                        }
                        break;
                    case 2://查询所有站点
                        // The previous thread checks its interrupt flag when its query returns and
                        // drops the result, so only the newest keyword reaches message 4.
                        if (searchThread != null) searchThread.interrupt();
                        searchThread = new QueryRunnable(searchText);
                        searchThread.start();
                        break;
                    // Message 4 appends places to the lines from message 1 without clearing them,
                    // so both kinds share one list.
                    case 4:
                        progressBar.setVisibility(View.INVISIBLE);
                        GetFeaturesResult queryResults = (GetFeaturesResult) msg.obj;
                        System.out.println("模糊匹配:" + new Gson().toJson(queryResults));
                        if (queryResults != null && queryResults.features != null) {
                            for (int i = 0; i < queryResults.features.length; i++) {
                                String[] data = queryResults.features[i].fieldValues;
                                PoiInfo info = new PoiInfo();
                                info.setData(data);
                                SearchInfo searchInfo = new SearchInfo();
                                searchInfo.setType(1);
                                // The place is stored as PoiInfo JSON in the name field, and the
                                // click handler parses it back.
                                searchInfo.setName(new Gson().toJson(info));
                                // Without a location fix (0,0), the place is added without a
                                // distance.
                                double mylng = AppContext.getLatLng().longitude;
                                double mylat = AppContext.getLatLng().latitude;
                                if (mylng == 0 && mylat == 0) {
                                    resultData.add(searchInfo);
                                } else {
                                    // Fields 2 and 3 of the feature are read as Mercator x and y.
                                    // They are turned into longitude and latitude, converted with
                                    // BaiduMapUtils.GPSToBaidu, and then measured from the stored
                                    // position.
                                    Point2D latlon = Util.Mercator2lonLat((Double.parseDouble(data[2])), (Double.parseDouble(data[3])));
                                    com.baidu.mapapi.model.LatLng latlon_baidu = BaiduMapUtils.GPSToBaidu(new com.baidu.mapapi.model.LatLng(latlon.getY(), latlon.getX()));
                                    // Math.round(d / 100) / 10 keeps one decimal of d / 1000: a
                                    // getDistance result of 2345 becomes round(23.45) = 23, which
                                    // is stored as 2.3.
                                    searchInfo.setDistance((double) Math.round(DataUtil.getDistance(mylng, mylat, latlon_baidu.longitude, latlon_baidu.latitude) / 100) / 10);
                                    resultData.add(searchInfo);
                                }
                            }
                        }
                        // If the field was emptied while the query ran, the results are not shown.
                        if (TextUtils.isEmpty(editSearch.getText().toString())) return;
                        // Collections.sort is stable, so entries with equal distance keep the
                        // order in which they were added.
                        Collections.sort(resultData, new Comparator<SearchInfo>() {
                            @Override
                            public int compare(SearchInfo lhs, SearchInfo rhs) {
                                return Double.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });
                        // When nothing matched, the current adapter stays in place and only a
                        // toast is shown.
                        if (resultData.size() < 1) {
                            ToastUtils.showShort("未匹配出相关数据");
                            return;
                        }
                        // The result adapter replaces the history adapter only once there is data
                        // to show.
                        listview_result.setAdapter(searchResultAdapter);
                        searchResultAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initEvent() {
        tv_voice.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        editSearch.addTextChangedListener(textWatcher);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while no results are held.
                if (resultData == null || resultData.size() <= 0) return;
                SearchInfo info = resultData.get(position);
                // A result goes into history only when no saved entry has the same name. After a
                // save, a broadcast tagged searchFragment tells listeners to refresh.
                if (!hisrotyIssaved(info.getName())) {
                    try {
                        AppContext.db.save(info);
                        Intent intent1 = new Intent(Constant.updateBroadcast);
                        intent1.putExtra("fragmenttag", "searchFragment");
                        mContext.sendBroadcast(intent1);
                    } catch (DbException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("保存历史纪录失败");
                    }
                }
                Intent intent = new Intent();
                // Type 0 opens the waiting screen for the line with isUpDown 0 and stationNum -1.
                // Type 1 decodes the place and picks a screen from its name.
                switch (info.getType()) {
                    case 0:
                        intent.putExtra("name", info.getName());
                        intent.putExtra("isUpDown", 0);
                        intent.putExtra("stationNum", -1);
                        intent.setClass(mContext, BusWaitActivity.class);
                        break;
                    case 1:
                        PoiInfo poi = new Gson().fromJson(info.getName(), PoiInfo.class);
                        // Names ending in the bus-stop suffix open the station map under the bare
                        // stop name. Other places are passed whole as a Serializable extra.
                        if (poi.name.endsWith("(公交站点)")) {
                            intent.putExtra("name", poi.name.replace("(公交站点)", ""));
                            intent.putExtra("tag", 1);//等于一是标记点击的地点是列表上的
                            intent.setClass(mContext, AroundStationMapActivity.class);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("poiinfo", poi);
                            intent.putExtras(bundle);
                            intent.setClass(mContext, PoiMapSearchActivity.class);
                        }
                        break;
                }
                startActivity(intent);
                // The search screen closes after navigating, so back returns to whatever opened
                // it.
                finish();
            }
        });
        // History is shown until the first results arrive. The result adapter is built now over
        // resultData and is set later by message 4.
        listview_result.setAdapter(new HistorySearchInfoAdapter(mContext));
        searchResultAdapter = new SearchResultAdapter(resultData, mContext);
    }

    /**
     * Looks up saved history by exact name. A database error is logged and counts as not saved, so
     * the caller tries the save again.
     */
    public boolean hisrotyIssaved(String name) {
        List<SearchInfo> list = null;
        try {
            list = AppContext.db.selector(SearchInfo.class).where("name", "=", name).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return (list != null && list.size() > 0);
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        editSearch = (EditText) findViewById(R.id.et_inputLine);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar);
        tv_voice = (ImageView) findViewById(R.id.tv_voice);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    /**
     * onStart shows the progress wheel, which message 4 hides. A success hands the response text
     * to message 1, and a failure skips straight to the place search with message 2.
     */
    protected void queryAllLine() {
        BusURL.getAllLines(new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object object) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = object.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIat != null) {
            mIat.destroy();
            mIat.cancel();
        }
        // Interrupting a place query that is still running makes it drop its result instead of
        // posting it.
        if (searchThread != null) searchThread.interrupt();
    }

    @Override
    protected void onResume() {
        // 开放统计 移动数据统计分析
        FlowerCollector.onResume(SearchActivity.this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    @Override
    protected void onPause() {
        editSearch.clearFocus();
        // 开放统计 移动数据统计分析
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(SearchActivity.this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                super.onBackPressed();
                break;
            case R.id.tv_voice:
                beginVoice();
                break;
            // Refresh reruns the line search when the field holds text, using the searchText
            // stored by the last edit.
            case R.id.btn_refresh:
                if (TextUtils.isEmpty(editSearch.getText().toString())) {
                    ToastUtils.showShort("输入框不可为空");
                    return;
                } else {
                    queryAllLine();
                }
        }
    }


    /**
     * 查询所有站点
     */
    class QueryRunnable extends Thread {
        String keyword;

        public QueryRunnable(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            GetFeaturesResult queryResults = DataUtil.excute_geoSQL(keyword);
            // Thread.interrupted also clears the flag. A thread interrupted during the query
            // returns without posting anything.
            if (Thread.interrupted()) return;
            Message msg = new Message();
            msg.what = 4;
            msg.obj = queryResults;
            handler.sendMessage(msg);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String s = editable.toString();
            // Blank input is ignored, so emptying the field leaves the last results on screen.
            if (StringUtils.isBlank(s)) return;
            if (!NetUtil.isNetConnected(mContext)) {
                ToastUtils.showShort(getString(R.string.net_error));
                return;
            }
            if (!TextUtils.isEmpty(s)) {
                searchText = s.toString().toUpperCase();
                // Removing the pending message debounces typing: with keystrokes 100 ms apart,
                // only the last keystroke's message fires, 500 ms after it.
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 500);
            } else {
                listview_result.setAdapter(new HistorySearchInfoAdapter(mContext));
            }
        }
    };

}
