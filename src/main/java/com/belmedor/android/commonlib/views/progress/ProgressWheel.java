/*
 * Indeterminate spinner drawn by hand: a fixed round-capped arc whose start angle comes from the
 * time since the view last became visible. It is redrawn every animation frame while shown.
 * onMeasure asks for a 40dp square plus padding, and onSizeChanged fits the circle inside the
 * padded area.
 */
package com.belmedor.android.commonlib.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belmedor.android.commonlib.R;

/**
 * 加载动画: an arc that spins while the view is shown.
 */
public class ProgressWheel extends View {

    /** 每秒旋转角度 */
    private static final float DEGREES_PER_SECOND = 270f;
    /**
     * Sweep of the drawn arc in degrees; the other 90 degrees form the gap.
     */
    private static final float ARC_LENGTH = 270f;
    private static final int DEFAULT_SIZE_DP = 40;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final float barWidth;
    /**
     * Reset whenever the view becomes visible, so the rotation restarts from the top.
     */
    private long startTime = SystemClock.uptimeMillis();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp stroke; it is also subtracted from the diameter in onSizeChanged.
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(getResources().getColor(R.color.common_theme_color_normal));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        // resolveSize uses the 40dp-plus-padding size unless the parent's spec is exact or
        // smaller. At density 2 with no padding that is 80 px, or 50 px under an AT_MOST 50 spec.
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentW = w - getPaddingLeft() - getPaddingRight();
        int contentH = h - getPaddingTop() - getPaddingBottom();
        // Half the stroke lies outside the arc's path, so removing one full stroke width keeps it
        // inside the bounds. For example, 80×80 content with a 6 px stroke gives a 74 px circle
        // inset by 3 px.
        float diameter = Math.min(contentW, contentH) - barWidth;
        float left = getPaddingLeft() + (contentW - diameter) / 2f;
        float top = getPaddingTop() + (contentH - diameter) / 2f;
        circleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // The angle comes from elapsed time, not frame count, so speed does not depend on frame
        // rate. After 2000 ms, 2000×270/1000 = 540, which wraps to 180 degrees.
        float angle = (elapsed * DEGREES_PER_SECOND / 1000f) % 360f;
        // drawArc measures from 3 o'clock, so the -90 moves angle 0 to 12 o'clock.
        canvas.drawArc(circleBounds, angle - 90f, ARC_LENGTH, false, barPaint);
        // Keeps spinning only while it can be seen.
        if (isShown()) {
            // When the view is hidden this loop stops; onVisibilityChanged resets the clock and
            // invalidates to restart it.
            postInvalidateOnAnimation();
        }
    }
}
