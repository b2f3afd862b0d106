/*
 * Builds a small vertical view in code: an icon above a short caption, inside a LinearLayout whose
 * children are centred horizontally, with 4dp of side padding converted by SystemUtils.dip2px.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代码生成的小视图
 */
public class ViewUtil {

    /**
     * 图标下方带一行文字的竖向视图, 如换乘详情里的公交车图标和"3站"/"进站"
     */
    public static View getView2(String text, Context context, int imageRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is converted from dp, so the gap between neighbouring icons has the same
        // physical width at every screen density.
        int padding = SystemUtils.dip2px(context, 4);
        layout.setPadding(padding, 0, padding, 0);

        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        layout.addView(image, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(context);
        tv.setText(text);
        // With a single argument, setTextSize takes sp, so the 11 scales with the user's font-size
        // setting.
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);
        layout.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
