/*
 * Feeds a ListView with RailTransitInfo rows, showing only each station's name in a recycled item
 * layout. The list reference is held as given, and count, item and view lookups all read whichever
 * list is current, while row ids are simply positions.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.RailTransitInfo;

import java.util.List;

public class RailTransitSearchStationAdapter extends BaseAdapter {

    private List<RailTransitInfo> railTransitInfos;
    private Context mContext;

    public RailTransitSearchStationAdapter(Context context, List<RailTransitInfo> railTransitInfos) {
        mContext = context;
        this.railTransitInfos = railTransitInfos;
    }

    /**
     * Swaps the backing list reference without notifying observers, so the ListView keeps its old
     * rows until notifyDataSetChanged is called.
     */
    public void dataSetChanged(List<RailTransitInfo> railTransitInfos) {
        this.railTransitInfos = railTransitInfos;
    }

    @Override
    public int getCount() {
        return railTransitInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return railTransitInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RailTransitInfo transitInfo = railTransitInfos.get(position);
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // TextView is cached in a ViewHolder tag. Later recycled rows then skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_rail_transit_search_station_item, null);
            holder.stationName = (TextView) convertView.findViewById(R.id.stationName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.stationName.setText(transitInfo.getStationName());
        return convertView;
    }

    static final class ViewHolder {
        public TextView stationName;

    }
}
