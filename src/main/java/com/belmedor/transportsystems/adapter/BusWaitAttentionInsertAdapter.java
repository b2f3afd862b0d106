/*
 * Lists candidate stations and, on a tap, saves the chosen one as a followed stop for the current
 * user. The constructor turns a null list into an empty one, and each row shows the station name
 * with a history icon. A tap tags the item "其他" and checks the database for an existing follow
 * with the same station id and line name. It then either warns that the stop is already added, or
 * saves it, refreshes an open BusWaitAttentionActivity and finishes the host activity 100 ms
 * later.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.BusWaitAttentionInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class BusWaitAttentionInsertAdapter extends BaseAdapter {
	private int from;
	BaseActivity context;
	LayoutInflater inflater;
	private ArrayList<BusWaitAttentionInfo> list;
	public BusWaitAttentionInsertAdapter(ArrayList<BusWaitAttentionInfo> list,
			BaseActivity context,int from) {
		this.context = context;
		setList(list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
	}

	private void setList(ArrayList<BusWaitAttentionInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<BusWaitAttentionInfo>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_rail_transit_search_station_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.stationName);
			// The icon is set once when the row is inflated, since every row shows the same
			// drawable.
			holder.tvTitle.setCompoundDrawables(context.getAppDrawable(R.drawable.icon_hisstation), null, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(list.get(position).getStationName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusWaitAttentionInfo info = list.get(position);
				// The tag is set before the duplicate check, so the item in the list keeps "其他"
				// even when it turns out to be already saved.
				info.setStationTag("其他");
				if (isSaved(info)) {
					Toast.makeText(context, "此站点已添加", Toast.LENGTH_SHORT).show();
				} else {
					// Looks up the running follow list activity; it is null when that screen is
					// not open, hence the check before updateUI.
					BusWaitAttentionActivity busStationAttentionActivity = (BusWaitAttentionActivity) AppContext
							.getActivity(BusWaitAttentionActivity.class);
					saveInfo(info);
					if (busStationAttentionActivity != null) {
						busStationAttentionActivity.updateUI();
					}
					Toast.makeText(context, "添加关注成功~", Toast.LENGTH_SHORT).show();
					// Finishes the host activity 100 ms after the success toast is posted.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							context.finish();
						}
					}, 100);
				}
			}

			private boolean isSaved(BusWaitAttentionInfo info) {
				try {
					// Reads all follows of the logged-in user; a null or empty result, or a
					// DbException, counts as not saved.
					List<BusWaitAttentionInfo> attentionInfoList = AppContext.db.selector(BusWaitAttentionInfo.class)
							.where("userID","=",AppContext.mUserModel.getUserId()).findAll();
					if (attentionInfoList != null && attentionInfoList.size() > 0) {
						for (BusWaitAttentionInfo attentionInfo : attentionInfoList) {
							// A match needs the same station id and the same line name once every
							// "路" is stripped from both, so "12路" and "12" count as one line.
							if (attentionInfo.getStationId()
									.equals(info.getStationId())
									&& attentionInfo.getLineName()
											.replace("路", "")
											.equals(info.getLineName()
													.replace("路", ""))) {
								return true;
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				return false;
			}

			// A DbException is printed and swallowed, so onClick does not learn whether the save
			// happened.
			private void saveInfo(BusWaitAttentionInfo info) {
				try {
					AppContext.db.save(info);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
