package com.belmedor.transportsystems.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WrapLinearLayoutManager extends LinearLayoutManager {

	public WrapLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		// Sizes every row from the first item's view, so rows are assumed equal in height; with an
		// empty adapter there is no position 0, so the height is zero.
		if (state.getItemCount() == 0) {
			setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), 0);
			return;
		}
		View view = recycler.getViewForPosition(0);
		if (view != null) {
			measureChild(view, widthSpec, heightSpec);
			int measuredWidth = View.MeasureSpec.getSize(widthSpec);
			// Height is one row times the item count, e.g. a 120px row and 4 items give 480px,
			// ignoring heightSpec.
			int measuredHeight = view.getMeasuredHeight() * state.getItemCount();
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
