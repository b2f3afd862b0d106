/*
 * Supplies rail line names to a spinner, one TextView per line. A null list counts as empty,
 * giving no items, a null item and id 0. getView inflates a new row on each call and ignores
 * convertView. BaseAdapter's default getDropDownView calls getView, so the dropdown uses the same
 * rows.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.RailTransitAllLineStationInfo;

import java.util.List;

/**
 * 轨道交通线路查询模块spinner的 适配器
 */
public class RailTransitLineQuerySpinnerAdapter extends BaseAdapter {
	Context mContext;
	private List<RailTransitAllLineStationInfo> lineStationALl; 
	
	public RailTransitLineQuerySpinnerAdapter(Context mContext, List<RailTransitAllLineStationInfo> lineStationALl) {
		super();
		this.mContext = mContext;
		this.lineStationALl = lineStationALl;
	}

	@Override
	public int getCount() {
		if(lineStationALl == null) {
			return 0;
		}
		return lineStationALl.size();
	}

	@Override
	public Object getItem(int position) {
			return lineStationALl == null ? null : lineStationALl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (lineStationALl == null ? 0 : position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// This line is reached only when getCount is above 0, so the list is not null here.
		RailTransitAllLineStationInfo info = lineStationALl.get(position);
		
		viewHolder = new ViewHolder();
		// convertView is overwritten, so rows are never reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.rail_transit_line_query_fragment_spinneritem_adapter, null);
		viewHolder.lineName = (TextView) convertView.findViewById(R.id.spinneritem);
		
		convertView.setTag(viewHolder);
		viewHolder.lineName.setText(info.getLineName());
		return convertView;
	}

	class ViewHolder {
		TextView lineName;
	}
}
