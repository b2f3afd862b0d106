/*
 * Lists route-search result strings with a 1-based number and highlights one chosen row.
 * defaultPosition holds the chosen index, or null for none; datasetChanged sets it and redraws.
 * getView enlarges and colors the matching row and resets every other row to the plain style.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;

import java.util.List;

/**
 * 公交导航结果列表界面的适配器
 */
public class LineAndStationResultAdapter extends BaseAdapter {
	public List<String> parentResult;
	public Context context;
	Integer defaultPosition = null;// 选中的listview的位置
	
	LayoutInflater inflater;
	public LineAndStationResultAdapter(Context context,List<String> result){
		this.context=context;
		this.parentResult = result;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public LineAndStationResultAdapter(Context context,List<String> result,Integer defaultPos){
		this.context=context;
		this.parentResult = result;
		this.defaultPosition = defaultPos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * 改变listView的状态
	 * @param pos
	 */
	public void datasetChanged(Integer pos){
		defaultPosition = pos;
		notifyDataSetChanged();
	}
	public int getCount() {
		return parentResult.size();
	}

	public Object getItem(int position) {
		// Item lookups through the adapter give null and id 0; the strings live only in
		// parentResult.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	private class Parent {
		private TextView orderView;
		private TextView tvResult;
	}

	public View getView( int groupPosition, View convertView, ViewGroup parent) {
		Parent parents = null;
		if(convertView==null){
			parents = new Parent();
			convertView = inflater.inflate(R.layout.adapter_lineandstation_result, null);

			parents.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
			parents.orderView = (TextView) convertView.findViewById(R.id.orderView);
			convertView.setTag(parents);
		}else{
				parents = (Parent) convertView.getTag();
		}
		// Both branches set size and color, so a recycled view that was highlighted goes back to
		// 16sp black; the null check guards the Integer unboxing in the compare.
		if (null!=defaultPosition && groupPosition==defaultPosition){
			parents.tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			parents.tvResult.setTextColor(0xff16c9e9);
		}else{
			parents.tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			parents.tvResult.setTextColor(0xff000000);
		}
		// All spaces are removed; e.g. "A - B" shows as "A-B".
		parents.tvResult.setText(parentResult.get(groupPosition).replaceAll(" ", ""));
		// The number shown is position+1, so the first row reads "1".
		parents.orderView.setText((groupPosition+1)+"");
		return convertView;
	}
}
