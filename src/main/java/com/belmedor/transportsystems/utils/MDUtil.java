/*
 * Small helpers that build and show SweetAlert dialogs and a SimpleListDialog with the app's usual
 * titles, button labels and colors. Callers pass their own listener for the confirm button, while
 * the cancel button always just cancels the dialog.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.SimpleListDialogAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.util.List;

public class MDUtil {

	public static void tip(Context mContext, String title, String message) {
		new SweetAlertDialog(mContext)
		.setTitleText(title)
		.setContentText(message)
		.show();
	}

	/**
	 * The title is read from a string resource id, and the confirm button is labelled 确定 and runs
	 * the caller's listener. The dialog can be dismissed by back press or by touching outside it.
	 */
	public static void confirm(Context mContext, int id_title, String message, SweetAlertDialog.OnSweetClickListener listener){
		SweetAlertDialog dialog = new SweetAlertDialog(mContext);
		dialog.setTitleText(mContext.getResources().getString(id_title));
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmText("确定");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.cancel();
			}
        });
		dialog.setConfirmClickListener(listener);
		dialog.show();
	}

	/**
	 * Same as the overload above, but the cancel button is also labelled 取消.
	 */
	public static void confirm(Context mContext, int id_title, String message, int type, SweetAlertDialog.OnSweetClickListener listener) {
		SweetAlertDialog dialog = new SweetAlertDialog(mContext);
		dialog.setTitleText(mContext.getResources().getString(id_title));
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.cancel();
			}
        });
		dialog.setConfirmClickListener(listener);
		dialog.show();
	}

	/**
	 * Delegates to the title/message tip with the fixed title 提示.
	 */
	public static void tip(Context mContext, String message, int duration) {
		MDUtil.tip(mContext, "提示", message);
	}

	public static void showList(Context mContext, String title, List<String> list, SimpleListDialog.onSimpleListItemClickListener listener) {
		SimpleListDialog dialog = new SimpleListDialog(mContext);
		// Appending an empty string turns a null title into the text "null" rather than passing
		// null on.
		dialog.setTitle(title + "");
		dialog.setTitleLineVisibility(View.GONE);
		dialog.setAdapter(new SimpleListDialogAdapter(mContext, list));
		dialog.setOnSimpleListItemClickListener(listener);
		dialog.show();
	}

	/**
	 * Returns the dialog already shown, so the caller can later change its type or dismiss it. The
	 * title is set after show, and the bar takes the action bar color.
	 */
	public static SweetAlertDialog showProgressDailog(BaseActivity mContext, int message) {
		SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		dialog.show();
		dialog.setTitleText(mContext.getResources().getString(message));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getProgressHelper().setBarColor(mContext.getAppColor(R.color.action_bar_bg));
		return dialog;
	}
}
