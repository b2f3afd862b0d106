/*
 * Lists the boarding reminders and lets the user open the screen that adds one. onCreate injects
 * the views, sets up the toolbar and calls updateUI. updateUI attaches a fresh AlarmGetonAdapter
 * and shows the empty image when the list has no rows. updataInfo and deleteInfo write one record
 * to AppContext.db but do not redraw the list, so a caller that changes data must call updateUI
 * afterwards to see the change.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.AlarmGetonAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 上车提醒页面
 */
@ContentView(R.layout.activity_bus_wait_alarm_geton)
public class BusWaitAlarmGetOnActivity extends BaseActivity {
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.image_empty)
    private ImageView empty;
    @ViewInject(R.id.bus_wait_alarm_geton_listview)
    private ListView alarmList;
    private AlarmGetonAdapter alarmGetonAdapter;

    @Event(value = {R.id.bus_wait_alarm_geton_add})
    private void onClick(View v) {
        if (v.getId() == R.id.bus_wait_alarm_geton_add) {
            // The bundle field is reused across navigations, so it is cleared first to keep keys
            // from an earlier screen out of the add screen. This screen sends 0 in isonOroff,
            // while the attention screen sends 2 to the same target.
            bundle.clear();
            bundle.putInt("isonOroff", 0);
            bundle.putBoolean("fromBusWait", false);
            bundle.putString("linename", "");
            passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        toolbar.setTitle("上车提醒");
        toolbar.setSubtitle("最多只能添加5条,提醒后自动关闭");
        toolbar.setSubtitleTextAppearance(mContext, R.style.subTitile);

        ToolBarUtil.setBackBar(toolbar, this);
        updateUI();
    }

    /**
     * A new adapter is built on every call instead of the old one being refreshed, so whatever
     * rows it loads when constructed become the list's content. The empty image then follows the
     * ListView's row count: 0 rows shows it and 3 rows hide it.
     */
    public void updateUI() {
        alarmGetonAdapter = new AlarmGetonAdapter(mContext);
        alarmList.setAdapter(alarmGetonAdapter);
        alarmGetonAdapter.notifyDataSetChanged();
        if (alarmList.getCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    public void updataInfo(AlarmGetonInfo info) {
        try {
            // Database errors are printed and swallowed, so the caller gets no signal that the
            // write failed.
            AppContext.db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteInfo(AlarmGetonInfo info) {
        try {
            AppContext.db.delete(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
