/*
 * Builds the dialog's whole view in code (a padded title, a one-pixel divider and a ListView) and
 * routes the ListView's item taps through itself. The dialog is its own item-click listener: a tap
 * dismisses it first and then forwards only the position, so callers map positions back to the
 * data they gave the SimpleListDialogAdapter. Title text, divider visibility and adapter are set
 * after construction through the setters.
 */
package com.belmedor.transportsystems.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.transportsystems.adapter.SimpleListDialogAdapter;

/**
 * 列表选择对话框: a title, a line under it and a list of strings; a tap on a row closes the
 * dialog and passes the row's position to the listener.
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private TextView mTitle;
	private View mTitleLine;
	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		// Must run before setContentView further down, because window features cannot be requested
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels, used on all four sides of the title.
		int padding = dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setPadding(padding, padding, padding, padding);
		root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mTitleLine = new View(context);
		mTitleLine.setBackgroundColor(Color.LTGRAY);
		// A fixed height of 1 pixel rather than 1dp keeps the divider a hairline at every density.
		root.addView(mTitleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mListView = new ListView(context);
		mListView.setOnItemClickListener(this);
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		// A tap outside the dialog also closes it, and in that case the listener is not called.
		setCanceledOnTouchOutside(true);
	}

	private static int dp(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes on every row tap, whether or not a listener is set.
		dismiss();
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
	}
}
