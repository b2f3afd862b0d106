/*
 * Shows up to ten saved location searches from a FinalDb table, in reverse of the query order,
 * followed by a "clear" row. update() reloads from the database and runs from the constructor and
 * after a clear; each row's delete icon removes one record. When fragmenttag is empty, picking a
 * row stores it as home or company in the activity's crm and sends the common-address broadcast.
 * Otherwise it sends the update broadcast carrying the item. Either way the record is deleted and
 * saved again, and the activity finishes after 100 ms.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.TrafficInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HisLocationInfoAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private BaseActivity context;
	private List<TrafficInfo> list;
	FinalDb finalDb;
	/**
	 * Set while the clear row is produced, so the next regular row inflates a fresh layout instead
	 * of reusing the passed view.
	 */
	boolean isClearView;
	/**
	 * 0 selects home and 1 company when saving to crm; the value is also forwarded in both
	 * broadcasts.
	 */
	private int startorend;
	String fragmenttag;
	public HisLocationInfoAdapter(BaseActivity context, int startorend, String fragmenttag) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		finalDb = FinalDb.create(context);
		this.context = context;
		this.startorend = startorend;
		this.fragmenttag = fragmenttag;
		update();
	}

	@Override
	public int getCount() {
		// One extra position is reserved for the clear row, e.g. 4 records give a count of 5 with
		// the clear row at position 4; an empty list shows no rows, not even the clear row.
		if (list.size() > 0)
			return list.size() + 1;
		else {
			return 0;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public TrafficInfo getItem(int i) {
		return list.get(i);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (position == list.size()) {// 当滚动到最后一条时显示清空视图
			View clearView = null;
			isClearView = true;
			clearView = inflater.inflate(R.layout.clear_view, null);
			clearView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (TrafficInfo app : list) {
						finalDb.delete(app);
					}
					update();
				}
			});
			return clearView;
		}
		// Besides a missing view, a recycled clear row carries no ViewHolder tag, so it is
		// replaced rather than cast.
		if (convertView == null || isClearView || !(convertView.getTag() instanceof ViewHolder)) {
			isClearView = false;
			convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.imagDelete = (ImageView) convertView
					.findViewById(R.id.imageView_delete);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(R.drawable.icon_search);
		final TrafficInfo info = getItem(position);
		holder.tvTitle.setText(list.get(position).getName());
		holder.tvMessage.setVisibility(View.GONE);
		holder.imagDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by the position bound at getView time, then removes it from the list;
				// notifyDataSetChanged rebinds rows so later positions get fresh listeners.
				finalDb.delete(list.get(position));
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or null fragmenttag selects the common-address path. Only startorend 0 or
				// 1 saves a value, while other values skip the save but still broadcast.
				if(TextUtils.isEmpty(fragmenttag)){
					switch (startorend) {
					case 0:
						context.crm.saveData("home", new Gson().toJson(info));
						break;
					case 1:
						context.crm.saveData("company", new Gson().toJson(info));
						break;
					}
					final Intent intent = new Intent(Constant.setCommonAddressBroadcast);
					intent.putExtra("fragmenttag", fragmenttag);
					intent.putExtra("startorend", startorend);
					context.sendBroadcast(intent);
				}else{
					final Intent intent = new Intent(Constant.updateBroadcast);
					intent.putExtra("fragmenttag", fragmenttag);
					intent.putExtra("startorend", startorend);
					intent.putExtra("name", (Serializable) list.get(position));
					context.sendBroadcast(intent);
				}
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						context.finish();
					}
				}, 100);
				// Deleting and saving the record again gives it a new stored row, which changes
				// where it lands after the next reversed reload.
				finalDb.delete(list.get(position));
				finalDb.save(list.get(position));
				
				
			}
		});
		return convertView;
	}

	/** 更新界面listview */
	public void update() {
		list = finalDb.findAll(TrafficInfo.class);
		Collections.reverse(list);
		// 超过10条，则删除
		if (list.size() > 10) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView icon;
		TextView tvTitle, tvMessage;
		public ImageView imagDelete;
	}
}
