/*
 * Makes a GridView report the full height of all its rows instead of a scrolling window, by
 * replacing the height constraint at measure time, so a parent such as a ScrollView sees and
 * scrolls every cell.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView: measures every row so the grid can sit inside a ScrollView or a list row and
 * show all its cells.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest height a spec can carry makes GridView add up all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the parent's width spec is passed through as given, so
		// cells are still measured against the parent's width.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
