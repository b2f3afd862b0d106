/*
 * Builds a vertical column aligned to the bottom end, whose last child is a 56dp main button
 * created in code. Tapping that button flips mExpanded, and updateButtons then shows or hides
 * every other child. onFinishInflate moves the main button below the inflated children and applies
 * the collapsed state, so buttons declared in the layout start hidden.
 */
package com.belmedor.transportsystems.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 悬浮按钮菜单: a column of FloatingActionButtons with a main button at the bottom. The main
 * button toggles the others: collapsed, only it shows; expanded, the buttons from the layout show
 * above it.
 */
public class FloatingActionsMenu extends LinearLayout {

	private final FloatingActionButton mAddButton;
	private boolean mExpanded = false;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.END | Gravity.BOTTOM);
		mAddButton = new FloatingActionButton(context);
		mAddButton.setImageResource(android.R.drawable.ic_input_add);
		mAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
		// Added in the constructor, so it is the first child until onFinishInflate moves it.
		addView(mAddButton, new LayoutParams(size, size));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The buttons from the layout were added after the main button; it goes back to the
		// bottom of the column, and the others start hidden.
		removeView(mAddButton);
		// The view keeps the 56dp layout params it was given earlier, so adding it again does not
		// change its size.
		addView(mAddButton);
		updateButtons();
	}

	private void toggle() {
		mExpanded = !mExpanded;
		updateButtons();
	}

	/**
	 * Does nothing when the menu is already collapsed, unlike toggle, which always flips.
	 */
	public void collapse() {
		if (mExpanded) {
			mExpanded = false;
			updateButtons();
		}
	}

	private void updateButtons() {
		// Every child other than the main button follows the same state; GONE rather than
		// INVISIBLE means hidden buttons take no space in the column.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mAddButton) {
				child.setVisibility(mExpanded ? VISIBLE : GONE);
			}
		}
		// Expanded, the main button is turned so its plus reads as a cross.
		mAddButton.setRotation(mExpanded ? 45 : 0);
	}
}
