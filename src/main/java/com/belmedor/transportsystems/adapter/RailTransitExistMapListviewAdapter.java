/*
 * Lists rail exits, each row showing the exit mark and description above a grid of the bus lines
 * at that exit. dataSetChanged swaps in a new list and redraws. getView builds a fresh
 * RailTransitExistMapGridviewAdapter from the row's lines on every bind, so recycled rows show the
 * current exit's lines.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.RailTransitExistMapInfo;

import java.util.List;

/**
 * 轨道交通出入口列表的适配器, 每个出口带一个线路gridview
 */
public class RailTransitExistMapListviewAdapter extends BaseAdapter {
	private List<RailTransitExistMapInfo> existInfoList;
	private Context mcontext;
	
	public RailTransitExistMapListviewAdapter(Context mcontext,List<RailTransitExistMapInfo> existInfoList) {
		super();
		this.mcontext = mcontext;
		this.existInfoList = existInfoList;
	}

	/**
	 * 更新数据源
	 * @param list
	 */
	public void dataSetChanged(List<RailTransitExistMapInfo> list) {
		// Replaces the list by reference, then redraws.
		this.existInfoList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return existInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return existInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		RailTransitExistMapInfo info = existInfoList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_rail_transit_exist_map_listview_item,
					null);
			viewHolder.entranceMark = (TextView) convertView.findViewById(R.id.entranceMark);
			viewHolder.gridViewBusLines = (GridView) convertView.findViewById(R.id.gridView_busLines);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// e.g. mark "A" and description "North Gate" show as "A出口:North Gate".
		viewHolder.entranceMark.setText(info.getEntranceMark()+"出口"+":"+info.getDescription());
		// A new grid adapter on every bind; the recycled GridView would otherwise keep the lines
		// of the row it last showed.
		RailTransitExistMapGridviewAdapter gridviewAdapter = new RailTransitExistMapGridviewAdapter(mcontext, info.getBusLines());
		viewHolder.gridViewBusLines.setAdapter(gridviewAdapter);
		
		return convertView;
	}

	static final class ViewHolder {
		TextView entranceMark;//入口出口标志
		GridView gridViewBusLines;//线路名称
	}
}
