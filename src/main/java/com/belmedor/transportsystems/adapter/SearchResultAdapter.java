/*
 * Lists saved search history entries (SearchInfo) of two kinds, told apart by getType(). Type 0
 * rows show the stored name as plain text with a line icon and no distance. Type 1 rows hold a
 * PoiInfo serialized as JSON in the name field, which is parsed back for its name and shown with a
 * distance and a station icon. Rows of any other type leave the holder untouched, so they show
 * whatever the recycled view last held.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SearchInfo;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<SearchInfo> resultData;

	BaseActivity activity;

	public SearchResultAdapter(List<SearchInfo> records, BaseActivity context) {
		resultData = records;
		activity = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return resultData.size();
	}

	@Override
	public Object getItem(int location) {
		return resultData.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_search, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.distance = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getType selects the layout of the row; the views are reused, so each case sets distance
		// visibility explicitly.
		switch (resultData.get(position).getType()) {
		case 0:
			holder.tvTitle.setText(resultData.get(position).getName());
			holder.distance.setVisibility(View.GONE);
			holder.icon.setImageDrawable(activity.getAppDrawable(R.drawable.icon_hisline));
			break;
		case 1:
			// The name field of a type 1 entry is the Gson JSON of a whole PoiInfo, as
			// SuperMapPoiAdapter saves it, and a new Gson parses it on every bind.
			holder.tvTitle.setText(new Gson().fromJson(resultData.get(position).getName(), PoiInfo.class).name);
			holder.distance.setVisibility(View.VISIBLE);
			// Distance is taken as kilometres: values below 1 are multiplied into metres, e.g. 0.5
			// is shown as 500 metres, while 2.5 is shown unchanged as kilometres.
			if (resultData.get(position).getDistance() < 1) {
				holder.distance.setText("距离当前:" + resultData.get(position).getDistance() * 1000 + "米");
			} else {
				holder.distance.setText("距离当前:" + resultData.get(position).getDistance() + "千米");
			}

			holder.icon.setImageDrawable(activity.getAppDrawable(R.drawable.icon_hisstation));

			break;

		default:
			break;
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView distance;
		ImageView icon;
	}

}
