/*
 * Binds nearby bus lines to rows showing the line name, the station it heads to, and one line
 * joining the nearest station with the operating hours. updataList swaps in a new list reference
 * and redraws. Rows are recycled through a ViewHolder.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.NearLineInfo;

import java.util.List;

public class NearLineAdapter extends BaseAdapter {
	private Context context;
	private List<NearLineInfo> list;
	LayoutInflater inflater;

	public NearLineAdapter(final Context context, List<NearLineInfo> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updataList(List<NearLineInfo> list) {
		// The passed list replaces the old one by reference, so later edits the caller makes to it
		// appear on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NearLineInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_near_line, null);	
			viewHolder = new ViewHolder();
			viewHolder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			viewHolder.tv_lineinfo = (TextView) convertView.findViewById(R.id.tv_lineinfo);
			viewHolder.tv_orientation=(TextView) convertView.findViewById(R.id.tv_orientation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NearLineInfo item = getItem(position);
		viewHolder.tv_line.setText(item.getLineName());
		// The destination is trimmed and wrapped in the "(开往:...)" label.
		viewHolder.tv_orientation.setText("(开往:"+item.getToStation().trim()+")");
		// Newlines are removed and ends trimmed from the station and time text, joined by "|";
		// e.g. station "X\n" and time " 6:00-22:00" give "最近站点:X|运营时间:6:00-22:00".
		viewHolder.tv_lineinfo.setText("最近站点:"+item.getStationName().replace("\n", "").trim()+"|运营时间:"+item.getTimeInfo().replace("\n", "").trim());
		return convertView;
	}

	class ViewHolder {
		TextView tv_line;
		TextView tv_lineinfo;
		public TextView tv_orientation;
	}
	
}
