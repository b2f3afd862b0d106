/*
 * Displays the detail of one push notification. onCreate sets the layout, finds the views and
 * attaches the back button. initData then fills the title from the "title" extra and renders the
 * "content" extra as HTML; JpushActivity sends that extra for messages whose type is not "1".
 */
package com.belmedor.transportsystems.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.utils.ToolBarUtil;

public class JpushContentActivity extends BaseActivity {
    private TextView tv_title, tv_alert;
    private String title, content;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_content);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.jp_content_title);
        tv_alert = (TextView) findViewById(R.id.jp_content_alert);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolBarUtil.setBackBar(toolbar, this);
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        toolbar.setTitle("通知详情");
        tv_title.setText(title);
        // From API 24 the one-argument fromHtml is deprecated, so the mode flag is passed there.
        // FROM_HTML_MODE_LEGACY keeps the older handling of block elements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_alert.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_alert.setText(Html.fromHtml(content));
        }
    }
}
