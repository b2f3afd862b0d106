/*
 * Lists recent searches stored through the xUtils DbManager in AppContext.db, in reverse of the
 * query order, with a clear row after the last item. Each SearchInfo has a type: 0 stores a bus
 * line name, and 1 stores a PoiInfo as JSON in its name. The constructor and update() load and
 * trim the list. Tapping a row logs a search event with MobclickAgent and opens BusWaitActivity
 * for a line, AroundStationMapActivity for a bus-stop place, or PoiMapSearchActivity for any other
 * place.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SearchInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/***
 *
 * 类功能描述:历史查询记录 初始化实体装配适配器
 */
public class HistorySearchInfoAdapter extends BaseAdapter {
	/**
	 * Holds AppContext.db; every read and delete in this adapter goes through it.
	 */
	private DbManager finalDb;
	private BaseActivity context;
	private List<SearchInfo> list;
	LayoutInflater inflater;

	public HistorySearchInfoAdapter(BaseActivity context) {
		this.context = context;
		finalDb = AppContext.db;
		try {
			list=finalDb.selector(SearchInfo.class).findAll();
			// A null query result becomes an empty list, so getCount and the size check are safe.
			// update() makes the same check.
			list = list == null ? new ArrayList<SearchInfo>() : list;
			// Reversing puts the last-returned row first; the trim below removes at most one row,
			// the one the query returned first.
			Collections.reverse(list);
			// 超过10条，则删除
			if (list.size() > 10) {
				finalDb.delete(list.get(list.size() - 1));
				list.remove(list.size() - 1);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Adds one position for the clear row, e.g. 3 records give 4 rows with the clear row at
		// position 3; with no records nothing is shown.
		if (list.size() > 0)
			return list.size() + 1;
		else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated fresh for every position and convertView is never reused, so a former
		// clear row can never be bound as an item row.
		if (position == list.size()) {// 当滚动到最后一条时显示清空视图
			convertView = inflater.inflate(R.layout.clear_view, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes each record, printing and skipping any that fail, then reloads from
					// the database so the list shows what is still stored.
					for (SearchInfo app : list) {
						try {
							finalDb.delete(app);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					update();
				}
			});
		} else {
			convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.imagDelete = (ImageView) convertView
					.findViewById(R.id.imageView_delete);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			convertView.setTag(holder);
			// Type 1 names hold JSON, so the shown title is the parsed PoiInfo name; a type other
			// than 0 or 1 leaves the title and icon as inflated.
			switch (list.get(position).getType()) {
			case 0://搜索公交
				holder.tvTitle.setText(list.get(position).getName());
				holder.icon.setImageDrawable(context.getAppDrawable(R.drawable.icon_search));
				break;
			case 1://搜索地点
				holder.tvTitle.setText(
						new Gson().fromJson(list.get(position).getName(), PoiInfo.class).name
						);
				holder.icon.setImageDrawable(context.getAppDrawable(R.drawable.icon_hisstation));
				break;
			}
			
			holder.imagDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finalDb.delete(list.get(position));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The row leaves the list even when the database delete above throws.
					list.remove(position);
					notifyDataSetChanged();
				}

			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiInfo info;
					SearchInfo searchInfo = list.get(position);
					Intent intent = new Intent();
					switch (searchInfo.getType()) {
					case 1:
						info = new Gson().fromJson(searchInfo.getName(), PoiInfo.class);
						MobclickAgent.onEvent(context, "search", info.name);
						// A place whose name ends with "(公交站点)" is treated as a bus stop: the
						// suffix is stripped and the around-station map opens with tag 1.
						if(info.name.endsWith("(公交站点)")){
							intent.putExtra("name", info.name.replace("(公交站点)", ""));
							intent.putExtra("tag", 1);
							intent.setClass(context,AroundStationMapActivity.class);
						}else{//搜索地点
							Bundle bundle = new Bundle();
							bundle.putSerializable("poiinfo", info);
							intent.putExtras(bundle);
							intent.setClass(context, PoiMapSearchActivity.class);
						}
						break;
					case 0:
						MobclickAgent.onEvent(context, "search", searchInfo.getName());
						intent.putExtra("name", searchInfo.getName());
						// A bus line search opens BusWaitActivity with fixed extras isUpDown 0 and
						// stationNum -1 rather than a stored direction or station.
						intent.putExtra("isUpDown", 0);
						intent.putExtra("stationNum", -1);
						intent.setClass(context,BusWaitActivity.class);
						break;
					}
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/** 更新界面listview */
	public void update() {
		// Same load and trim as the constructor; notifyDataSetChanged runs even when the query
		// throws, leaving the previous list shown.
		try {
			list=finalDb.selector(SearchInfo.class).findAll();
			list = list == null ? new ArrayList<SearchInfo>() : list;
			Collections.reverse(list);
			// 超过10条，则删除
			if (list.size() > 10) {
				finalDb.delete(list.get(list.size() - 1));
				list.remove(list.size() - 1);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView icon;
		TextView tvTitle;
		ImageView imagDelete;
	}
	
}
