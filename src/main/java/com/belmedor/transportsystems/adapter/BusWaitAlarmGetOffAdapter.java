/*
 * Gets the alarm list from the AlarmGetoffService manager, both at construction and on
 * dataSetChanged. getView binds each AlarmGetonInfo to a recycled row and reads the latest
 * distance from the xUtils database by station id. Switch changes and confirmed deletes are routed
 * back to the manager. After a delete the adapter also edits its own list. When that list becomes
 * empty, it lets BusWaitAlarmGetOffActivity update its screen before redrawing.
 */
package com.belmedor.transportsystems.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.utils.BaseDialog;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * List adapter for the saved get-off alarms: each row shows station, line and direction, the
 * distance still to go and the distance at which the alarm rings, and lets the user toggle or
 * delete the alarm.
 */
public class BusWaitAlarmGetOffAdapter extends BaseAdapter {

    private BaseActivity context;
    private List<AlarmGetonInfo> data;
    private LayoutInflater inflater;

    public BusWaitAlarmGetOffAdapter(BaseActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is whatever the manager returns. getCount treats null as no alarms.
        data = AlarmGetoffService.getAlarmManager(context).getAlarmGetoffInfos();
    }

    /**
     * Reloads the alarms from the alarm manager; the caller calls notifyDataSetChanged.
     */
    public void dataSetChanged(BaseActivity context) {
        // The context is replaced too, so later switch and delete actions look up the manager
        // through the newest activity.
        this.context = context;
        data = AlarmGetoffService.getAlarmManager(context).getAlarmGetoffInfos();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public AlarmGetonInfo getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_alarmgeton, null);
            holder = new ViewHolder();
            holder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            holder.btnSwitch = (CheckBox) convertView.findViewById(R.id.btn_switch);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_stationcount_select = (TextView) convertView.findViewById(R.id.tv_stationcount_select);
            holder.tv_time_select = (TextView) convertView.findViewById(R.id.tv_time_select);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlarmGetonInfo info = data.get(i);
        holder.tvOption.setText(info.getStationName());
        holder.tv_distance.setText(info.getLineName() + "  开往:" + info.getOrientationInfo());
        // The alarm manager writes each poll's distance to the stored row (not to this list's
        // alarm); a new alarm has none until its first poll.
        Double distance = info.getCurrentDistance();
        try {
            // Lookup is by station id. A missing stored row, or a database error (which is only
            // printed), keeps the value from the list's own alarm.
            AlarmGetonInfo stored = AppContext.db.findById(AlarmGetonInfo.class, info.getStationId());
            distance = stored == null ? distance : stored.getCurrentDistance();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Example: a distance of 1.5 shows "距离站点:1.5公里", and no distance shows "距离站点:--公里".
        holder.tv_stationcount_select.setText("距离站点:" + (distance == null ? "--" : distance) + "公里");
        holder.tv_time_select.setText("剩余" + info.getStationDistance() + "公里时提醒");

        // The listener is cleared before setChecked, so binding a recycled row does not toggle
        // the alarm it showed before.
        holder.btnSwitch.setOnCheckedChangeListener(null);
        // A null switch value counts as off.
        holder.btnSwitch.setChecked(Boolean.TRUE.equals(info.getAlarmSwitch()));
        holder.btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    AlarmGetoffService.getAlarmManager(context).resumeAlarm(info);
                } else {
                    AlarmGetoffService.getAlarmManager(context).stopAlarm(info);
                }
                // The toast reflects the new switch state after the manager has been told.
                Toast.makeText(context, b ? "开启闹铃" : "关闭闹铃", Toast.LENGTH_SHORT).show();
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is removed until the user confirms; cancel only closes the dialog.
                BaseDialog.getDialog(context, "提示", "是否删除此闹铃?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        // removeAlarm takes the alarm out of the manager's list; the shown list
                        // drops it too in case it is a different list.
                        AlarmGetoffService.getAlarmManager(context).removeAlarm(info);
                        data.remove(info);
                        // Only that activity is told when the list becomes empty. Any other host
                        // just redraws an empty list.
                        if (data.size() < 1 && context instanceof BusWaitAlarmGetOffActivity) {
                            ((BusWaitAlarmGetOffActivity) context).updateUI();
                        }
                        notifyDataSetChanged();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).show();
            }
        });
        return convertView;
    }

    /**
     * Views are looked up once per inflated row and kept in the row's tag.
     */
    class ViewHolder {
        TextView tvOption;
        CheckBox btnSwitch;
        TextView tv_distance;
        TextView tv_stationcount_select;
        TextView tv_time_select;
        TextView tv_delete;
    }
}
