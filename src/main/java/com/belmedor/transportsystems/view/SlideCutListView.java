/*
 * Extends ListView so that a sideways drag on a row scrolls that row's view horizontally, while
 * vertical gestures keep reaching the list. dispatchTouchEvent records where a touch began and
 * which row it hit, and flags the gesture as a slide once movement passes the touch slop mostly
 * horizontally; onTouchEvent then moves the row and, on release, picks a target from fling speed
 * or distance. A Scroller animates the row, computeScroll steps it each frame, and when the
 * animation ends the row is reset and any removal is reported.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 滑动删除的ListView: a row dragged sideways follows the finger; released past a third of the
 * width (or flung fast enough) it slides out and the RemoveListener is told which row went and in
 * which direction, otherwise it slides back. Vertical drags scroll the list as usual.
 */
public class SlideCutListView extends ListView {

	/** Fling speed in pixels per second above which a short swipe still removes the row. */
	private static final int SNAP_VELOCITY = 600;

	public enum RemoveDirection {
		RIGHT, LEFT
	}

	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private final int screenWidth;
	private VelocityTracker velocityTracker;
	private RemoveListener mRemoveListener;

	/**
	 * Adapter position of the row touched on the last down, or INVALID_POSITION when the touch
	 * missed every row; this is the position later passed to removeItem.
	 */
	private int slidePosition = INVALID_POSITION;
	/**
	 * The visible child view for slidePosition; its scrollX is the slide offset, negative when the
	 * row has moved right.
	 */
	private View itemView;
	private int downX;
	private int downY;
	private boolean isSlide = false;
	/** Set while a row slides out, so the listener is called when the scroll ends. */
	private RemoveDirection removeDirection;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rows that slide out travel the display width, not the row width.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.mRemoveListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A row still sliding takes no new touch.
				if (!scroller.isFinished()) {
					return false;
				}
				addVelocityTracker(event);
				downX = (int) event.getX();
				downY = (int) event.getY();
				isSlide = false;
				// pointToPosition gives an adapter position, while getChildAt needs an index among
				// the visible children, hence subtracting the first visible position.
				slidePosition = pointToPosition(downX, downY);
				itemView = slidePosition == INVALID_POSITION ? null
						: getChildAt(slidePosition - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_MOVE:
				if (itemView != null && !isSlide) {
					addVelocityTracker(event);
					int dx = (int) event.getX() - downX;
					int dy = (int) event.getY() - downY;
					// Example: with a slop of 16px, dx 30 and dy 10 start a slide, but dx 30 and
					// dy 40 do not, and the list scrolls instead; once set, isSlide is not
					// re-evaluated until the next down.
					if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
						isSlide = true;
					}
				}
				break;
			default:
				break;
		}
		// Every event still reaches ListView, so it can scroll, press rows and dispatch events to
		// its children.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until a slide has started, ListView handles the gesture in the usual way.
		if (!isSlide || slidePosition == INVALID_POSITION || itemView == null) {
			return super.onTouchEvent(ev);
		}
		addVelocityTracker(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The row follows the finger; a drag to the right scrolls its content left of 0.
				itemView.scrollTo(downX - (int) ev.getX(), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pixels per second from the tracker; a positive value means the finger moved
				// right.
				int velocityX = getScrollVelocity();
				if (velocityX > SNAP_VELOCITY) {
					scrollRight();
				} else if (velocityX < -SNAP_VELOCITY) {
					scrollLeft();
				} else {
					scrollByDistanceX();
				}
				recycleVelocityTracker();
				isSlide = false;
				// The list must not see this gesture as a click on the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			default:
				return true;
		}
	}

	/**
	 * Animates scrollX from its current value to -screenWidth, e.g. from -200 on a 1080px screen:
	 * delta 880, ending at -1080, over 880 ms, since the duration in ms equals the distance in
	 * pixels.
	 */
	private void scrollRight() {
		removeDirection = RemoveDirection.RIGHT;
		int delta = screenWidth + itemView.getScrollX();
		scroller.startScroll(itemView.getScrollX(), 0, -delta, 0, Math.abs(delta));
		postInvalidate();
	}

	private void scrollLeft() {
		removeDirection = RemoveDirection.LEFT;
		// The target scrollX is +screenWidth, so the row leaves to the left; the duration again
		// equals the distance in pixels.
		int delta = screenWidth - itemView.getScrollX();
		scroller.startScroll(itemView.getScrollX(), 0, delta, 0, Math.abs(delta));
		postInvalidate();
	}

	/**
	 * Without a fling, the row goes if it was dragged past a third of the width, else it returns.
	 */
	private void scrollByDistanceX() {
		int scrollX = itemView.getScrollX();
		// Example: a 900px wide row dragged 320px right has scrollX -320, which is past -300, so
		// it slides out to the right.
		if (scrollX <= -itemView.getWidth() / 3) {
			scrollRight();
		} else if (scrollX >= itemView.getWidth() / 3) {
			scrollLeft();
		} else {
			// Clearing the direction means the return animation ends without a removal.
			removeDirection = null;
			scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (itemView == null) {
			return;
		}
		// computeScroll runs during drawing; postInvalidate keeps frames coming until the scroller
		// reaches its end.
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// computeScrollOffset returns true on the frame that reaches the end and marks the
			// scroller finished there, so the finish handling runs once, on that frame.
			if (scroller.isFinished()) {
				onSlideFinished();
			}
		}
	}

	private void onSlideFinished() {
		// The row view is put back in place before it is reused for other data.
		itemView.scrollTo(0, 0);
		RemoveDirection direction = removeDirection;
		removeDirection = null;
		if (direction != null && mRemoveListener != null) {
			mRemoveListener.removeItem(direction, slidePosition);
		}
	}

	/**
	 * The tracker is created on first use and is fed from both dispatchTouchEvent and
	 * onTouchEvent.
	 */
	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		if (velocityTracker == null) {
			return 0;
		}
		// Units of 1000 give pixels per second, the same unit as SNAP_VELOCITY; without a tracker
		// the velocity counts as 0.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}
}
