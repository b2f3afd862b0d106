/*
 * Shows a list of strings, one TextView per row. It reuses the rail-transit station item layout
 * and puts each line name in that layout's stationName view. The list reference is replaced
 * through dataSetChanged and read directly by getCount and getView, so a change appears only after
 * notifyDataSetChanged.
 */
package com.belmedor.transportsystems.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;

import java.util.List;

/**
 * Line names found while the user types on the add-alarm page, one per row; a tapped row loads
 * that line's stations.
 */
public class BusWaitAddAlarmAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<String> lineNames;

	public BusWaitAddAlarmAdapter(BaseActivity context, List<String> lineNames) {
		this.mContext = context;
		this.lineNames = lineNames;
	}

	/**
	 * Swaps the list; the caller calls notifyDataSetChanged.
	 */
	public void dataSetChanged(List<String> lineNames) {
		this.lineNames = lineNames;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before the first search returns.
		return lineNames == null ? 0 : lineNames.size();
	}

	@Override
	public String getItem(int position) {
		// This assumes a non-null list; the list calls it only for positions below getCount.
		return lineNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and its holder is kept in the tag for reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_rail_transit_search_station_item, null);
			holder.lineName = (TextView) convertView.findViewById(R.id.stationName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lineName.setText(getItem(position));
		return convertView;
	}

	static final class ViewHolder {
		TextView lineName;
	}
}
