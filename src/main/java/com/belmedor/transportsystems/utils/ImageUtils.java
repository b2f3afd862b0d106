/*
 * Renders a view that has never been attached to a window into a bitmap, by measuring and laying
 * it out itself, because such a view has no size until something does.
 */
package com.belmedor.transportsystems.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 视图截图
 */
public class ImageUtils {

    /**
     * 把未加入界面的视图按内容大小测量、布局后画成位图(用作地图标注图标)
     */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets the view take the size of its content, with no limit from a parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // Each side is kept at 1 pixel or more, because createBitmap rejects a width or height of
        // 0.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
