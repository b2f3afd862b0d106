/*
 * Shows bus line names in a grid, one per cell, and opens BusWaitActivity for the tapped line. The
 * click listener is set on every bind, so a recycled cell opens the line at its current position.
 * Placeholder entries do nothing when tapped.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitActivity;

import java.util.List;

public class RailTransitExistMapGridviewAdapter extends BaseAdapter {
	private Context mcontext;
	private List<String> buslineList;
	
	public RailTransitExistMapGridviewAdapter(Context mcontext,
			List<String> buslineList) {
		super();
		this.mcontext = mcontext;
		this.buslineList = buslineList;
	}

	@Override
	public int getCount() {
		return buslineList.size();
	}

	@Override
	public Object getItem(int position) {
		return buslineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_rail_transit_exist_map_gridview_item,
					null);
			viewHolder.busName = (TextView) convertView.findViewById(R.id.busName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.busName.setText(buslineList.get(position));
		// The listener is replaced on every bind; the anonymous class captures this call's
		// position, and a recycled cell would otherwise keep the old one.
		viewHolder.busName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The two placeholder texts "暂无数据" and "无" are skipped so no query starts for
				// them.
				if(!"暂无数据".equals(buslineList.get(position)) && !"无".equals(buslineList.get(position))) {
				// Extras passed: the line name, isUpDown 0 and stationNum -1.
				mcontext.startActivity(new Intent().setClass(mcontext,BusWaitActivity.class)
					.putExtra("name", buslineList.get(position)).
					putExtra("isUpDown", 0).
					putExtra("stationNum", -1));
				}
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView busName;
	}
}
