/*
 * Makes an ImageButton that draws its icon centred and unscaled, on a filled oval GradientDrawable
 * of a fixed colour unless the layout gives the view its own android:background.
 */
package com.belmedor.transportsystems.view.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 悬浮按钮: a round image button. A layout that gives no background gets a filled circle.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is read by namespace and name from the XML tag, so only a background
		// written on the view itself counts, not one from a style; the oval follows the view's
		// bounds.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.parseColor("#3F51B5"));
			setBackground(circle);
		}
		setScaleType(ScaleType.CENTER);
	}
}
