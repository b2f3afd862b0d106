/*
 * Builds a small dialog in code, without a title bar, on a translucent black rounded background.
 * It stacks a 30 dp icon above a single-line grey message. setTitle writes into that message view
 * instead of a window title. show starts an endless rotation of the icon, then fixes the window
 * size at 150 x 100 dp. Every dp size goes through Utils.dip2px using the context kept at
 * construction.
 */
package com.garvidor.didi.openapi.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garvidor.didi.openapi.R;
import com.garvidor.didi.openapi.utils.Utils;

public class LoadingDialog extends Dialog {
    private Context context;
    private LinearLayout container;
    private ImageView iconView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Utils.dip2px(context, 4.0F));
        // An alpha of 150 out of 255 leaves the background about 59% opaque.
        shape.setAlpha(150);
        shape.setColor(Color.BLACK);

        getWindow().setBackgroundDrawable(shape);
        // requestFeature has to come before setContentView, which is why this runs inside
        // initViews before the container is attached.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER;
        container = new LinearLayout(context);
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(Utils.dip2px(context, 30.0F), Utils.dip2px(context, 30.0F));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        iconView.setImageResource(R.drawable.didi_sdk_loading_icon);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Single-line, so a long message is cut off instead of making the fixed-size window
        // taller.
        messageView.setSingleLine(true);
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageParams.topMargin = Utils.dip2px(context, 10.0F);
        messageView.setLayoutParams(messageParams);
        container.addView(iconView);
        container.addView(messageView);
        setContentView(container);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (messageView != null) {
            messageView.setText(title);
        }
    }

    @Override
    public void show() {
        // Turns from 0 to -360 degrees, counterclockwise, around the icon's own center; one turn
        // takes 1500 ms, the linear interpolator keeps the speed even, and the repeat count of -1
        // keeps it spinning.
        RotateAnimation anim = new RotateAnimation(0.0F, -360.0F, 1, 0.5F, 1, 0.5F);
        anim.setStartOffset(0L);
        anim.setDuration(1500L);
        anim.setFillAfter(true);
        anim.setRepeatCount(-1);
        anim.setInterpolator(new LinearInterpolator());
        if (iconView != null) iconView.startAnimation(anim);
        super.show();
        // Set after super.show(), so the shown window is 150 x 100 dp whatever the content
        // measures.
        getWindow().setLayout(Utils.dip2px(context, 150.0F), Utils.dip2px(context, 100.0F));
    }
}
