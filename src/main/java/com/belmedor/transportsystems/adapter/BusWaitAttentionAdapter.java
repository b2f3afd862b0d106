/*
 * Binds the user's followed bus stops to list rows, where each row shows the station, the line
 * with its direction and an optional tag. Tapping the arrow area opens BusWaitActivity for that
 * line, direction and station number. Tapping the tag area offers four preset tags in a
 * SimpleListDialog, and tapping delete asks for confirmation in a BaseDialog. Tag changes and
 * deletions are handed to the hosting BusWaitAttentionActivity by casting the stored context, so
 * the adapter must be created with that activity as its context.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.activity.BusWaitAttentionActivity;
import com.belmedor.transportsystems.bean.BusWaitAttentionInfo;
import com.belmedor.transportsystems.utils.BaseDialog;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.util.ArrayList;
import java.util.List;

public class BusWaitAttentionAdapter extends BaseAdapter {
	private Context mcontext;
	private List<BusWaitAttentionInfo> attentionInfoList;
	/**
	 * Tag choices offered by the tag dialog; rebuilt on every getView call and read later by the
	 * dialog's item click listener.
	 */
	private List<String> datas;
	
	public BusWaitAttentionAdapter(Context mContext,List<BusWaitAttentionInfo> attentionInfoList){
		this.mcontext = mContext;
		this.attentionInfoList = attentionInfoList;
	}
	
	/**
	 * Replaces the backing list reference without calling notifyDataSetChanged, so the caller must
	 * notify afterwards for the list to redraw.
	 */
	public void dataSetChanged(List<BusWaitAttentionInfo> attentionInfoList){
		this.attentionInfoList = attentionInfoList;
	}
	
	@Override
	public int getCount() {
		return attentionInfoList.size();
	}

	@Override
	public Object getItem(int i) {
		return attentionInfoList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		// Captured as final so the listeners set during this call act on this item when they fire
		// later.
		final BusWaitAttentionInfo info = attentionInfoList.get(i);
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.activity_bus_wait_attention_item, null);
			holder.rlArrow = (RelativeLayout) convertView.findViewById(R.id.attention_bus_info_rl);
			holder.stationName = (TextView) convertView.findViewById(R.id.attention_bus_info_name);
			holder.busInfo = (TextView) convertView.findViewById(R.id.attention_bus_info_drive_to);
			holder.attentionLL = (LinearLayout) convertView.findViewById(R.id.attention_tag_ll);
			holder.attentionTag = (TextView) convertView.findViewById(R.id.attention_tag);
			holder.attentionDelete = (TextView) convertView.findViewById(R.id.attention_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.stationName.setText(info.getStationName());
		holder.busInfo.setText(info.getLineName() + "  开往:" + info.getOrientationInfo() + "方向");
		if(!TextUtils.isEmpty(info.getStationTag())){
			holder.attentionTag.setText("标签:" + info.getStationTag());
		}
		holder.rlArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontext.startActivity(new Intent().setClass(mcontext, BusWaitActivity.class)
						.putExtra("name", info.getLineName())
						.putExtra("isUpDown", info.getIsUpDown())
						.putExtra("stationNum", info.getStationNum()));
			}
		});
		datas = new ArrayList<String>();
		datas.add("回家");
		datas.add("公司");
		datas.add("学校");
		datas.add("其他");
		holder.attentionLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleListDialog dialog = new SimpleListDialog(mcontext);
				dialog.setTitle("设置标签");
				dialog.setTitleLineVisibility(View.GONE);
				dialog.setAdapter(new SimpleListDialogAdapter(mcontext, datas));
				dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					public void onItemClick(int position) {
						// Stores the chosen preset on the item, asks the activity to persist it,
						// then redraws so the label shows the new tag.
						info.setStationTag(datas.get(position));
						((BusWaitAttentionActivity)mcontext).updataInfo(info);
						notifyDataSetChanged();
					}
				});
				dialog.show();
			}
		});
		holder.attentionDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseDialog.getDialog(mcontext, "提示", "是否删除此关注?", "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Removes by object from the shown list before the activity
								// deletes its stored copy; the activity's updateUI runs only once
								// the last item is gone.
								attentionInfoList.remove(info);
								((BusWaitAttentionActivity)mcontext).deleteInfo(info);
								BusWaitAttentionAdapter.this.notifyDataSetChanged();
								if (attentionInfoList.size() < 1) {
									((BusWaitAttentionActivity)mcontext).updateUI();
								}
							}
						}, "取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		return convertView;
	}
	
	static final class ViewHolder{
		TextView stationName,busInfo,attentionTag,attentionDelete;
		RelativeLayout rlArrow;
		LinearLayout attentionLL;
	}

}
