/*
 * A FrameLayout that holds three state views it creates itself, next to content children from XML
 * or code, and shows either the content or exactly one state view. viewState drives all
 * visibility: setViewState updates it and toggles every child, and addView hides content added
 * while another state is active. onFinishInflate applies the state again once the XML children
 * exist. Any child that is not one of the three state views counts as content.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 多状态布局: shows one of four views, the content (the children given in the layout), a
 * loading view, an empty view and an error view. The last three are built here; callers attach
 * click listeners to them through getView, for example to retry a query.
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, EMPTY, ERROR
	}

	private View loadingView;
	private View emptyView;
	private View errorView;
	/**
	 * Starts as CONTENT. addView reads it so that children added later match the current state.
	 */
	private ViewState viewState = ViewState.CONTENT;

	public MultiStateView(Context context) {
		super(context);
		init();
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		ProgressBar progressBar = new ProgressBar(getContext());
		loadingView = progressBar;
		emptyView = createMessageView("暂无数据，点击重试");
		errorView = createMessageView("加载失败，点击重试");
		addStateView(loadingView);
		addStateView(emptyView);
		addStateView(errorView);
		setViewState(ViewState.CONTENT);
	}

	private TextView createMessageView(String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		// Clickable, so a tap on the message can reach a retry listener and does not pass through
		// to the views beneath.
		textView.setClickable(true);
		return textView;
	}

	private void addStateView(View view) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Index -1 adds the view after any existing children. Calling super.addView skips this
		// class's override, so state views are never treated as content.
		super.addView(view, -1, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflated children are the content; showing the current state again hides them when a
		// state other than CONTENT is set.
		setViewState(viewState);
	}

	/**
	 * In ViewGroup, every addView overload ends up in this three-argument form, so children from
	 * inflation and children added in code both get the current visibility.
	 */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (!isStateView(child)) {
			child.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isStateView(View view) {
		return view == loadingView || view == emptyView || view == errorView;
	}

	/**
	 * Returns the view shown for the given state; for CONTENT that is the first content child, or
	 * null when the layout gave none.
	 */
	public View getView(ViewState state) {
		switch (state) {
			case LOADING:
				return loadingView;
			case EMPTY:
				return emptyView;
			case ERROR:
				return errorView;
			default:
				// Returns the first non-state child in index order, so when there are several
				// content children only the first is returned.
				for (int i = 0; i < getChildCount(); i++) {
					if (!isStateView(getChildAt(i))) {
						return getChildAt(i);
					}
				}
				return null;
		}
	}

	public void setViewState(ViewState state) {
		viewState = state;
		// Toggles every content child, not just the one getView returns.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!isStateView(child)) {
				child.setVisibility(state == ViewState.CONTENT ? View.VISIBLE : View.GONE);
			}
		}
		// init creates all three state views together, so checking one of them covers the others.
		if (loadingView != null) {
			loadingView.setVisibility(state == ViewState.LOADING ? View.VISIBLE : View.GONE);
			emptyView.setVisibility(state == ViewState.EMPTY ? View.VISIBLE : View.GONE);
			errorView.setVisibility(state == ViewState.ERROR ? View.VISIBLE : View.GONE);
		}
	}
}
