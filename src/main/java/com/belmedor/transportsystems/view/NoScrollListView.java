/*
 * Lets a ListView measure to the summed height of every row rather than a scrollable viewport, by
 * swapping the height constraint given to ListView's own measuring, so an enclosing ScrollView
 * scrolls it as one block.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView: measures every row so the list can sit inside a ScrollView, which does the
 * scrolling for it.
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest height a spec can carry makes ListView add up all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec goes through unchanged, so rows are still measured against the width the
		// parent offers.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
