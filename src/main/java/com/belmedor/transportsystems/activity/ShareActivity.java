/*
 * Shares the app's page to WeChat. onCreate creates the WeChat API object and registers it with
 * the app id. Each button picks a scene, either friends' timeline or a single chat. share then
 * builds a webpage message, records the pending share task in AppContext and sends the request.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分享应用到微信好友或朋友圈. 微信的回应由 WXEntryActivity 处理, 它随后关闭本页
 */
public class ShareActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        x.view().inject(this);
        toolbar.setTitle("分享");
        ToolBarUtil.setBackBar(toolbar, this);
        api = WXAPIFactory.createWXAPI(this, Constant.WXAPP_ID, false);
        api.registerApp(Constant.WXAPP_ID);
    }

    @Event(value = {R.id.share_session, R.id.share_timeline})
    private void onClick(View v) {
        // Any id other than the timeline button sends to a single chat.
        share(v.getId() == R.id.share_timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    private void share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ServerURL.App_Share;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.app_name);
        msg.description = "实时公交、换乘、地铁查询, 推荐给你";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each request its own transaction id, so two shares never reuse one.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // WXEntryActivity awards the points of this task when WeChat reports success.
        AppContext.setShareTaskType("shareTask");
        // sendReq returns false when the request cannot be handed to WeChat; the user is then told
        // to check that WeChat is installed.
        if (!api.sendReq(req)) {
            ToastUtils.showShort("无法打开微信, 请确认已安装微信");
        }
    }
}
