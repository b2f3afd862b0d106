/*
 * Collects free-text feedback and sends it to the server. onCreate sets the layout, then
 * x.view().inject binds the @Event click handler, and the toolbar and text field are looked up by
 * id. The send handler rejects blank text with a dialog. Otherwise it posts the trimmed text
 * through ServerURL.feedback and, on success, shows a thank-you toast and leaves the screen.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.belmedor.android.commonlib.bean.ApiResult;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.MDUtil;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText et_updatecontent;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        x.view().inject(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("反馈");
        ToolBarUtil.setBackBar(toolbar, this);
        et_updatecontent = (EditText) findViewById(R.id.et_updatecontent);
    }

    private void ShowMessage(String title, String info) {
        MDUtil.tip(this, title, info);
    }

    @Event(value = R.id.btn_updatepost)
    private void click(View v) {
        if (v.getId() == R.id.btn_updatepost) {
            // The text is trimmed first, so whitespace-only input such as "   " counts as empty
            // and is never sent.
            if (et_updatecontent.getText().toString().trim().length() == 0) {
                ShowMessage("溫馨提示", "反馈内容为空！");
                return;
            } else {
                // Only onSuccess is overridden here, so the screen closes only after a successful
                // reply.
                ServerURL.feedback(et_updatecontent.getText().toString().trim(), new MyCommonCallback<ApiResult<String>>() {
                    @Override
                    public void onSuccess(ApiResult<String> result) {
                        ToastUtils.showShort("谢谢您的建议，我们会尽快处理!");
                        FeedbackActivity.this.onBackPressed();
                    }
                });
            }
        }
    }
}
