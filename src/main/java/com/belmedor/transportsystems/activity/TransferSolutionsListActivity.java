/*
 * Shows the list of transit transfer plans between two points, grouped by four strategies chosen
 * with a radio group: fewest minutes, fewest transfers, least walking and shortest distance. The
 * fewest-time result arrives in the launching intent. Other strategies are fetched on a background
 * thread the first time they are picked and then cached in fields; the selection rolls back when a
 * fetch returns walking advice or no usable data. Each row summarizes one plan, opens its detail
 * screen on tap, and asks a server for the plan's travel time through a per-row requester that
 * ignores replies meant for a recycled row.
 */
package com.belmedor.transportsystems.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.view.MyImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * <p>方案列表界面</p>
 */
public class TransferSolutionsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so inner classes can build toasts, the progress dialog and HTTP calls
     * with it.
     */
    protected Context context;
    protected ListView listview;
    private RadioGroup radiogroup;
    private Button btn_collect;
    private boolean isCollect = false;
    private Toolbar toolbar;
    private ProgressDialog dialog;

    /**
     * Each result stays null until its strategy has been loaded; a non-null value lets the radio
     * listener show it again without a new query.
     */
    TrafficTransferUtil.SolutionsResult solutionsLessTime,//最少时间
            solutionsLessTransfer,//最少换乘
            solutionsWalk,//最少步行
            solutionsDistance;//最短路程
    /**
     * Set only after a strategy's list is actually shown, so it always names a choice that can be
     * restored when a later query fails.
     */
    private int oldCheckedId; //上次选中的方案类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_transfer_solutionlist);
        // Starts on the first radio button because the intent carries the fewest-time result.
        oldCheckedId = R.id.radio1;

        // The intent is expected to have extras holding a serialized SolutionsResult under
        // "result"; it seeds the fewest-time cache.
        solutionsLessTime = (TrafficTransferUtil.SolutionsResult) getIntent().getExtras().getSerializable("result");
        listview = (ListView) findViewById(R.id.listview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        /**
         * 修改toolBar
         */

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.transfer_solution);
        ToolBarUtil.setBackBar(toolbar, this);


        initializeData(solutionsLessTime);

        // Cached strategies are redrawn at once and become the new restore point; uncached ones
        // start a query, and oldCheckedId is only updated when that query succeeds.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 已有缓存则直接显示，否则重新查询
                switch (checkedId) {
                    case R.id.radio1:
                        if (solutionsLessTime != null) {
                            initializeData(solutionsLessTime);
                            oldCheckedId = checkedId;
                        } else
                            startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_TIME, checkedId);
                        break;
                    case R.id.radio2:
                        if (solutionsLessTransfer != null) {
                            initializeData(solutionsLessTransfer);
                            oldCheckedId = checkedId;
                        } else
                            startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_TRANSFER, checkedId);
                        break;
                    case R.id.radio3:
                        if (solutionsWalk != null) {
                            initializeData(solutionsWalk);
                            oldCheckedId = checkedId;
                        } else
                            startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_WALK, checkedId);
                        break;
                    case R.id.radio4:
                        if (solutionsDistance != null) {
                            initializeData(solutionsDistance);
                            oldCheckedId = checkedId;
                        } else
                            startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.MIN_DISTANCE, checkedId);
                        break;
                    default:
                        break;
                }
            }
        });

        // The dialog is built after the listener is set, but startQuery only runs from user
        // clicks, so it exists before first use; cancelling it hides it without stopping the query
        // thread.
        dialog = new ProgressDialog(context);
        dialog.setMessage("查询中,请稍后...");
        dialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any time-request message not yet handled, so no further request starts after the
        // activity is gone.
        for (BusNeedTimeThread thread : needTimeList) {
            thread.stop();
        }
    }

    private void initializeData(TrafficTransferUtil.SolutionsResult result) {
        // A fresh adapter is set each time, replacing the previous strategy's rows completely.
        listview.setAdapter(new BusChangeAdapter(result));
    }

    private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo, final TransferTactic transferTactic, final int checkedId) {
        System.out.println("起始点" + startInfo.getLng() + "," + startInfo.getLat());
        System.out.println("结束点" + endInfo.getLng() + "," + endInfo.getLat());

        // The dialog stays up until the UI-thread block below dismisses it, whatever the outcome.
        dialog.show();
        new Thread() {
            TrafficTransferUtil.SolutionsResult solutionsResult;

            @Override
            public void run() {
                // The transfer analysis runs on this worker thread so the network call stays off
                // the UI thread.
                solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(ServerURL.url_mapTraffic,
                        transferTactic, startInfo, endInfo);
                // Results are applied on the UI thread because they touch views and the cache
                // fields read by the radio listener.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        // Checks run in this order: walking advice, then no result, then an empty
                        // or mismatched result where the name list and path map differ in size.
                        // Each branch re-checks oldCheckedId, which fires the listener again with
                        // that cached choice and redraws its list.
                        if (solutionsResult != null && solutionsResult.suggestWalking) {//建议步行
                            radiogroup.check(oldCheckedId);//重置选择
                            TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
                            return;
                        } else if (solutionsResult == null) {//无法查询到方案数据
                            radiogroup.check(oldCheckedId);//重置选择
                            Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (solutionsResult == null || solutionsResult.groupNames.size() < 1
                                || solutionsResult.groupNames.size() != solutionsResult.pathsResults.size()) {//无法查询到方案数据
                            radiogroup.check(oldCheckedId);//重置选择
                            Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // Reached only for a usable result, so the new choice becomes the restore
                        // point before it is cached and shown.
                        oldCheckedId = checkedId;
                        //放入缓存中，同时修改UI
                        switch (checkedId) {
                            case R.id.radio1://最少时间
                                solutionsLessTime = solutionsResult;
                                initializeData(solutionsLessTime);
                                break;
                            case R.id.radio2://最少换乘
                                solutionsLessTransfer = solutionsResult;
                                initializeData(solutionsLessTransfer);
                                break;
                            case R.id.radio3://最少步行
                                solutionsWalk = solutionsResult;
                                initializeData(solutionsWalk);
                                break;
                            case R.id.radio4://最短距离
                                solutionsDistance = solutionsResult;
                                initializeData(solutionsDistance);
                                break;
                        }
                    }
                });// UI更新代码
            }
        }.start();
    }

    /**
     * Rows come from groupNames; each name is also the key used to look up that plan's paths in
     * pathsResults.
     */
    class BusChangeAdapter extends BaseAdapter {
        private List<String> list;
        TrafficTransferUtil.SolutionsResult solutionsResult;

        public BusChangeAdapter(TrafficTransferUtil.SolutionsResult _solutionsResult) {
            solutionsResult = _solutionsResult;
            // A null name list becomes an empty list, so getCount returns 0 instead of failing.
            setList(solutionsResult.groupNames);
        }

        private void setList(List<String> _list) {
            if (_list != null)
                list = _list;
            else
                list = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_buschange, null);
                viewHolder = new ViewHolder();
                viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                viewHolder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
                viewHolder.img_tuijian = (android.widget.ImageView) convertView.findViewById(R.id.img_tuijian);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String title = getItem(position);
            // Sets the title on textView2 with arrow glyphs drawn as images.
            viewHolder.showImageFace(title);
            viewHolder.img_tuijian.setVisibility(View.GONE);
            // The row title is the map key, so a name missing from pathsResults would leave
            // pathResult null.
            TrafficTransferUtil.PathsResult pathResult = solutionsResult.pathsResults.get(title);
            int allownWalkingDistance = pathResult.transferCount;
            int transferCount = pathResult.transferCount;
            TranferShowInfo showInfo = getTranferShowInfo((ArrayList<TrafficTransferUtil.SinglePath>) pathResult.paths);
            int lineNumCount = showInfo.tranferCount;
            int stationCount = showInfo.passStopCount;
            double walkDistance = showInfo.walkDistance;//单位是米
            // Rough minutes estimate: for transferCount 1, one rail segment with 4 stops passed
            // and 350 m of walking, 5*2 + 10*1 + 2*4 + 350/70 = 10+10+8+5 = 33. It is stored in
            // showInfo.time, while the text view is filled by the server reply.
            double time = 5 * (transferCount + 1) + 10 * lineNumCount + 2 * showInfo.trainPassStopCount + walkDistance / 70;
            showInfo.time = (int) time;
            // Registers a requester bound to textView1, so the displayed time comes from the
            // server.
            getNeedTime(showInfo, viewHolder.textView1);

            // The listener captures this position, so a recycled view gets a new listener on each
            // bind and never opens a stale plan.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<TrafficTransferUtil.SinglePath> paths = (ArrayList<TrafficTransferUtil.SinglePath>) solutionsResult.pathsResults
                            .get(solutionsResult.groupNames.get(position)).paths;
                    Bundle bundle = new Bundle();
                    // Spaces are stripped from the title before it is passed to the detail screen.
                    bundle.putString("title", solutionsResult.groupNames.get(position).replace(" ", ""));
                    bundle.putString("startstation", solutionsResult.startInfo.getName());
                    bundle.putString("endstation", solutionsResult.endInfo.getName());
                    bundle.putSerializable("paths", paths);
                    openActivity(TransferSolutionDetailActivity.class, bundle);
                }
            });

            return convertView;
        }

        /**
         * 获取换乘需要的基础信息
         *
         * @param paths
         * @return
         */
        TranferShowInfo getTranferShowInfo(ArrayList<TrafficTransferUtil.SinglePath> paths) {
            StringBuilder lineTypes = new StringBuilder();
            StringBuilder stationNums = new StringBuilder();
            StringBuilder lineNos = new StringBuilder();
            StringBuilder updowns = new StringBuilder();
            StringBuilder startNames = new StringBuilder();
            StringBuilder endNames = new StringBuilder();
            //点名称索引
            StringBuilder startIndexs = new StringBuilder();
            StringBuilder endIndexs = new StringBuilder();

            // Segments with lineType 1 that are not walks count as rail lines and add their stops
            // passed minus the boarding stop. Other named non-walk segments add to passStopCount.
            // Walking segments add only distance.
            int tranferCount = 0, trainPassStopCount = 0, passStopCount = 0;
            double walkDistance = 0;
            for (TrafficTransferUtil.SinglePath singlePath : paths) {
                if (singlePath.lineType == 1 && !singlePath.isWalk) {
                    tranferCount++;
                    trainPassStopCount += singlePath.passStopCount - 1;
                } else if (!TextUtils.isEmpty(singlePath.lineName) && !singlePath.isWalk) {
                    passStopCount += singlePath.passStopCount - 1;
                }
                if (singlePath.isWalk) {
                    // The walk distance is read from the segment text by removing the walk and
                    // metre words; for example "步行350米" becomes "350", then 350.0. Text that is
                    // still not numeric throws NumberFormatException.
                    walkDistance += Double.parseDouble(singlePath.path.replace("步行", "").replace("米", ""));
                } else {
                    // Each ride segment adds one comma-terminated entry to every builder, so two
                    // rides give strings such as "12,3,". Entries in the different strings line up
                    // by segment position.
                    stationNums.append((singlePath.passStopCount - 1) + ",");
                    lineTypes.append(singlePath.lineType + ",");
                    String lineNo = AllLineInfo.alllines.get(singlePath.lineName);
                    // When the lookup has no number for this line name, the name with "路" removed
                    // is used instead.
                    if (TextUtils.isEmpty(lineNo)) {
                        //未找到线路编号时使用线路名
                        lineNo = singlePath.lineName.replace("路", "");
                    }
                    lineNos.append(lineNo + ",");
                    updowns.append(singlePath.isUpDown + ",");
                    startNames.append(singlePath.startStopName + ",");
                    endNames.append(singlePath.endStopName + ",");
                    startIndexs.append(singlePath.startIndex + ",");
                    endIndexs.append(singlePath.endIndex + ",");
                }
            }
            TranferShowInfo showInfo = new TranferShowInfo();
            showInfo.stationNum = stationNums.toString();
            showInfo.lineType = lineTypes.toString();
            showInfo.lineNo = lineNos.toString();
            showInfo.updown = updowns.toString();
            showInfo.startName = startNames.toString();
            showInfo.endName = endNames.toString();
            showInfo.startIndex = startIndexs.toString();
            showInfo.endIndex = endIndexs.toString();
            showInfo.trainPassStopCount = trainPassStopCount;
            showInfo.tranferCount = tranferCount;
            showInfo.passStopCount = passStopCount;
            // The summed distance is truncated to whole metres; 350.8 becomes 350.
            showInfo.walkDistance = (int) walkDistance;
            return showInfo;
        }

        void getNeedTime(TranferShowInfo info, TextView textView1) {
            // The tag marks this requester as the current owner of the text view, so replies from
            // a requester created for the view's previous row are dropped.
            BusNeedTimeThread thread = new BusNeedTimeThread(info, textView1);
            textView1.setTag(thread);
            needTimeList.add(thread);
        }

        class ViewHolder {
            TextView textView1;
            TextView textView2;

            android.widget.ImageView img_tuijian;

            void showImageFace(String content) {
                // The span builder keeps the original text and marks each full-width "＞" as a
                // range to be drawn as an image.
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                String regexStr = "＞";
                Pattern phoneRegex = Pattern.compile(regexStr);
                Matcher matcher = phoneRegex.matcher(content);
                Drawable drawable = getAppDrawable(R.drawable.ydh_tranfer_to);
                // Image spans only draw within set bounds, so the drawable gets its own minimum
                // size; one drawable instance is shared by all matches in the title.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                while (matcher.find()) {
                    builder.setSpan(new MyImageSpan(drawable), matcher
                            .start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView2.setText(builder);
            }
        }
    }

    /**
     * getView adds one entry on every bind, including rebinds of recycled rows; the list is read
     * only by onDestroy.
     */
    List<BusNeedTimeThread> needTimeList = new ArrayList<>();

    /**
     * Despite the name, no thread is created. The Handler is built in the constructor, which runs
     * in getView on the UI thread, so the request is posted to the UI looper and starts after the
     * current bind finishes.
     */
    class BusNeedTimeThread {
        TranferShowInfo info;
        TextView txt_waittime;
        Handler handler;

        public BusNeedTimeThread(TranferShowInfo _info, TextView _txt_waittime) {
            info = _info;
            txt_waittime = _txt_waittime;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    getRunMinutesByStation(info);
                }
            };
            handler.sendEmptyMessage(0);
        }

        public void stop() {
            // After stop, handler is null, so calling stop a second time does nothing.
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }


        /**
         * Sends the comma-joined per-segment strings from TranferShowInfo plus the walking metres
         * as form fields; the server's reply is taken as the total minutes.
         */
        private void getRunMinutesByStation(final TranferShowInfo info) {
            AjaxParams params = new AjaxParams();
            params.put("lineNo", info.lineNo);
            params.put("updown", info.updown);
            params.put("startName", info.startName);
            params.put("endName", info.endName);
            params.put("lineType", info.lineType);
            params.put("stationNum", info.stationNum);
            params.put("walk", info.walkDistance + "");
            ToastUtils.printLog("所需时间:" + params.toString());
            HttpUtils.getSington(context).post(ServerURLYDH.url_getTransTime, params, false, new HttpUtils.ResultCallBack() {
                @Override
                public void onSuccess(Object t) {
                    // Another row may now own this text view, so only the requester whose tag is
                    // still set may write to it.
                    if (txt_waittime.getTag() != BusNeedTimeThread.this)
                        return;
                    String result = t.toString();
                    // An empty reply leaves the text unchanged, unlike a failed or rejected one,
                    // which clears it.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // The reply counts only when resultCode is the string "0" and ok is
                            // true; a missing or non-integer "data" then throws and clears the
                            // text.
                            if ("0".equals(jo.optString("resultCode")) && jo.optBoolean("ok")) {
                                int minute = jo.getInt("data");
                                txt_waittime.setText(getTiemString(minute));
                            } else {
                                txt_waittime.setText("");
                            }
                        } catch (Exception e) {
                            txt_waittime.setText("");
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (txt_waittime.getTag() != BusNeedTimeThread.this)
                        return;
                    txt_waittime.setText("");
                }
            });
        }


        /**
         * Splits minutes into hours and the rest, omitting zero parts: 135 gives "2小时15分钟", 60
         * gives "1小时", and 0 gives an empty string.
         */
        String getTiemString(int totalMinutes) {
            StringBuilder sb = new StringBuilder("");
            int hour = totalMinutes / 60;
            int minute = totalMinutes % 60;
            if (hour > 0)
                sb.append(hour + "小时");
            if (minute > 0)
                sb.append(minute + "分钟");
            return sb.toString();
        }
    }

    /**
     * Per-plan summary built by getTranferShowInfo; the string fields hold comma-joined values
     * with one entry per ride segment, and the counters feed the time estimate in getView.
     */
    class TranferShowInfo {
        String stationName;//备用
        String lineNo;
        String updown;
        String startName;
        String endName;
        String lineType;
        String stationNo;
        public String startIndex;
        public String endIndex;
        String stationNum;
        int time;
        int tranferCount = 0;
        int trainPassStopCount = 0;
        int passStopCount = 0;
        int walkDistance = 0;//单位是米
    }

    /**
     * Finishes the activity on any click delivered to this listener.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

}
