/*
 * Renders each condition group as a row of tappable text labels and keeps a parallel selection
 * list, which is passed whole to the listener after every change. Each row in viewBeans has a
 * matching entry in checkViewBeans at the same index, and that entry's bizAreaList collects the
 * chosen items. The constructor and setData rebuild that list so the indexes stay aligned. A group
 * marked single behaves like radio buttons; in other groups the first label acts as a select-all
 * parent. Each label's checked state lives in its R.id.check tag, and its item lives in R.id.data.
 */
package com.belmedor.transportsystems.view.popup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.view.horizontalListView.ViewBean;

import java.util.ArrayList;
import java.util.List;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ViewHolder> {
	private List<ViewBean> viewBeans;

	/**
	 * Holds the selection for each row, aligned by index with viewBeans. Each entry is a
	 * placeholder whose id is the row index, for example "2" for the third row, with an empty
	 * bizAreaList.
	 */
	private List<ViewBean> checkViewBeans = new ArrayList<>();

	private CondiPopupWindow.ConditionDialogClickListener listener;
	private final BaseActivity context;

	public ConditionAdapter(BaseActivity context, List<ViewBean> viewBeans) {
		this.context = context;
		// With a null list, viewBeans stays null, so getItemCount reports 0 and no selection
		// entries exist.
		if (viewBeans == null) {
			return;
		}
		this.viewBeans = viewBeans;
		checkViewBeans.clear();
		for (int i = 0; i < viewBeans.size(); i++) {
			ViewBean viewBean = new ViewBean();
			viewBean.setId(String.valueOf(i));
			viewBean.setBizAreaList(new ArrayList<ViewBean>());
			checkViewBeans.add(viewBean);
		}
	}

	public void setListener(CondiPopupWindow.ConditionDialogClickListener listener) {
		this.listener = listener;
	}

	public CondiPopupWindow.ConditionDialogClickListener getListener() {
		return listener;
	}

	public void setData(List<ViewBean> viewBeans) {
		if (viewBeans == null) {
			return;
		}
		this.viewBeans = viewBeans;
		// Old selections are dropped because they belong to the previous rows.
		checkViewBeans.clear();
		for (int i = 0; i < viewBeans.size(); i++) {
			ViewBean viewBean = new ViewBean();
			viewBean.setId(String.valueOf(i));
			viewBean.setBizAreaList(new ArrayList<ViewBean>());
			checkViewBeans.add(viewBean);
		}
	}

	// 创建新View，被LayoutManager所调用
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_condition, viewGroup, false);
		ViewHolder vh = new ViewHolder(view);
		vh.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
		return vh;
	}

	// 将数据与界面进行绑定的操作
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (viewBeans == null || position >= viewBeans.size()) {
			return;
		}
		// 重新绑定时清除旧的条目
		holder.rootLayout.removeAllViews();
		// Each entry in the row's bizAreaList becomes one inflated label, which is added to the
		// row's LinearLayout.
		for (final ViewBean item : viewBeans.get(position).getBizAreaList()) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_condition_checkbox, null);


			final TextView tempTextView = (TextView) view.findViewById(R.id.text);
			tempTextView.setText(item.getText());
			tempTextView.setTag(R.id.data, item);
			tempTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In a single-choice group, tapping an already checked label does nothing, so
					// a checked label cannot be unchecked by tapping it. Unboxing the check tag
					// depends on every label having been tagged true or false at bind time.
					if (viewBeans.get(position).isSingle()) {
						// 是互斥条件
						if (true != (boolean) tempTextView.getTag(R.id.check)) {
							//反显别的互斥
							for (int i = 0; i < holder.rootLayout.getChildCount(); i++) {
								// Each label view's root is cast to a LinearLayout whose first
								// child is the TextView.
								LinearLayout childLayout = (LinearLayout) holder.rootLayout.getChildAt(i);
								TextView childTextView = (TextView) childLayout.getChildAt(0);
								childTextView.setTextColor(context.getAppColor(R.color.black));
								childTextView.setTag(R.id.check, false);

								if (checkViewBeans.get(position).getBizAreaList().contains(childTextView.getTag(R.id.data))) {
									checkViewBeans.get(position).getBizAreaList().remove(childTextView.getTag(R.id.data));
								}
							}
							tempTextView.setTextColor(context.getAppColor(R.color.action_bar_bg));
							tempTextView.setTag(R.id.check, true);
							if (!checkViewBeans.get(position).getBizAreaList().contains(item)) {
								checkViewBeans.get(position).getBizAreaList().add(item);
							}
							// 回调
							if (listener != null) {
								listener.onClick(checkViewBeans);
							}
						}
					} else {
						//非互斥
						if (true == (boolean) tempTextView.getTag(R.id.check)) {
							//反选
							if (!item.isParent()) {
								// Unchecking any child also unchecks the first label, the
								// select-all parent, because the group is no longer fully
								// selected. A checked parent ignores taps.
								LinearLayout  childLayout = (LinearLayout)holder.rootLayout.getChildAt(0);
								TextView childTextView = (TextView) childLayout.getChildAt(0);
								childTextView.setTag(R.id.check, false);
								childTextView.setTextColor(context.getAppColor(R.color.black));

								tempTextView.setTextColor(context.getAppColor(R.color.black));
								tempTextView.setTag(R.id.check, false);
								if (checkViewBeans.get(position).getBizAreaList().contains(tempTextView.getTag(R.id.data))) {
									checkViewBeans.get(position).getBizAreaList().remove(tempTextView.getTag(R.id.data));
								}
								if (listener != null) {
									listener.onClick(checkViewBeans);
								}
							}
						} else {
							if (item.isParent()) {
								//全选
								for (int i = 0; i < holder.rootLayout.getChildCount(); i++) {
									LinearLayout childLayout = (LinearLayout) holder.rootLayout.getChildAt(i);
									TextView childTextView = (TextView) childLayout.getChildAt(0);
									childTextView.setTextColor(context.getAppColor(R.color.action_bar_bg));
									childTextView.setTag(R.id.check, true);
									// Index 0 is the parent itself, so only the children are added
									// to the selection.
									if (i != 0 && !checkViewBeans.get(position).getBizAreaList().contains(childTextView.getTag(R.id.data))) {
										checkViewBeans.get(position).getBizAreaList().add((ViewBean) childTextView.getTag(R.id.data));
									}
								}
								// 回调
								if (listener != null) {
									listener.onClick(checkViewBeans);
								}
							} else {
								tempTextView.setTextColor(context.getAppColor(R.color.action_bar_bg));
								tempTextView.setTag(R.id.check, true);
								if (!checkViewBeans.get(position).getBizAreaList().contains(item)) {
									checkViewBeans.get(position).getBizAreaList().add(item);
								}
								// 回调
								if (listener != null) {
									listener.onClick(checkViewBeans);
								}
							}
						}
					}
				}
			});
			// Items flagged isBack start checked and are put into the selection, so an earlier
			// choice shows again. The contains check keeps duplicates out when the row is bound
			// again.
			if (item.isBack()) {
				tempTextView.setTag(R.id.check, true);
				tempTextView.setTextColor(context.getAppColor(R.color.action_bar_bg));
				if (!checkViewBeans.get(position).getBizAreaList().contains(item)) {
					checkViewBeans.get(position).getBizAreaList().add(item);
				}
			} else {
				tempTextView.setTag(R.id.check, false);
			}
			holder.rootLayout.addView(view);
		}
	}

	@Override
	public int getItemCount() {
		return viewBeans == null ? 0 : viewBeans.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View view;
		public LinearLayout rootLayout;

		public ViewHolder(View view) {
			super(view);
			this.view = view;
		}
	}
}
