/*
 * Runs a transfer route query between a start and an end point, and keeps a local history of
 * queried pairs, shown under a header with home and company shortcuts. Endpoints arrive from the
 * two input fields (through a chooser activity that answers by broadcast), from history rows, from
 * saved home/company addresses, or from an argument. All these paths overwrite the shared
 * startInfo/endInfo fields and end in startQuery. startQuery runs the analysis on a worker thread
 * and posts the outcome back to the UI thread. Views must exist, so onCreateView must have run
 * before setStart, setEnd or upDateContent are called.
 */
package com.belmedor.transportsystems.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.SetCommenAddressActivity;
import com.belmedor.transportsystems.activity.TransferChooseActivity;
import com.belmedor.transportsystems.activity.TransferSolutionsListActivity;
import com.belmedor.transportsystems.adapter.HistoryTransferAdapter;
import com.belmedor.transportsystems.adapter.SimpleListDialogAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.Historytransfer;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.CollectRms;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 *         换乘控制台
 */

public class TransferFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Holds the history rows plus a non-selectable header added in initTopview, so item positions
     * are one higher than adapter indexes.
     */
    private ListView listView_result;
    private TextView etInputStart;
    private TextView etInputEnd;
    private Button btnChangeQuery;
    private ImageButton btnchange;
    /**
     * Handles only the query and swap buttons; the header shortcuts go through the fragment's own
     * onClick.
     */
    private ClickListener listener;

    /**
     * Host activity cast in onAttach, so a host that is not a BaseActivity fails there with
     * ClassCastException.
     */
    private BaseActivity context;
    private ProgressDialog progressDialog;

    /**
     * Argument key read by initData; a TrafficInfo stored under it starts a query as soon as the
     * view is built.
     */
    public static final String END_INFO = "endInfo";
    /**
     * Current end point; null until one is chosen, and a swap can move that null into startInfo.
     */
    private TrafficInfo endInfo;
    private TrafficInfo startInfo;
    /**
     * Shared database from AppContext that stores Historytransfer rows for the history list.
     */
    private DbManager finalDb;
    private Gson gson;
    private HistoryTransferAdapter adapater;
    private View rootView;
    private ImageButton imgHome;
    private ImageButton imgCompany;
    private TextView tvHome;
    private TextView tvCompany;
    /**
     * Keeps the home and company addresses as JSON strings under the keys "home" and "company".
     */
    private CollectRms collectRms;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up context, database, Gson and collectRms before onCreateView runs, because initTopview
     * inflates with context and onResume reads collectRms.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(getClass().getName(),"onAttach");
        context = (BaseActivity) activity;
        finalDb = AppContext.db;
        gson = new Gson();
        collectRms=new CollectRms(context);
    }

    /**
     * initData reads only END_INFO, so a fragment built here shows the default start and runs no
     * query on its own.
     */
    public static TransferFragment newInstance(String str) {
        TransferFragment fragment = new TransferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hello", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Order matters: getViews finds the views that initEvent wires up, and initEvent creates
        // progressDialog before initData may call startQuery, which shows it.
        rootView = inflater.inflate(R.layout.fragment_transfer, container,false);
        getViews();
        initEvent();
        initData();
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.updateBroadcast);
        filter.addAction(Constant.setCommonAddressBroadcast);
        // The receiver is registered on the host activity so that chooser and address-setting
        // results reach this fragment while it exists.
        getActivity().registerReceiver(receiver, filter);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
    /**
     * With an end point in the arguments, the start is reset to the fixed default name and queried
     * at once; without arguments or without that key nothing happens.
     */
    private void initData() {
        if (getArguments() != null) {
            endInfo = (TrafficInfo) getArguments().getSerializable(END_INFO);
            // 参数中没有终点时不自动查询
            if (endInfo == null) {
                return;
            }
            startInfo = new TrafficInfo();
            startInfo.setName("\u6211\u7684\u4f4d\u7f6e");
            etInputStart.setText(startInfo.getName());
            etInputEnd.setText(endInfo.getName());
            startQuery(startInfo, endInfo);
        }
    }

    private void getViews() {
        etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
        etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
        btnChangeQuery = (Button) rootView.findViewById(R.id.btn_query);
        btnchange = (ImageButton) rootView.findViewById(R.id.button_change);
        listView_result = (ListView)rootView.findViewById(R.id.listView_result);
        // Must run after listView_result is found, because the header is attached to that list.
        initTopview();
    }

    /**
     * Reloads both shortcut labels on each resume so addresses edited in SetCommenAddressActivity
     * show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHome();
        setCompany();
    }

    private void initTopview() {
        // The header is inflated on its own and added with isSelectable false; its clicks go to
        // this fragment's onClick, not to the item listener.
        View view=View.inflate(context,R.layout.transfer_topview,null);
        imgHome = (ImageButton) view.findViewById(R.id.image_homeset);
        imgCompany = (ImageButton) view.findViewById(R.id.image_companyset);
        tvHome = (TextView) view.findViewById(R.id.tv_home);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        view.findViewById(R.id.layout_home).setOnClickListener(this);
        view.findViewById(R.id.layout_company).setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        listView_result.addHeaderView(view, null, false);
    }
    /**
     * Starts from a default start point whose name is the same fixed label used by upDateContent
     * and the shortcuts.
     */
    private void initEvent() {
        startInfo = new TrafficInfo();
        startInfo.setId(123);
        startInfo.setName("\u6211\u7684\u4f4d\u7f6e");
        etInputStart.setText(startInfo.getName());

        listener = new ClickListener();
        btnChangeQuery.setOnClickListener(listener);
        btnchange.setOnClickListener(listener);
        // Opens TransferChooseActivity with startorend 0 and the busChangeFragment tag; the choice
        // comes back through updateBroadcast, and the receiver sends it to setStart. Returning
        // false leaves the event to the view.
        etInputStart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent();
                intent.putExtra("startorend", 0);
                intent.putExtra("fragmenttag", "busChangeFragment");
                intent.setClass(context, TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });
        // Same as the start field but with startorend 1, so the returned point goes to setEnd,
        // which also starts a query.
        etInputEnd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Intent intent = new Intent();
                intent.putExtra("startorend", 1);
                intent.putExtra("fragmenttag", "busChangeFragment");
                intent.setClass(context, TransferChooseActivity.class);
                startActivity(intent);
                return false;
            }
        });
        adapater = new HistoryTransferAdapter(context);
        listView_result.setAdapter(adapater);
        // The header takes position 0, so position 1 maps to adapter item 0. Stored JSON endpoints
        // are parsed back into TrafficInfo and queried at once.
        listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表头部占用第一个位置
                Historytransfer hisitem = adapater.getItem(position-1);
                startInfo = gson.fromJson(hisitem.getStartStation(),
                        TrafficInfo.class);
                endInfo = gson.fromJson(hisitem.getEndStation(),
                        TrafficInfo.class);
                etInputStart.setText(startInfo.getName());
                etInputEnd.setText(endInfo.getName());
                startQuery(startInfo, endInfo);
            }
        });
        // Built once here and reused by every startQuery call.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("\u6b63\u5728\u67e5\u8be2\uff0c\u8bf7\u7a0d\u540e...");
    }


    /**
     * 设置起始站点
     */
    public void setStart(TrafficInfo info) {
        // Only stores and shows the start; unlike setEnd it does not start a query.
        startInfo = info;
        etInputStart.setText(info.getName());

    }

    /**
     * 设置终点
     */
    public void setEnd(TrafficInfo info) {
        endInfo = info;
        etInputEnd.setText(info.getName());
        //开始查询
        verification();
    }

    /**
     * Checks the displayed texts, not the TrafficInfo objects, after removing spaces, so "A B" and
     * "AB" both become "AB" and count as the same point. Identical names are refused unless both
     * equal one specific literal label.
     */
    private void verification() {
        String start = etInputStart.getText().toString().replaceAll(" ", "");
        String end = etInputEnd.getText().toString().replaceAll(" ", "");
        if ("".equals(start) || "".equals(end)) {
            Toast.makeText(getActivity(), "\u8f93\u5165\u7684\u7ad9\u70b9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (start.equals(end) && !start.equals("\u5730\u56fe\u9009\u70b9")) {

            Toast.makeText(getActivity(), "\u8d77\u59cb\u7ad9\u70b9\u4e0d\u80fd\u76f8\u540c",Toast.LENGTH_SHORT).show();

        } else {
            //开始查询
            startQuery(startInfo, endInfo);
        }

    }

    /**
     * Stops with a toast when the location code is not 0, before the dialog is shown. Otherwise
     * the query button is disabled until the result is handled, which keeps a second query from
     * starting meanwhile.
     */
    private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo) {
        if (AppContext.locationInfo.getCode() != 0) {
            ToastUtils.showShort("\u83b7\u53d6\u5b9a\u4f4d\u4e2d,\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542f\u5b9a\u4f4d");
            return;
        }
        btnChangeQuery.setClickable(false);
        progressDialog.show();
        System.out.println("\u8d77\u59cb\u70b9" + startInfo.getLng() + "," + startInfo.getLat());
        System.out.println("\u7ed3\u675f\u70b9" + endInfo.getLng() + "," + endInfo.getLat());
        // The result lives in a field of the anonymous Thread so that the Runnable posted to the
        // UI thread can read it after the call returns.
        new Thread() {
            TrafficTransferUtil.SolutionsResult solutionsResult;
            @Override
            public void run() {
                TransferTactic tactic = TransferTactic.LESS_TIME;
                solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(
                        ServerURL.url_mapTraffic, tactic, startInfo, endInfo);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the analysis returns; then no
                        // view or dialog is touched.
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        btnChangeQuery.setClickable(true);
                        // Connectivity is checked after the call, so when offline the network
                        // error toast is shown whatever the result holds.
                        if (!NetUtil.isNetConnected(context)) {
                            Toast.makeText(context,
                                    getString(R.string.net_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A walking suggestion takes precedence: the walking map opens and no
                        // history is saved.
                        if (solutionsResult != null
                                && solutionsResult.suggestWalking) {
                            TrafficTransferUtil.openWalkingMapActivity(
                                    context, startInfo, endInfo);
                            return;
                        }
                        // Accepted only with at least one group and as many group names as path
                        // results; for example 3 names and 3 paths go on to the list screen, while
                        // 2 names and 3 paths show the no_transfer toast.
                        if (solutionsResult != null
                                && solutionsResult.groupNames.size() >= 1
                                && solutionsResult.groupNames.size() == solutionsResult.pathsResults
                                .size()) {
                            // New rows are detected by names only, so the same names with other
                            // coordinates are not stored again; both endpoints are stored in full
                            // as JSON for the item click to restore.
                            if (!hisrotyIssaved(startInfo, endInfo)) {
                                Historytransfer itemname = new Historytransfer();
                                itemname.setStartStationName(startInfo.name);
                                itemname.setEndStationName(endInfo.name);
                                itemname.setStartStation(new Gson().toJson(startInfo));
                                itemname.setEndStation(new Gson().toJson(endInfo));
                                try {
                                    // A DbException is only printed, and the adapter is still
                                    // refreshed.
                                    finalDb.saveBindingId(itemname);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                adapater.update();
                            }
                            Intent intent = new Intent(context,
                                    TransferSolutionsListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", solutionsResult);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.no_transfer),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }.start();
    }


    // 判断起始站点历史记录存不存在
    public boolean hisrotyIssaved(TrafficInfo startInfo, TrafficInfo endInfo) {
        // Matches both names exactly; on a DbException histories stays null and the method returns
        // false, as it does when nothing matches.
        List<Historytransfer> histories = null;
        try {
            histories = finalDb
                    .selector(Historytransfer.class)
                    .where("startStationName", "=", startInfo.getName())
                    .and("endStationName", "=", endInfo.getName())
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (histories != null && histories.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes history and shortcuts and restores the default start. The end text is cleared but
     * endInfo keeps its value, so verification refuses a query until a new end is set.
     */
    public void upDateContent(){
        adapater.update();
        startInfo = new TrafficInfo();
        startInfo.setId(123);
        startInfo.setName("\u6211\u7684\u4f4d\u7f6e");
        etInputStart.setText(startInfo.getName());
        etInputEnd.setText(null);
        setHome();
        setCompany();
    }

    /**
     * Keeps the query and swap buttons apart from the header clicks handled by the fragment
     * itself.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_query:// 查询
                    verification();
                    break;
                case R.id.button_change:// 切换起点目的地
                    // Swaps the objects first, then redraws both fields from them; a null side
                    // shows an empty field.
                    TrafficInfo temp = startInfo;
                    startInfo = endInfo;
                    endInfo = temp;

                    if (startInfo != null) {
                        etInputStart.setText(startInfo.getName());
                    } else {
                        etInputStart.setText(null);
                    }
                    if (endInfo != null) {
                        etInputEnd.setText(endInfo.getName());
                    } else {
                        etInputEnd.setText(null);
                    }
                    break;
            }
        }
    }
    /**
     * Edit icons open the delete/edit dialog; tapping a shortcut row either queries to the saved
     * address or asks for one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_homeset:
                showDialog(0);
                break;
            case R.id.image_companyset:
                showDialog(1);
                break;
            case R.id.layout_home:
                // With no saved home, SetCommenAddressActivity opens with 0; the saved address
                // comes back through setCommonAddressBroadcast.
                String home=collectRms.loadData("home");
                if(TextUtils.isEmpty(home)){
                    Intent intent=new Intent(context, SetCommenAddressActivity.class);
                    intent.putExtra("startorend",0);
                    startActivity(intent);
                }else {
                    // Queries from the default start to the saved home, skipping verification.
                    endInfo=new Gson().fromJson(home,TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setId(123);
                    startInfo.setName("\u6211\u7684\u4f4d\u7f6e");
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;
            case R.id.layout_company:
                // Mirrors the home case with the "company" key and startorend 1.
                String company=collectRms.loadData("company");
                if(TextUtils.isEmpty(company)){
                    Intent intent=new Intent(context, SetCommenAddressActivity.class);
                    intent.putExtra("startorend",1);
                    startActivity(intent);
                }else {
                    endInfo=new Gson().fromJson(company,TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setId(123);
                    startInfo.setName("\u6211\u7684\u4f4d\u7f6e");
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;
        }
    }

    /**
     * For updateBroadcast only the busChangeFragment tag is handled; the searchFragment tag is
     * ignored here.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals(Constant.updateBroadcast)){
                String fragmenttag=intent.getStringExtra("fragmenttag");
                if("searchFragment".equals(fragmenttag)){

                }else if("busChangeFragment".equals(fragmenttag)){
                    // A missing startorend extra defaults to 0 and is treated as a new start
                    // point.
                    int startorend = intent.getIntExtra("startorend", 0);
                    switch (startorend) {
                        case 0:// 起始站点
                            setStart((TrafficInfo) intent.getSerializableExtra("name"));
                            break;
                        case 1:
                            setEnd((TrafficInfo) intent.getSerializableExtra("name"));
                            break;
                    }
                }
            }else if(action.equals(Constant.setCommonAddressBroadcast)){
                // A missing startorend extra defaults to 0 and refreshes home.
                int commonaddress=intent.getIntExtra("startorend",0);
                switch (commonaddress){
                    case 0:
                        setHome();break;
                    case 1:
                        setCompany();break;
                }
            }

        }
    };

    /**
     * address 0 means home and 1 company. Item 0 deletes the stored entry and refreshes that
     * label; item 1 opens SetCommenAddressActivity for editing.
     */
    void showDialog(final int address){
        SimpleListDialog dialog=new SimpleListDialog(context);
        dialog.setTitle("\u60a8\u8981\u9009\u62e9\u7684\u64cd\u4f5c\u662f");
        dialog.setTitleLineVisibility(View.GONE);
        dialog.setAdapter(new SimpleListDialogAdapter(context,"\u5220\u9664","\u7f16\u8f91"));
        dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch(position){
                    case 0: collectRms.removeData(address==0?"home":"company");
                        if(address==0){
                            setHome();
                        }else{
                            setCompany();
                        }

                        break;
                    case 1:
                        Intent intent=new Intent(context, SetCommenAddressActivity.class);
                        intent.putExtra("startorend",address);
                        startActivity(intent);
                        break;
                }
            }
        });
        dialog.show();
    }
    /**
     * The label and the edit icon show whether a home address is saved; INVISIBLE rather than GONE
     * keeps the header layout steady.
     */
    public void setHome() {
        String home=collectRms.loadData("home");
        if(!TextUtils.isEmpty(home)){
            TrafficInfo mTrafficInfo=new Gson().fromJson(home,TrafficInfo.class);
            tvHome.setText(mTrafficInfo.getName());
            imgHome.setVisibility(View.VISIBLE);
        }else {
            tvHome.setText(null);
            imgHome.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Same as setHome, for the address stored under "company".
     */
    public void setCompany(){
        String company=collectRms.loadData("company");
        if(!TextUtils.isEmpty(company)){
            TrafficInfo mTrafficInfo=new Gson().fromJson(company,TrafficInfo.class);
            tvCompany.setText(mTrafficInfo.getName());
            imgCompany.setVisibility(View.VISIBLE);
        }else {
            tvCompany.setText(null);
            imgCompany.setVisibility(View.INVISIBLE);
        }
    }

}
