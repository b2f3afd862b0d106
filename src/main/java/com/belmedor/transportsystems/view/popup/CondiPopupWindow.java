/*
 * Shows a list of filter condition groups in a full-width popup whose height follows its content,
 * and passes the user's selections to a listener supplied by the caller. The popup holds a
 * RecyclerView laid out by WrapLinearLayoutManager. It also holds a ConditionAdapter that keeps
 * both the rows and the current selection. setListener and setData only forward to that adapter.
 */
package com.belmedor.transportsystems.view.popup;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.view.horizontalListView.ViewBean;
import com.belmedor.transportsystems.view.layoutmanager.WrapLinearLayoutManager;

import java.util.List;

public class CondiPopupWindow extends PopupWindow {
	private View mMenuView;
	private ConditionDialogClickListener listener;

	private final ConditionAdapter conditionAdapter;

	@SuppressWarnings("deprecation")
	public CondiPopupWindow(final BaseActivity mContext, List<ViewBean> viewBeanList) {
		super(mContext);
		// 获取LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(mContext);

		// 获取Popupwindow布局
		mMenuView = inflater.inflate(R.layout.condition_list_view, null);
		RecyclerView listView  = (RecyclerView) mMenuView.findViewById(R.id.condi_list);
		// The WRAP_CONTENT height set below depends on this manager, which measures the list as
		// the first row's height times the item count.
		listView.setLayoutManager(new WrapLinearLayoutManager(mContext));
		// 添加数据
		conditionAdapter = new ConditionAdapter(mContext, viewBeanList);
		listView.setAdapter(conditionAdapter);
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(mContext.getAppDrawable(android.R.color.white));
	}

	/**
	 * The adapter is what calls the listener, and it reads the field at click time, so a new
	 * listener is used from the next tap on.
	 */
	public void setListener(ConditionDialogClickListener listener) {
		this.listener = listener;
		conditionAdapter.setListener(listener);
	}
	public void setData(List<ViewBean> viewBeanList){
		// The adapter's setData does not request a redraw itself, so it is requested here. A null
		// list keeps the old rows.
		conditionAdapter.setData(viewBeanList);
		conditionAdapter.notifyDataSetChanged();
	}
	public interface ConditionDialogClickListener {
		void onClick(List<ViewBean> checkViewBeans);
	}

}
