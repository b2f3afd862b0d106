/*
 * Provides the search landing screen: a search bar, voice search, nearby-line and nearby-station
 * buttons, category tiles and a search history list. onCreateView inflates the layout, then
 * findViews binds the widgets into fields that initEvent afterwards dereferences, so the two must
 * run in that order. Each tap goes through myClickListener, which either starts an activity or
 * opens the SimpleBack POI page with a TITLE string. upDate lets the host refresh the history list
 * once the adapter exists.
 */
package com.belmedor.transportsystems.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.android.commonlib.views.DrawableCenterTextView;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.NearLineActivity;
import com.belmedor.transportsystems.activity.SearchActivity;
import com.belmedor.transportsystems.activity.SimpleBackActivity;
import com.belmedor.transportsystems.adapter.HistorySearchInfoAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.utils.UIHelper;

public class SearchFragment extends Fragment {
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in anything other
     * than a BaseActivity throws ClassCastException.
     */
    private BaseActivity context;
    private View rootView;
    private HistorySearchInfoAdapter historySearchInfoAdapter;
    private ImageView iv_back, tv_voice;
    private LinearLayout keyword, ll_meishi, ll_hotel, ll_jd, ll_bank, ll_jiayou, ll_tc, ll_mark, ll_more;
    private TextView tv_search;
    private ListView listViewHistory;
    private DrawableCenterTextView btn_line_around,btn_station_around;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseActivity) getActivity();

    }

    /**
     * Factory that stores the given text in the arguments under the key "hello".
     */
    public static SearchFragment newInstance(String text) {
        SearchFragment f = new SearchFragment();
        Bundle b = new Bundle();
        b.putString("hello", text);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the parent's layout params apply without
        // adding the view twice.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // findViews must run first: initEvent dereferences every field it assigns.
        findViews();
        initEvent();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initEvent() {
        btn_line_around.setOnClickListener(myClickListener);
        btn_station_around.setOnClickListener(myClickListener);
        keyword.setOnClickListener(myClickListener);
        iv_back.setOnClickListener(myClickListener);
        tv_voice.setOnClickListener(myClickListener);
        ll_meishi.setOnClickListener(myClickListener);
        ll_hotel.setOnClickListener(myClickListener);
        ll_jd.setOnClickListener(myClickListener);
        ll_bank.setOnClickListener(myClickListener);
        ll_jiayou.setOnClickListener(myClickListener);
        ll_tc.setOnClickListener(myClickListener);
        ll_mark.setOnClickListener(myClickListener);
        ll_more.setOnClickListener(myClickListener);
        tv_search.setOnClickListener(myClickListener);
        // Built here, after the views exist; upDate checks it for null because it only exists from
        // this point.
        historySearchInfoAdapter = new HistorySearchInfoAdapter(context);
        listViewHistory.setAdapter(historySearchInfoAdapter);

    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A fresh Bundle is made for every click, but only the POI cases put anything in it.
            Bundle bl = new Bundle();
            switch (v.getId()) {
                case R.id.btn_line_around:
                    startActivity(new Intent(context, NearLineActivity.class));
                    break;
                case R.id.btn_station_around:
                    Intent intent2 = new Intent(context, AroundStationMapActivity.class);
                    // Marks this launch with tag 2 for AroundStationMapActivity.
                    intent2.putExtra("tag", 2);
                    startActivity(intent2);
                    break;
                case R.id.iv_back:
                    // Delegates to the host's back handling instead of popping the fragment
                    // directly.
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_voice:
                    Intent intent = new Intent(context, SearchActivity.class);
                    // Voice search opens the same SearchActivity as tv_search, differing only by
                    // the showvoice flag.
                    intent.putExtra("showvoice", true);
                    startActivity(intent);
                    break;
                case R.id.ll_meishi:
                    // Every category tile opens the same SimpleBackPage.POI; only the TITLE string
                    // differs between them.
                    bl.putString("TITLE", "美食");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_hotel:
                    bl.putString("TITLE", "酒店");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_jd:
                    bl.putString("TITLE", "旅游");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_bank:
                    bl.putString("TITLE", "银行");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_jiayou:
                    bl.putString("TITLE", "加油站");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_tc:
                    bl.putString("TITLE", "停车场");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.ll_mark:
                    bl.putString("TITLE", "超市");
                    UIHelper.showSimpleBack(context, SimpleBackPage.POI, bl);
                    break;
                case R.id.tv_search:
                    startActivity(new Intent(context, SearchActivity.class));
                    break;
                // A registered view whose id has no case here does nothing when tapped.
                default:
                    break;
            }
        }
    };

    private void findViews() {
        // When hosted by SimpleBackActivity, that activity's toolbar is hidden.
        if (getActivity() instanceof SimpleBackActivity) {
            ((SimpleBackActivity) getActivity()).hideToolBar();
        }
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);

        // The keyword field is bound to R.id.line_keyword.
        keyword = (LinearLayout) rootView.findViewById(R.id.line_keyword);
        tv_voice = (ImageView) rootView.findViewById(R.id.tv_voice);
        ll_meishi = (LinearLayout) rootView.findViewById(R.id.ll_meishi);
        ll_hotel = (LinearLayout) rootView.findViewById(R.id.ll_hotel);
        ll_jd = (LinearLayout) rootView.findViewById(R.id.ll_jd);
        ll_bank = (LinearLayout) rootView.findViewById(R.id.ll_bank);
        ll_jiayou = (LinearLayout) rootView.findViewById(R.id.ll_jiayou);
        ll_tc = (LinearLayout) rootView.findViewById(R.id.ll_tc);
        ll_mark = (LinearLayout) rootView.findViewById(R.id.ll_mark);
        ll_more = (LinearLayout) rootView.findViewById(R.id.ll_more);
        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        listViewHistory = (ListView) rootView.findViewById(R.id.listView_history);
        btn_line_around= (DrawableCenterTextView) rootView.findViewById(R.id.btn_line_around);
        btn_station_around= (DrawableCenterTextView) rootView.findViewById(R.id.btn_station_around);

    }

    /**
     * Refreshes the history list. It does nothing if called before onCreateView has created the
     * adapter.
     */
    public void upDate() {

        if (historySearchInfoAdapter != null) {

            historySearchInfoAdapter.update();
        }
    }

}
