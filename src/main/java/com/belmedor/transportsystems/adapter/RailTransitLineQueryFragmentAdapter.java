/*
 * Lists the stations of a rail line with a 1-based sequence number and first-to-last train times.
 * A null list counts as empty, so no rows are drawn. dataSetChanged swaps the list without
 * redrawing, so the caller has to trigger notifyDataSetChanged itself.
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

/**
 * 轨道交通线路站台列表适配器
 */
public class RailTransitLineQueryFragmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<RailTransitInfo> railTransitInfosList;//数据源
	
	public RailTransitLineQueryFragmentAdapter(Context mContext,
			List<RailTransitInfo> railTransitInfosList) {
		super();
		this.mContext = mContext;
		this.railTransitInfosList = railTransitInfosList;
	}
	/**
	 * 更新数据源
	 * @param list
	 */
	public void dataSetChanged(List<RailTransitInfo> list) {
		// Only the reference changes; notifyDataSetChanged is not called here.
		this.railTransitInfosList = list;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView, which reads the list without a check, is not
		// reached.
		if(railTransitInfosList == null) {
			return 0;
		}
		return railTransitInfosList.size();
	}

	@Override
	public Object getItem(int position) {
		if(railTransitInfosList == null) {
			return null;
		}
		return railTransitInfosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((railTransitInfosList == null) ? null : position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		RailTransitInfo info = railTransitInfosList.get(position);
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.rail_transit_line_query_fragment_item, null);
			viewHolder.getStationNum = (TextView) convertView.findViewById(R.id.indexNum);
			viewHolder.stationName = (TextView) convertView.findViewById(R.id.stopName);
			viewHolder.stationOnline = (TextView) convertView.findViewById(R.id.firt_last_time);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The sequence number is position+1, e.g. the first station shows "1".
		viewHolder.getStationNum.setText(String.valueOf(position+1));
		viewHolder.stationName.setText(info.getStationName());
		// Times are joined with "-", e.g. "06:00" and "23:00" give "06:00-23:00".
		viewHolder.stationOnline.setText(info.getStartPassTime()+"-"+info.getEndPassTime());
		
		return convertView;
	}

	static final class ViewHolder {
		TextView getStationNum;//站序号
		TextView stationName;//站名
		TextView stationOnline;//首末班时间
	}
	
}
