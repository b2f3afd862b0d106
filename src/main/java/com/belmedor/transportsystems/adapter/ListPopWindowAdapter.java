/*
 * Turns a list of strings into rows of the listitem_dialog layout, putting each string in its text
 * view and reusing rows through a holder kept in the tag. The list is kept by reference and is not
 * copied.
 */
package com.belmedor.transportsystems.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;

import java.util.List;

/**
 * Rows of the drop-down list that ToolBarUtil.showOrgDialog shows under a text view: one string
 * per row.
 */
public class ListPopWindowAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String> dataList;

	public ListPopWindowAdapter(Activity context, List<String> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public String getItem(int position) {
		// This assumes a non-null list; it is called only for positions below getCount.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Rows are inflated without a parent and then reused. Only their text changes from one
			// bind to the next.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dialog, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listitem_dialog_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(getItem(position));
		return convertView;
	}

	static final class ViewHolder {
		TextView text;
	}
}
