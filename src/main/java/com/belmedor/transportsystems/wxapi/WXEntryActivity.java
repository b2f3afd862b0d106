/*
 * Receives the WeChat SDK's callback after a share, tells the user the result, and closes the
 * share screens. onCreate hands the launching intent to the IWXAPI, which then calls onReq or
 * onResp on this activity. On success it also records integral points with the server for the
 * current share task type. Whatever the response code, both this activity and ShareActivity are
 * finished.
 */
package com.belmedor.transportsystems.wxapi;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.ShareActivity;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.MyCommonCallback;
import com.belmedor.transportsystems.base.ServerURL;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private IWXAPI api;

	private Button gotoBtn, regBtn, launchBtn, checkBtn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Passing this activity as the handler makes the SDK deliver the parsed result to onReq or
		// onResp.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Codes other than these three show no message, but still reach the finish calls below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.showShort("分享拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showShort("分享取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
            	Toast.makeText(this, R.string.share_sucess_tip, Toast.LENGTH_LONG).show();

            	// The callback is an empty anonymous subclass, so nothing here acts on the
            	// server's reply.
            	ServerURL.addIntegralLog(AppContext.getShareTaskType(),new MyCommonCallback<JSONObject>() {});

                break;
        }
        finish();
        // ShareActivity is closed through AppContext as well as this activity.
        AppContext.finishActivity(ShareActivity.class);

	}	
}
