/*
 * Configures AppCompat Toolbars as the activity's support action bar with a back or close
 * navigation icon, and shows a dropdown list popup under a TextView. Every navigation icon set
 * here calls the activity's onBackPressed, so an activity override of that method decides what the
 * icon does. The popup helper wraps the caller's item listener so the window is dismissed before
 * the caller's callback runs.
 */
package com.belmedor.transportsystems.utils;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.ListPopWindowAdapter;
import com.belmedor.transportsystems.base.BaseActivity;

import java.util.List;

public class ToolBarUtil {

	/**
	 * 固定toolbar导航图标的toolbar
	 */
	public static void setBackBar(Toolbar toolbar, final BaseActivity activity) {
		toolbar.setNavigationIcon(R.drawable.title_back);
		toolbar.setBackgroundResource(R.drawable.title_bg);
		activity.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	/**
	 * With backBar true this behaves like the two-argument overload. With false, the background
	 * and support action bar are still set, but no navigation icon or click listener is added.
	 */
	public static void setBackBar(Toolbar toolbar, final BaseActivity activity, boolean backBar) {
		toolbar.setBackgroundResource(R.drawable.title_bg);
		activity.setSupportActionBar(toolbar);
		if (backBar) {
			toolbar.setNavigationIcon(R.drawable.title_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		}
	}

	private static void settingToolbar(Toolbar toolbarConfig,BaseActivity baseActivity) {
		int colorPrimary = getColorPrimary(baseActivity);
		toolbarConfig.setBackgroundColor(colorPrimary);
		toolbarConfig.setTitleTextColor(baseActivity.getAppColor(R.color.action_bar_bg));
	}

	/**
	 * 固定toolbar导航图标的toolbar(使用X关闭界面)
	 */
	public static void setCloseBar(Toolbar toolbar, final BaseActivity activity) {
		// Unlike setBackBar, no background resource is set here, so the toolbar keeps whatever
		// background it already has.
		toolbar.setNavigationIcon(R.drawable.ic_close_white_64dp_1x);
		activity.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}


	private static int getColorPrimary(BaseActivity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	public static void showOrgDialog(final Activity ct, List<String> dataList, TextView tv, final AdapterView.OnItemClickListener onItemClickListener) {
		View rootView = View.inflate(ct, R.layout.popwindow_layout, null);
		ListView listview = (ListView) rootView.findViewById(R.id.listview);
		listview.setAdapter(new ListPopWindowAdapter(ct, dataList));
		// The popup is at least 120dp wide. For example, if 120dp converts to 360px, an 80px-wide
		// TextView gives a 360px popup while a 400px-wide one keeps 400px. A TextView not yet laid
		// out reports width 0 and also gets 120dp.
		int popwindowWidth = tv.getWidth();
		int width120dp = SystemUtils.dip2px(ct, 120.0F);
		if(popwindowWidth<=width120dp){
			popwindowWidth = width120dp;
		}

		// The height wraps the list content.
		final PopupWindow popupWindow = new PopupWindow(rootView, popwindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		// With the background drawable set below, touching outside the popup dismisses it.
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(ct.getResources().getDrawable(R.drawable.bg_popwindow));
		popupWindow.showAsDropDown(tv);
		// Each click first dismisses the popup. It then passes the same parent, view, position and
		// id on to the caller's listener.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				onItemClickListener.onItemClick(parent, view, position, id);
			}
		});

	}

}
