/*
 * Status view shown in place of a page's content. It builds a spinner and a message line in code,
 * and setErrorType switches between four states by showing or hiding the whole view and toggling
 * the spinner and text. Retry handling goes through setOnLayoutClickListener, because calling
 * setOnClickListener on this view would replace the internal listener that checks the state.
 */
package com.belmedor.android.commonlib.views.empty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmedor.android.commonlib.R;

/**
 * 页面状态布局: shows loading, a network error or no data in place of the content, or hides
 * itself. A click on the error or no-data state is passed to the listener (to reload).
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /** 网络错误 */
    private static final int NETWORK_ERROR = 1;
    /** 加载中 */
    private static final int NETWORK_LOADING = 2;
    /** 无数据 */
    private static final int NODATA = 3;
    /** 隐藏 */
    private static final int HIDE_LAYOUT = 4;

    private ProgressBar progressBar;
    private TextView tvMessage;
    private OnClickListener listener;
    /**
     * Matches the loading state that init sets at its end.
     */
    private int errorType = NETWORK_LOADING;

    public EmptyLayout(Context context) {
        super(context);
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // This is 16dp in pixels, e.g. 32 px at density 2; the message gets half of it as its top
        // margin.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextColor(Color.GRAY);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding / 2;
        addView(tvMessage, params);

        // The view listens to its own clicks, so onClick can decide by state whether to call the
        // retry listener.
        super.setOnClickListener(this);
        // A freshly created layout is visible with the spinner until the caller sets another
        // state.
        setErrorType(NETWORK_LOADING);
    }

    /**
     * 设置状态: 1 网络错误, 2 加载中, 3 无数据, 4 隐藏
     */
    public void setErrorType(int type) {
        // The type is stored before the switch, so an unknown value is kept as given, hidden like
        // HIDE_LAYOUT, and ignored by onClick.
        errorType = type;
        switch (type) {
            case NETWORK_ERROR:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tvMessage.setText(getResources().getString(R.string.net_error) + "，点击重新加载");
                break;
            case NETWORK_LOADING:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvMessage.setText(R.string.loading);
                break;
            case NODATA:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tvMessage.setText("暂无数据，点击重新加载");
                break;
            case HIDE_LAYOUT:
            default:
                // Only the outer visibility changes; the spinner and text keep their last state
                // until the next visible state overwrites them.
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 点击错误或无数据提示时的回调
     */
    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the error and no-data states can be retried; a click while loading is ignored.
        if (listener != null && (errorType == NETWORK_ERROR || errorType == NODATA)) {
            // Switching to loading before calling the listener shows progress at once, and further
            // taps are ignored until the caller sets error or no-data again.
            setErrorType(NETWORK_LOADING);
            listener.onClick(v);
        }
    }
}
