/*
 * Builds a row of equal-width tab TextViews from filter groups and keeps checkedList, the chosen
 * option of each group. setData seeds that list from options marked back. Tapping a tab opens a
 * PopupWindow under the whole bar, listing that group's options through SearchMoreAdapter. A pick
 * replaces the group's entry in checkedList, relabels the tab and sends a copy of the list to the
 * listener.
 */
package com.belmedor.transportsystems.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmedor.transportsystems.view.horizontalListView.ViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件栏: one tab per condition group. A tab drops down its group's options; the chosen
 * option is shown on the tab and the listener gets every group's choice, in the order they were
 * chosen (so the latest choice comes last).
 */
public class FilterTabLayout extends LinearLayout {

	private FilterTabClickListener filterTabClickListener;
	/** 各组当前选中项, 按选择先后排列 */
	private final List<ViewBean> checkedList = new ArrayList<>();
	private PopupWindow popupWindow;

	public FilterTabLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public FilterTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setFilterTabClickListener(FilterTabClickListener filterTabClickListener) {
		this.filterTabClickListener = filterTabClickListener;
	}

	/**
	 * 设置筛选组: each group's isBack option starts chosen.
	 */
	public void setData(List<ViewBean> viewBeans) {
		// Clearing both the views and checkedList first means a repeated setData starts over,
		// dropping choices made on the earlier data.
		removeAllViews();
		checkedList.clear();
		if (viewBeans == null) {
			return;
		}
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (final ViewBean group : viewBeans) {
			final TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setText(group.getText());
			// If several options are marked back, all of them enter checkedList and the tab shows
			// the last one's text.
			for (ViewBean item : group.getBizAreaList()) {
				if (item.isBack()) {
					checkedList.add(item);
					tab.setText(item.getText());
				}
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOptions(tab, group);
				}
			});
			// Width 0 with weight 1 splits the bar evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * 弹出该组的选项
	 */
	private void showOptions(final TextView tab, final ViewBean group) {
		// Only one popup is kept at a time; tapping another tab replaces the open one.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		ListView listView = new ListView(getContext());
		listView.setAdapter(new SearchMoreAdapter(getContext(), group.getBizAreaList()));
		popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewBean item = group.getBizAreaList().get(position);
				popupWindow.dismiss();
				tab.setText(item.getText());
				// 同组只保留一个选中项, 新选的排在最后
				checkedList.removeAll(group.getBizAreaList());
				// removeAll above compares with equals, which ViewBean leaves as identity, so only
				// this group's own option objects are removed.
				checkedList.add(item);
				if (filterTabClickListener != null) {
					// A copy is passed, so changes to the list the listener receives do not reach
					// checkedList.
					filterTabClickListener.onClick(new ArrayList<>(checkedList));
				}
			}
		});
		// Anchored to the whole bar rather than the tab, so the list spans the width under all
		// tabs.
		popupWindow.showAsDropDown(this);
	}
}
