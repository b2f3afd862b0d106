/*
 * Supplies list rows that show each ViewBean's text and, when the chosen layout has one, an add
 * marker for items that are checked but not isBack. The row layout defaults to shop_list2_item and
 * can be replaced through the three-argument constructor. setData swaps the list and refreshes the
 * view, while setViewBeanList swaps it without a refresh.
 */
package com.belmedor.transportsystems.view.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.horizontalListView.ViewBean;

import java.util.List;

/**
 * 搜索更多 适配器
 *
 */
public class SearchMoreAdapter extends BaseAdapter {

	private Context ctx;

	private List<ViewBean> viewBeanList;

	public List<ViewBean> getViewBeanList() {
		return viewBeanList;
	}

	public void setViewBeanList(List<ViewBean> viewBeanList) {
		this.viewBeanList = viewBeanList;
	}

	private int position  = 0;

	private int layout = R.layout.shop_list2_item;


	public SearchMoreAdapter(Context ctx, List<ViewBean> viewBeanList){
		this.ctx = ctx;
		this.viewBeanList = viewBeanList;
	}

	public SearchMoreAdapter(Context ctx, List<ViewBean> viewBeanList,int layout){
		this.ctx = ctx;
		this.viewBeanList = viewBeanList;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return viewBeanList.size();
	}

	@Override
	public ViewBean getItem(int position) {
		return viewBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up once for each inflated row and cached in a Holder stored as
		// the view's tag, so recycled rows skip findViewById.
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(ctx, layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.Search_more_moreitem_txt);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.More_list_lishi);
			holder.select_add = (ImageView) convertView.findViewById(R.id.select_add);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.txt.setText(viewBeanList.get(position).getText());
		//搜索栏添加
		if(holder.select_add!=null){
			if(viewBeanList.get(position).isBack()||!viewBeanList.get(position).getCheck()){
				holder.select_add.setVisibility(View.GONE);
			}else{
				holder.select_add.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public void setData(List<ViewBean> viewBeanList){
		this.viewBeanList = viewBeanList;
		notifyDataSetChanged();
	}
	
	static private class Holder{
		TextView txt;
		LinearLayout layout;
		ImageView select_add;
	}

	//标志位
	public void setSelectItem(int position) {
		this.position = position;
	}
}
