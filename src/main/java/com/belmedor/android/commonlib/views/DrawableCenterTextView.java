/*
 * Draws a text view so that a left or right compound drawable and its text are centered together
 * as one block. Instead of changing the layout, onDraw shifts the canvas by half the unused width
 * and then lets the normal drawing run. For example, with a view 300 wide, text 100 wide, icon 24
 * and padding 8, the block is 132 wide and the shift is 84.
 */
package com.belmedor.android.commonlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带左/右图标时，将图标和文字整体居中绘制的TextView
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableRight = drawables[2];
            // The width is measured as a single run of the whole text, using the view's own paint.
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            if (drawableLeft != null) {
                float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
            if(drawableRight != null){
                float bodyWidth = textWidth + drawableRight.getIntrinsicWidth() + drawablePadding;
                // Setting the right padding to the leftover width pulls the right drawable in next
                // to the text. This also resets every other padding to zero. With a width of 300
                // and a block of 132, the padding is 168.
                setPadding(0,0,(int) (getWidth() - bodyWidth),0);
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
