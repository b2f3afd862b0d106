/*
 * Shows each StationInfo by its hubStationName field in the adapter_ydh_station_item layout,
 * reusing rows through a holder kept in the tag. The list is kept by reference, and a null list
 * counts as empty.
 */
package com.belmedor.transportsystems.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.bean.StationInfo;

import java.util.List;

/**
 * 枢纽站列表: one transport hub per row, shown by its name; a tapped row opens the hub's map.
 */
public class YDHStationAdapter extends BaseAdapter {

    private YDHMainActivity context;
    private List<StationInfo> stationList;

    public YDHStationAdapter(YDHMainActivity context, List<StationInfo> stationList) {
        this.context = context;
        this.stationList = stationList;
    }

    @Override
    public int getCount() {
        // A null hub list shows no rows.
        return stationList == null ? 0 : stationList.size();
    }

    @Override
    public StationInfo getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // View.inflate with a null root gives a row that has no parent until the list adds it.
            convertView = View.inflate(context, R.layout.adapter_ydh_station_item, null);
            holder = new ViewHolder();
            holder.txtStationName = (TextView) convertView.findViewById(R.id.txt_station_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is read directly from the field. A null name shows empty text.
        holder.txtStationName.setText(getItem(position).hubStationName);
        return convertView;
    }

    static final class ViewHolder {
        TextView txtStationName;
    }
}
