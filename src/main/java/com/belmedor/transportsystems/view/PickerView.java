/*
 * Draws a vertical wheel of strings around one selected index and turns vertical drags into
 * changes of that index. currentSelected and moveLen are the shared state: onTouchEvent adds
 * finger movement to moveLen and turns each half-item crossing into a step of currentSelected,
 * onDraw places each nearby item at its index distance times itemHeight plus moveLen, and release
 * resets the offset and reports the item. setData and setSelected also reset the offset and
 * redraw.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical picker that shows the selected item in the middle with its neighbours
 * above and below, fading and shrinking with distance. Dragging moves the items; on release the
 * nearest item snaps to the middle and onSelect receives its text.
 */
public class PickerView extends View {

	/** Neighbours drawn on each side of the selected item. */
	private static final int SHOWN_NEIGHBOURS = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> dataList = new ArrayList<>();
	private int currentSelected;
	private float maxTextSize;
	private float minTextSize;
	/** Distance between two item centres in pixels. */
	private float itemHeight;
	/** Drag offset of the selected item from the middle, in pixels. */
	private float moveLen = 0;
	private float lastDownY;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * All sizes come from a 20sp maximum text size: the smallest text is half of it and items sit
	 * 1.8 times it apart, e.g. 40px, 20px and 72px on a screen where 20sp is 40px.
	 */
	private void init() {
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		minTextSize = maxTextSize / 2;
		itemHeight = maxTextSize * 1.8f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		dataList = datas == null ? new ArrayList<String>() : datas;
		// A new list starts at its middle item, e.g. index 2 of five items and also index 2 of
		// four; an empty list gives 0, and drawing and touch handling skip an empty list.
		currentSelected = dataList.size() / 2;
		moveLen = 0;
		invalidate();
	}

	/**
	 * Shows the item at the given index in the middle; the listener is not called.
	 */
	public void setSelected(int selected) {
		if (selected < 0 || selected >= dataList.size()) {
			return;
		}
		currentSelected = selected;
		moveLen = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// By default five item heights tall (two neighbours each side plus the selected item) and
		// three maximum text sizes wide; resolveSize lets the parent's spec override either value.
		int wantedHeight = (int) (itemHeight * (SHOWN_NEIGHBOURS * 2 + 1));
		int wantedWidth = (int) (maxTextSize * 3);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dataList.isEmpty()) {
			return;
		}
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// One extra slot beyond SHOWN_NEIGHBOURS on each side is drawn, so an item sliding in
		// during a drag is already visible.
		for (int i = -SHOWN_NEIGHBOURS - 1; i <= SHOWN_NEIGHBOURS + 1; i++) {
			int index = currentSelected + i;
			if (index < 0 || index >= dataList.size()) {
				continue;
			}
			float y = centerY + i * itemHeight + moveLen;
			// Text size and alpha fall off linearly to the edge of the view.
			float scale = 1 - Math.min(1f, Math.abs(y - centerY) / (centerY == 0 ? 1 : centerY));
			// Example: centerY 180 and an item 90px off centre give scale 0.5, so the text size is
			// midway between minTextSize and maxTextSize and alpha is (int)(80 + 87.5) = 167; the
			// centerY == 0 guard above avoids dividing by zero before the view has a height.
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the average of the font's top and bottom puts the vertical middle of the
			// text on y, rather than its baseline.
			float baseline = y - (fm.bottom + fm.top) / 2;
			canvas.drawText(dataList.get(index), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataList.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastDownY = event.getY();
				// Stops a scrolling parent from taking over the vertical drag once the picker has
				// received the down event.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// moveLen accumulates the movement since the previous event, which is why
				// lastDownY is updated on every move rather than kept from the down.
				moveLen += event.getY() - lastDownY;
				lastDownY = event.getY();
				// Whole item steps are taken out of the offset by moving the selection: dragging
				// down shows earlier items.
				while (moveLen > itemHeight / 2 && currentSelected > 0) {
					// Example: itemHeight 72 and moveLen 80 select one item earlier and leave
					// moveLen at 8.
					currentSelected--;
					moveLen -= itemHeight;
				}
				while (moveLen < -itemHeight / 2 && currentSelected < dataList.size() - 1) {
					currentSelected++;
					moveLen += itemHeight;
				}
				// At either end the list does not move past the first or last item.
				if ((currentSelected == 0 && moveLen > 0) || (currentSelected == dataList.size() - 1 && moveLen < 0)) {
					moveLen = 0;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release snaps straight to the current item with no animation, and the listener
				// gets that item even when the selection did not change.
				moveLen = 0;
				invalidate();
				performSelect();
				return true;
			default:
				return true;
		}
	}

	/**
	 * Reached only from a release while the list is non-empty, so currentSelected points at an
	 * item here.
	 */
	private void performSelect() {
		if (mSelectListener != null) {
			mSelectListener.onSelect(dataList.get(currentSelected));
		}
	}
}
