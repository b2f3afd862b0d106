/*
 * An ImageSpan that centres its drawable on the middle of the text's font height, both when
 * measuring and when drawing. getSize reports the drawable's right edge as its width and, when
 * given metrics, stretches the line to fit the drawable. draw moves the canvas so the drawable's
 * middle sits on that centre.
 */
package com.belmedor.transportsystems.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图文居中的ImageSpan: draws the image centred on the text line instead of on the baseline. The
 * drawable's bounds must be set by the caller.
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			// Grows the line to the image height, spread evenly above and below the text centre.
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.descent - fmPaint.ascent;
			int drHeight = rect.bottom - rect.top;
			// Example: ascent -20 and descent 5 give fontHeight 25 and centerY -20 + 12 = -8. A
			// 40-pixel drawable then sets ascent to -28 and bottom to 12.
			int centerY = fmPaint.ascent + fontHeight / 2;
			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}
		// Uses rect.right as the width, which equals the drawable's width when its bounds start at
		// 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// y is the baseline; the text centre lies half a font height above the descent.
		int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
