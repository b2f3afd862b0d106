/*
 * Discrete slider whose stops are spread evenly along a horizontal track, inset by a thumb
 * diameter on each side. The helpers trackLeft, trackRight, trackY and sectionX compute positions
 * from the current width and padding, and sectionAt inverts the same spacing, so drawing and touch
 * always agree. progress is passed through clamp whenever labels or progress change.
 */
package com.belmedor.android.commonlib.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belmedor.android.commonlib.R;

import java.util.ArrayList;

/**
 * 分档拖动条: a track with one stop per label (e.g. 小/标准/大/最大); touching or dragging
 * snaps the thumb to the nearest stop, and lifting the finger reports that stop's index.
 */
public class CustomSeekbar extends View {

    /**
     * The caller's labels are copied in, so later changes to the caller's list do not reach the
     * bar.
     */
    private final ArrayList<String> sections = new ArrayList<String>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Index of the selected stop: always within 0..size-1, or 0 when there are no labels.
     */
    private int progress;
    private ResponseOnTouch responseOnTouch;

    public CustomSeekbar(Context context) {
        this(context, null);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        thumbPaint.setColor(getResources().getColor(R.color.common_theme_color_normal));
    }

    /**
     * 设置各档位的文字, one stop per entry
     */
    public void initData(ArrayList<String> sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        // Re-clamped because the old index may lie past a shorter label list; e.g. progress 3 with
        // 2 new labels becomes 1.
        progress = clamp(progress);
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前档位 (index into the labels)
     */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    private int clamp(int value) {
        // Empty labels or a negative value give 0; with 4 labels, 7 becomes 3 and -2 becomes 0.
        if (sections.isEmpty() || value < 0) {
            return 0;
        }
        return Math.min(value, sections.size() - 1);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        // Inset by a thumb diameter so the thumb at either end stays inside the view.
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    private float trackY() {
        // The track lies below the label row: top padding, the text size, a 12dp gap, then one
        // thumb radius down to the line's centre.
        return getPaddingTop() + textPaint.getTextSize() + 12 * density + thumbRadius();
    }

    /**
     * x坐标 of the given stop
     */
    private float sectionX(int index) {
        if (sections.size() < 2) {
            // A single label sits mid-track, which also avoids dividing by size-1 = 0.
            return (trackLeft() + trackRight()) / 2f;
        }
        // Even spacing: with 4 labels on a track from 40 to 340 px, stop 2 is at 40 + 300×2/3 =
        // 240.
        return trackLeft() + (trackRight() - trackLeft()) * index / (sections.size() - 1);
    }

    /**
     * 离x最近的档位
     */
    private int sectionAt(float x) {
        if (sections.size() < 2) {
            return 0;
        }
        float step = (trackRight() - trackLeft()) / (sections.size() - 1);
        // Rounds to the nearest stop. On that track the step is 100, so x = 185 gives round(1.45)
        // = 1 and x = 195 gives round(1.55) = 2; touches past either end clamp to the first or
        // last stop.
        return clamp(Math.round((x - trackLeft()) / step));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is padding plus labels, a 12dp gap, the thumb diameter and another 12dp. Width
        // just follows the parent's spec.
        int desired = (int) (getPaddingTop() + getPaddingBottom() + textPaint.getTextSize()
                + 12 * density + thumbRadius() * 2 + 12 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.isEmpty()) {
            return;
        }
        float y = trackY();
        canvas.drawLine(trackLeft(), y, trackRight(), y, linePaint);
        float textY = getPaddingTop() + textPaint.getTextSize();
        for (int i = 0; i < sections.size(); i++) {
            float x = sectionX(i);
            canvas.drawCircle(x, y, 3 * density, linePaint);
            // One Paint serves every label, so its colour is set each time: the selected label
            // gets the thumb colour and the rest dark grey.
            textPaint.setColor(i == progress ? thumbPaint.getColor() : Color.DKGRAY);
            canvas.drawText(sections.get(i), x, textY, textPaint);
        }
        canvas.drawCircle(sectionX(progress), y, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Once a touch starts here, a scrolling parent cannot take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setProgress(sectionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(sectionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(sectionAt(event.getX()));
                if (responseOnTouch != null) {
                    responseOnTouch.onTouchResponse(progress);
                }
                // performClick keeps any OnClickListener and accessibility click handling in step
                // with the touch.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the stop chosen by the last move and reports nothing to the
                // listener.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
