/*
 * Lays out child views in wrapping rows. onMeasure walks the visible children to find the widest
 * row and the total height; onLayout walks them again in the same order and places each one,
 * starting a new row when the next child would pass the right edge. Both passes use the same
 * spacing between tags and between rows, so their line breaks have to stay in step. setTags
 * rebuilds the children as framed single-line TextViews.
 */
package com.belmedor.transportsystems.view.flow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 流式标签: shows each Tag as a small framed TextView, laid out left to right and wrapped onto a
 * new line when the next tag does not fit the width.
 */
public class TagListView extends ViewGroup {

	private final int spacing;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6dp is used both between tags in a row and between rows.
		spacing = dp(6);
	}

	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Replaces the shown tags; the Tag is kept as the tag of its TextView.
	 */
	public void setTags(List<Tag> tags) {
		// Old tag views are dropped even when the new list is null, which leaves the view empty.
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (Tag tag : tags) {
			addView(createTagView(tag));
		}
	}

	private TextView createTagView(Tag tag) {
		TextView textView = new TextView(getContext());
		textView.setText(tag.getTitle());
		textView.setTag(tag);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTextColor(Color.DKGRAY);
		textView.setSingleLine(true);
		textView.setPadding(dp(6), dp(2), dp(6), dp(2));
		GradientDrawable frame = new GradientDrawable();
		frame.setCornerRadius(dp(3));
		// A 1-pixel grey outline with rounded corners and no fill.
		frame.setStroke(1, Color.LTGRAY);
		textView.setBackground(frame);
		return textView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every tag stays on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// measureChild takes the padding off the parent's specs, so a single tag is limited to
			// the available width.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A tag that does not fit after the previous one starts a new line.
			if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
				// Example: with maxLineWidth 300, spacing 12, a row already 250 wide and a 60px
				// tag, 250 + 12 + 60 > 300, so the row ends and the tag opens the next one.
				totalHeight += lineHeight + spacing;
				widest = Math.max(widest, lineWidth);
				lineWidth = w;
				lineHeight = h;
			} else {
				// The first tag in a row gets no spacing before it.
				lineWidth += (lineWidth > 0 ? spacing : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		// The last row is counted after the loop; with no visible children both values stay 0 and
		// the size is just the padding.
		totalHeight += lineHeight;
		widest = Math.max(widest, lineWidth);

		int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The same break rule as in onMeasure, since x already includes the spacing after the
			// previous tag; a tag that comes first in its row is placed even if it is too wide.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
