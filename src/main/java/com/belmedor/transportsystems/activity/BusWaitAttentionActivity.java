/*
 * Shows the current user's followed waiting records, stored in AppContext.db as
 * BusWaitAttentionInfo, and links to the add screen. It reuses the boarding-reminder layout,
 * hiding that layout's empty image and showing the emptyAttention text instead. onCreate must run
 * initView before initData: initView gives the ListView an adapter over an empty list, and
 * initData then queries the rows whose userID matches AppContext.mUserModel and swaps in a new
 * adapter when any are found. updateUI repeats the query through getinfo and rebuilds the adapter,
 * while updataInfo and deleteInfo only write to the database.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.BusWaitAttentionAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.BusWaitAttentionInfo;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bus_wait_alarm_geton)
public class BusWaitAttentionActivity extends BaseActivity {
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.image_empty)
    private ImageView alarmEmpty;
    @ViewInject(R.id.empty_attention)
    private TextView emptyAttention;
    private BusWaitAttentionAdapter attentionAdapter;
    @ViewInject(R.id.bus_wait_alarm_geton_listview)
    private ListView listView;
    /**
     * Starts empty so that initView has a non-null list before the first query. Each later query
     * replaces this reference rather than filling the list.
     */
    private List<BusWaitAttentionInfo> attentionInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        toolbar.setTitle("候车关注");
        ToolBarUtil.setBackBar(toolbar, this);
        initView();
        initData();
    }


    private void initView() {
        alarmEmpty.setVisibility(View.GONE);
        attentionAdapter = new BusWaitAttentionAdapter(mContext, attentionInfoList);
        listView.setAdapter(attentionAdapter);
    }

    private void initData() {
        try {
            attentionInfoList = AppContext.db.selector(BusWaitAttentionInfo.class).where("userID",
                    "=", AppContext.mUserModel.getUserId()).findAll();
            // findAll may give null or an empty list when the user has no rows. In both cases the
            // initial empty adapter stays in place and the empty text is shown.
            if (attentionInfoList != null && attentionInfoList.size() > 0) {
                attentionAdapter = new BusWaitAttentionAdapter(mContext, attentionInfoList);
                listView.setAdapter(attentionAdapter);
            } else {
                emptyAttention.setVisibility(View.VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateUI() {
        // If the query throws, getinfo leaves attentionInfoList unchanged, so the list is redrawn
        // from the previous result.
        getinfo();
        attentionAdapter = new BusWaitAttentionAdapter(mContext, attentionInfoList);
        listView.setAdapter(attentionAdapter);
        attentionAdapter.notifyDataSetChanged();
        // The row count picks the empty text's visibility: 0 rows shows it and any rows hide it.
        if (listView.getCount() > 0) {
            emptyAttention.setVisibility(View.GONE);
        } else {
            emptyAttention.setVisibility(View.VISIBLE);
        }
    }

    private void getinfo() {
        try {
            attentionInfoList = AppContext.db.selector(BusWaitAttentionInfo.class).where("userID",
                    "=", AppContext.mUserModel.getUserId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updataInfo(BusWaitAttentionInfo info) {
        try {
            // Exceptions are printed and swallowed. Nothing is redrawn here, so call updateUI
            // afterwards to show the change.
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteInfo(BusWaitAttentionInfo info) {
        try {
            AppContext.db.delete(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.bus_wait_alarm_geton_add})
    private void onClick(View v) {
        if (v.getId() == R.id.bus_wait_alarm_geton_add) {
            // Cleared so that keys left by earlier navigation don't reach the add screen. This
            // screen sends 2 in isonOroff, where the boarding-reminder screen sends 0.
            bundle.clear();
            bundle.putInt("isonOroff", 2);
            bundle.putBoolean("fromBusWait", false);
            bundle.putString("linename", "");
            passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
        }
    }
}
