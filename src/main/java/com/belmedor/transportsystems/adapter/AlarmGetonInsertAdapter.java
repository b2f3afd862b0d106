/*
 * Lists candidate stations and, when one is tapped, saves it as a new boarding or alighting alarm
 * and closes the screen. The from value picks the mode. 0 goes through AlarmGetonService and
 * refreshes BusWaitAlarmGetOnActivity, and 1 goes through AlarmGetoffService and refreshes
 * BusWaitAlarmGetOffActivity. Before saving, the current user's stored alarms are read from the
 * database to enforce a limit of five per mode and to skip stations already added.
 */
package com.belmedor.transportsystems.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOffActivity;
import com.belmedor.transportsystems.activity.BusWaitAlarmGetOnActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.AlarmGetonInfo;
import com.belmedor.transportsystems.service.AlarmGetoffService;
import com.belmedor.transportsystems.service.AlarmGetonService;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class AlarmGetonInsertAdapter extends BaseAdapter {


    /**
     * Cast to BaseActivity, so the constructor needs one; used for the row icon and for finishing
     * the screen.
     */
    BaseActivity context;
    LayoutInflater inflater;
    private ArrayList<AlarmGetonInfo> list ;
    /**
     * Alarm mode: 0 for boarding, 1 for alighting; any other value adds nothing but still closes
     * the screen.
     */
    private int from;

    public AlarmGetonInsertAdapter(ArrayList<AlarmGetonInfo> list, Activity context,int from){
        this.context = (BaseActivity) context;
        setList(list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.from = from;
    }

    /**
     * A null list becomes an empty one, so getCount and getItem never see null.
     */
    private void setList(ArrayList<AlarmGetonInfo> infos){
        if(infos!=null){
            this.list = infos  ;
        }else{
            this.list = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_rail_transit_search_station_item, null);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.stationName);
            // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
            // minimum width and height.
            Drawable icon = context.getAppDrawable(R.drawable.icon_hisstation);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            holder.tvTitle.setCompoundDrawables(icon, null, null, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(list.get(position).getStationName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AlarmGetonInsertAdapter.this.from == 0){
                    AlarmGetonInfo infos = list.get(position);

                    // A sixth alarm of the same mode is refused with a toast and the screen stays
                    // open; both checks return before the delayed finish.
                    if(getLength(0)>=5){
                        Toast.makeText(context, "最多只能添加5个",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isSave(infos,0)){
                        Toast.makeText(context, "此站点已添加",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlarmGetonService.getAlarmManager(context).addNewAlarm(infos);

                    BusWaitAlarmGetOnActivity activity= (BusWaitAlarmGetOnActivity) AppContext.getActivity(BusWaitAlarmGetOnActivity.class);
                    if (activity!=null){
                        activity.updateUI();
                    }
                    Toast.makeText(context,"添加闹铃成功",
                            Toast.LENGTH_SHORT).show();
                }else if(1 == AlarmGetonInsertAdapter.this.from){
                    AlarmGetonInfo infos = list.get(position);

                    if(getLength(1)>=5){
                        Toast.makeText(context, "最多只能添加5个",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isSave(infos,1)){
                        Toast.makeText(context, "此站点已添加",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlarmGetoffService.getAlarmManager(context).addNewAlarm(infos);

                    BusWaitAlarmGetOffActivity activity= (BusWaitAlarmGetOffActivity) AppContext.getActivity(BusWaitAlarmGetOffActivity.class);
                    if (activity!=null){
                        activity.updateUI();
                    }
                    Toast.makeText(context,"添加闹铃成功",
                            Toast.LENGTH_SHORT).show();
                }
                    // Closes the screen 100 ms after a successful add, or after any tap when from
                    // is neither 0 nor 1.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            context.finish();
                        }
                    }, 100);
            }

            // Reads all of this user's alarms and reports a match when a row's mode equals geton
            // and its station ID equals the candidate's ID followed by an underscore and the mode.
            // For station "123" in boarding mode, it looks for "123_0". A database error is
            // printed and counts as no match.
            private boolean isSave(AlarmGetonInfo infos,int geton) {
                try {
                    List<AlarmGetonInfo> mList = AppContext.db.selector(AlarmGetonInfo.class)
                            .where("userID","=",AppContext.mUserModel.getUserId())
                            .findAll();
                    if (mList!=null && mList.size()>0){
                        for (AlarmGetonInfo info:mList){
                            if (info.getStationId().equals(infos.getStationId()+"_"+geton) && info.getIsGetonorGetoff() == geton){
                                return true;
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }

            // Counts this user's alarms whose mode equals geton; if the query throws, the error is
            // printed and the count stays zero.
            private Integer getLength(int geton){
                int count = 0;
                try {
                    List<AlarmGetonInfo> infos = AppContext.db.selector(AlarmGetonInfo.class)
                            .where("userID","=",AppContext.mUserModel.getUserId())
                            .findAll();
                    if(infos!=null && infos.size()>0){
                        for (AlarmGetonInfo info : infos){
                            if(info.getIsGetonorGetoff() == geton){
                                count++;
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return count;
            }

        });

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
    }
}
