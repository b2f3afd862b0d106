/*
 * Shows a layout as a bottom sheet inside a Dialog that is created on first use. The content view
 * is inflated once in the constructor and reused. The dialog and its listeners are built on the
 * first showBottomView. Every later call reapplies the window size, gravity, touch mode and dim,
 * so one instance can switch between modal and non-modal. Dismissals are forwarded to a
 * PopupWindow-style listener, and the back key is routed to the activity.
 */
package com.belmedor.transportsystems.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部弹出框: shows a layout in a Dialog of the given theme, pinned to the bottom of the screen
 * at full width. The layout is inflated at once, so getView can be used before the sheet shows.
 */
public class BottomView {

	private final Context context;
	private final int theme;
	private final View convertView;
	/**
	 * Created on the first show and kept afterwards, so the content and listeners are attached
	 * only once.
	 */
	private Dialog bv;
	private int animationStyle;
	/**
	 * Whether the theme dims what is behind the dialog, read from the new window. This lets a
	 * modal show restore the dim after a non-modal show has cleared it.
	 */
	private boolean dimBehind;
	private PopupWindow.OnDismissListener onDismissListener;

	public BottomView(Context context, int theme, int resource) {
		this.context = context;
		this.theme = theme;
		this.convertView = View.inflate(context, resource, null);
	}

	/**
	 * @param canceledOnTouchOutside true: a touch outside the sheet closes it. false: the sheet
	 *                               stays and touches outside it reach the screen behind (the map
	 *                               can still be used while a station sheet is open).
	 */
	public void showBottomView(boolean canceledOnTouchOutside) {
		if (bv == null) {
			// A theme of 0 falls back to the default dialog theme.
			bv = theme == 0 ? new Dialog(context) : new Dialog(context, theme);
			bv.requestWindowFeature(Window.FEATURE_NO_TITLE);
			bv.setContentView(convertView);
			dimBehind = bv.getWindow() != null
					&& (bv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
			// Back is handed to the activity, whose onBackPressed closes the sheet and drops its
			// reference; a dialog closing itself would leave that reference on a hidden sheet.
			bv.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Both back events are consumed, but onBackPressed is called only on key
					// release, so one press is handled once. For a context that is not an
					// activity, the dialog's default back handling applies.
					if (keyCode == KeyEvent.KEYCODE_BACK && context instanceof Activity) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							((Activity) context).onBackPressed();
						}
						return true;
					}
					return false;
				}
			});
			bv.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (onDismissListener != null) {
						onDismissListener.onDismiss();
					}
				}
			});
		}
		// Reapplied on every show, because the same dialog may be shown in either mode.
		bv.setCanceledOnTouchOutside(canceledOnTouchOutside);
		Window window = bv.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			if (animationStyle != 0) {
				window.setWindowAnimations(animationStyle);
			}
			// NOT_TOUCH_MODAL passes touches outside the window to the window behind it. The dim
			// is removed so the screen behind stays at full brightness.
			if (!canceledOnTouchOutside) {
				window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				// The dim is added back only if the theme had it originally.
				if (dimBehind) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			}
		}
		bv.show();
	}

	/**
	 * Stored for later shows, and applied immediately when the dialog already exists.
	 */
	public void setAnimation(int animationStyle) {
		this.animationStyle = animationStyle;
		if (bv != null && bv.getWindow() != null) {
			bv.getWindow().setWindowAnimations(animationStyle);
		}
	}

	/**
	 * Called on every dismissal, whether it comes from dismissBottomView, an outside touch or the
	 * activity's back handling.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public View getView() {
		return convertView;
	}

	/**
	 * Before the first show there is no dialog, so this does nothing. The dialog and its view are
	 * kept for the next show.
	 */
	public void dismissBottomView() {
		if (bv != null) {
			bv.dismiss();
		}
	}
}
