/*
 * A TextView that makes itself single-line with an endlessly repeating marquee in every
 * constructor, and reports focus through isFocused so the marquee runs without real focus.
 */
package com.belmedor.transportsystems.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView: a single-line TextView that always reports focus, so a long station name
 * scrolls as a marquee without the row taking focus from the list.
 */
public class FocusedTextView extends TextView {

	public FocusedTextView(Context context) {
		super(context);
		init();
	}

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee only runs on a focused view.
		return true;
	}
}
