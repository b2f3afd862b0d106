/*
 * Lists the user's boarding alarms, one row per AlarmGetonInfo, and lets each row toggle, retime,
 * change the advance reminder of, or delete its alarm. Rows are backed by the list the alarm
 * manager returns, and edits are written straight into the AlarmGetonInfo objects in data. Each
 * change goes through AlarmGetonService to resume, stop or remove the alarm. It is passed to
 * BusWaitAlarmGetOnActivity through updataInfo or updateUI when that activity is found, and ends
 * with notifyDataSetChanged to redraw the rows. Picker state for the time dialog lives in adapter
 * fields and is reset each time the dialog opens.
 */
package com.belmedor.transportsystems.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.service.AlarmGetonService;
import com.belmedor.transportsystems.utils.BaseDialog;
import com.belmedor.transportsystems.view.PickerView;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmGetonAdapter extends BaseAdapter {

    Context context;
    List<AlarmGetonInfo> data;
    LayoutInflater inflater;
    /**
     * Scratch reference reused by every getView call; it only holds the row being bound at that
     * moment.
     */
    ViewHolder holder = null;
    View timeView;
    /**
     * The four pickers of the currently open time dialog; replaced each time a row's time field is
     * tapped.
     */
    PickerView startHour;
    PickerView startMinute;
    PickerView endHour;
    PickerView endMinute;

    /**
     * Last value chosen on each picker, as a two-digit string such as "07"; read only when the
     * matching scroll flag is true.
     */
    String startHourTxt;
    String startMinuteTxt;
    String endHourTxt;
    String endMinuteTxt;
    /**
     * Set true once the matching picker reports a selection; if still false when the user
     * confirms, the value comes from the alarm's stored time instead.
     */
    Boolean startHourScroll=false;
    Boolean startMinuteScroll=false;
    Boolean endHourScroll=false;
    Boolean endMinuteScroll=false;

    public AlarmGetonAdapter(Context context) {
        // Loaded once here; a null result makes getCount report zero rows.
        data = AlarmGetonService.getAlarmManager(context).getAlarmGetonInfos();
        this.context = context;
        //布局加载对象初始化
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the AlarmGetonInfo, so callers that need the
        // alarm must read data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        // Inflates the row and caches its child views in a ViewHolder stored as the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_alarmgeton, null);
            holder = new ViewHolder();
            holder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            holder.btnSwitch = (CheckBox) convertView.findViewById(R.id.btn_switch);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_stationcount_select_layout= (LinearLayout) convertView.findViewById(R.id.tv_stationcount_select_layout);
            holder.tv_stationcount_select = (TextView) convertView.findViewById(R.id.tv_stationcount_select);
            holder.tv_time_select_layout= (LinearLayout) convertView.findViewById(R.id.tv_time_select_layout);
            holder.tv_time_select = (TextView) convertView.findViewById(R.id.tv_time_select);
            holder.tv_delete= (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvOption.setText(data.get(i).getStationName());
        // Second line shows the line name, then the direction text after "开往:".
        holder.tv_distance.setText(data.get(i).getLineName() + "  开往:" + data.get(i).getOrientationInfo());
        holder.btnSwitch.setOnCheckedChangeListener(null);
        if (data.get(i).getAlarmSwitch()) {
            holder.btnSwitch.setChecked(true);
        } else {
            holder.btnSwitch.setChecked(false);
        }

        // The old listener is cleared before setChecked and the new one set after, so binding a
        // recycled row does not fire the previous row's listener with the new state.
        holder.btnSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The model is updated first, then the manager resumes or stops the alarm to match
                // the new checked state.
                data.get(i).setAlarmSwitch(b);
                if (b) {
                    AlarmGetonService.getAlarmManager(context).resumeAlarm(data.get(i));
                } else {
                    AlarmGetonService.getAlarmManager(context).stopAlarm(data.get(i));
                }
                Toast.makeText(context, b ? "开启闹铃" : "关闭闹铃", Toast.LENGTH_SHORT).show();

            }
        });

        // Choices for the advance-reminder dialog, rebuilt on each bind; the field is shared by
        // all rows, and the chosen text is parsed back to a number.
        datas = new ArrayList<>();
        datas.add("1站");
        datas.add("2站");
        datas.add("3站");
        datas.add("4站");
        datas.add("5站");

        holder.tv_stationcount_select.setText("提前提醒:"+data.get(i).getStationCount()+"站");
        holder.tv_stationcount_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleListDialog alert = new SimpleListDialog(context);
                alert.setTitle("设定提前提醒");
                alert.setTitleLineVisibility(View.GONE);
                alert.setAdapter(new SimpleListDialogAdapter(context, datas));
                alert.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        AlarmGetonInfo alarmGetonInfo=data.get(i);
                        // Strips the 站 suffix and parses the rest, so choosing "3站" sets a station
                        // count of 3.
                        alarmGetonInfo.setStationCount(Integer.parseInt(datas.get(position).replace("站","")));
                        BusWaitAlarmGetOnActivity activity=(BusWaitAlarmGetOnActivity)AppContext.getActivity(BusWaitAlarmGetOnActivity.class);
                        if (activity!=null){
                            activity.updataInfo(alarmGetonInfo);
                        }
                        notifyDataSetChanged();
                    }
                });
                alert.show();
            }
        });

        holder.tv_time_select.setText(data.get(i).getStartTime()+"-"+data.get(i).getEndTime());
        holder.tv_time_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new  AlertDialog.Builder(context).create();
                // Flags are cleared so picks from a dialog opened earlier cannot carry into this
                // one.
                startHourScroll=startMinuteScroll=endHourScroll=endMinuteScroll=false;
                // The dialog is shown before its content is replaced, since AlertDialog installs
                // its own layout when first shown and would overwrite an earlier setContentView.
                alertDialog.show();
                View timerView = LayoutInflater.from(context).inflate(R.layout.custom_timerpicker, null);
                alertDialog.setContentView(timerView);
                startHour = (PickerView) timerView.findViewById(R.id.start_hour);
                startMinute = (PickerView) timerView.findViewById(R.id.start_min);
                endHour = (PickerView) timerView.findViewById(R.id.end_hour);
                endMinute = (PickerView) timerView.findViewById(R.id.end_min);
                Button sure= (Button) timerView.findViewById(R.id.time_sure);
                Button canle= (Button) timerView.findViewById(R.id.time_canle);
                List<String> hourDatas = new ArrayList();
                List<String> minuteDatas = new ArrayList();
                // Hour choices run "00" to "23" and minute choices "00" to "59"; each entry's
                // index equals its numeric value, which the setSelected calls below rely on.
                for (int j = 0; j < 24; j++) {

                    hourDatas.add(j < 10 ? "0" + j : j + "");
                }
                for (int j = 0; j < 60; j++) {
                    minuteDatas.add(j < 10 ? "0" + j : j + "");
                }

                startHour.setData(hourDatas);
                startMinute.setData(minuteDatas);
                endHour.setData(hourDatas);
                endMinute.setData(minuteDatas);

                // Preselects the stored times, expected as "HH:mm"; for a start time of "07:30"
                // the hour picker selects index 7 and the minute picker index 30.
                startHour.setSelected(Integer.valueOf(data.get(i).getStartTime().split(":")[0]));
                startMinute.setSelected(Integer.valueOf(data.get(i).getStartTime().split(":")[1]));
                endHour.setSelected(Integer.valueOf(data.get(i).getEndTime().split(":")[0]));
                endMinute.setSelected(Integer.valueOf(data.get(i).getEndTime().split(":")[1]));

                startHour.setOnSelectListener(new PickerView.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        startHourTxt = text;
                        startHourScroll=true;
                    }

                });
                startMinute.setOnSelectListener(new PickerView.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        startMinuteTxt = text;
                        startMinuteScroll=true;
                    }

                });
                endHour.setOnSelectListener(new PickerView.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        endHourTxt = text;
                        endHourScroll=true;
                    }

                });
                endMinute.setOnSelectListener(new PickerView.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        endMinuteTxt = text;
                        endMinuteScroll=true;
                    }

                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pickers the user never moved fall back to the matching part of the
                        // stored time, so confirming an untouched dialog keeps the existing
                        // values.
                        if (!startHourScroll){
                            startHourTxt= data.get(i).getStartTime().split(":")[0];
                        }
                        if (!startMinuteScroll){
                            startMinuteTxt= data.get(i).getStartTime().split(":")[1];

                        }
                        if (!endHourScroll) {
                            endHourTxt = data.get(i).getEndTime().split(":")[0];
                        }
                        if (!endMinuteScroll){
                            endMinuteTxt= data.get(i).getEndTime().split(":")[1];
                        }

                        // Both ends become minutes since midnight, and the window is accepted only
                        // if start is strictly earlier. 07:30 to 09:00 gives 450 < 540 and is
                        // saved. Equal times, or an end before the start, show an error and leave
                        // the dialog open. A window crossing midnight is therefore refused.
                        int startT=Integer.valueOf(startHourTxt)*60+Integer.valueOf(startMinuteTxt);
                        int endT=Integer.valueOf(endHourTxt)*60+Integer.valueOf(endMinuteTxt);
                        if (startT<endT){
                            startHourScroll=false;
                            startMinuteScroll=false;
                            endHourScroll=false;
                            endMinuteScroll=false;

                            // Times are stored in the same "HH:mm" form that the next opening of
                            // the dialog splits on ":".
                            data.get(i).setStartTime(startHourTxt+":"+startMinuteTxt);
                            data.get(i).setEndTime(endHourTxt+":"+endMinuteTxt);
                            alertDialog.dismiss();
                            //通知修改
                            BusWaitAlarmGetOnActivity activity=(BusWaitAlarmGetOnActivity)AppContext.getActivity(BusWaitAlarmGetOnActivity.class);
                            if (activity!=null){
                                activity.updataInfo(data.get(i));
                            }
                            notifyDataSetChanged();
                        }else{
                            ToastUtils.showShort("开始时间需小于结束时间");
                        }
                    }
                });

                // Cancelling discards picks by clearing the flags; the picked strings stay in the
                // fields but are ignored until a flag is set again.
                canle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        startHourScroll=false;
                        startMinuteScroll=false;
                        endHourScroll=false;
                        endMinuteScroll=false;
                    }
                });
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseDialog.getDialog(context, "提示", "是否删除此闹铃?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                                // The alarm is taken once: data is the manager's own list, so
                                // after removeAlarm the index i no longer points to it.
                                AlarmGetonInfo info = data.get(i);
                                AlarmGetonService.getAlarmManager(context).removeAlarm(info);
                                data.remove(info);
                                // When the last alarm is gone, the hosting activity is told to
                                // refresh; this cast needs the adapter to have been built with
                                // that activity as its context.
                                if (data.size()<1){
                                    ((BusWaitAlarmGetOnActivity)context).updateUI();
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
     * Advance-reminder choices, filled in getView before any dialog can use them.
     */
    List<String> datas;
    class ViewHolder {
        TextView tvOption;
        CheckBox btnSwitch;
        TextView tv_distance;
        LinearLayout tv_stationcount_select_layout;
        TextView tv_stationcount_select;
        LinearLayout tv_time_select_layout;
        TextView tv_time_select;
        TextView tv_delete;
    }
}
