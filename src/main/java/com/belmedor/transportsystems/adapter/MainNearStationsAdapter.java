/*
 * Shows up to three nearby stations by name and recycles rows through a ViewHolder. setData copies
 * new stations into the list the adapter was built with, and getView reads from that list by
 * position. getDistance converts the current location with BaiduMapUtils and rounds its distance
 * to a station to a whole number.
 */
package com.belmedor.transportsystems.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrerio.android.maps.Point2D;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.view.FocusedTextView;

import java.text.DecimalFormat;
import java.util.List;

public class MainNearStationsAdapter extends BaseAdapter {
	private List<StationInfo> list;
	private BaseActivity context;

	public MainNearStationsAdapter(final BaseActivity context,
			List<StationInfo> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Capped at three rows; e.g. 5 stations give 3, 2 give 2 and an empty list gives 0.
		int size = list.size();
		if(size >0)
			return size >= 3 ? 3 : size;
		return size;
	}

	public void setData(List<StationInfo> list) {
		// A null or empty list leaves the current stations in place; the refresh below still runs.
		if (list != null && list.size() > 0) {
			// The same list object is cleared and refilled rather than replaced.
			this.list.clear();
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public StationInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		StationInfo item = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.main_near_station_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvStationName = (FocusedTextView) convertView
					.findViewById(R.id.stationname);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.distance);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the name is bound; tvDistance keeps whatever the layout holds.
		viewHolder.tvStationName.setText(item.getStationName());

		return convertView;
	}

	class ViewHolder {
		FocusedTextView tvStationName;
		TextView tvDistance;
	}

	private int getDistance(StationInfo item) {
		// The location from AppContext goes through baiduChangeGPS before the distance to the
		// station's longitude and latitude is taken.
		LonLatInfo baidulonlatinfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
		Point2D geo1 = new Point2D(baidulonlatinfo.getLng(), baidulonlatinfo.getLat());

		double distance = BaiduMapUtils.getDistance(geo1.x, geo1.y,
				item.getLngDouble(), item.getLatDouble());
		// A pattern with no decimals rounds to whole units, half-even by default; e.g. 152.6
		// formats as "153" and parses to 153.
		DecimalFormat df = new DecimalFormat("######0");
		return Integer.parseInt(df.format(distance));

	}
}
