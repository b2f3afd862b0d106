/*
 * Shows the user's alighting reminders and starts AlarmGetoffService when the screen is created.
 * The add button opens BusWaitAddAlarmActivity in alighting mode (isonOroff 1) with the line
 * search enabled. An empty-state image is shown when the adapter produces no rows.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.BusWaitAlarmGetOffAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description:下车提醒
 */
@ContentView(R.layout.activity_bus_wait_alarm_geton)
public class BusWaitAlarmGetOffActivity extends BaseActivity {
    @ViewInject(R.id.image_empty)
    private ImageView empty;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.bus_wait_alarm_geton_listview)
    private ListView list;
    private BusWaitAlarmGetOffAdapter adapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        x.view().inject(this);
        toolbar.setTitle("下车提醒");
        toolbar.setSubtitle("最多只能添加5条,提醒后自动关闭");
        toolbar.setSubtitleTextAppearance(mContext, R.style.subTitile);
        ToolBarUtil.setBackBar(toolbar, this);
        updateUI();
        // Runs on every creation of this screen, after the list has been filled.
        startService(new Intent(BusWaitAlarmGetOffActivity.this, AlarmGetoffService.class));
    }

    /**
     * 添加下车提醒按钮
     *
     * @param view 控件
     */
    @Event(R.id.bus_wait_alarm_geton_add)
    private void onClick(View view) {
        if (view.getId() == R.id.bus_wait_alarm_geton_add) {
            // The inherited bundle is cleared so extras from earlier navigation do not carry over.
            // fromBusWait false makes the target show its search box, where the empty line name is
            // not read.
            bundle.clear();
            bundle.putInt("isonOroff", 1);
            bundle.putBoolean("fromBusWait", false);
            bundle.putString("linename", "");
            passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
        }
    }

    /**
     * 更新UI
     */
    public void updateUI() {
        // A fresh adapter is built on each call. Emptiness is judged by list.getCount after the
        // adapter is attached.
        adapter = new BusWaitAlarmGetOffAdapter(mContext);
        list.setAdapter(adapter);
        if (list.getCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新距离
     */
    private void updateDistance() {
        if (adapter == null) {
            adapter = new BusWaitAlarmGetOffAdapter(mContext);
            list.setAdapter(adapter);
        } else {
            adapter.dataSetChanged(mContext);
            adapter.notifyDataSetChanged();
        }
    }
}
