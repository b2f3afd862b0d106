// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): makes the IWXAPI. Its handleIntent
// reads the intent extras: command type 3 or 4 ("_wxapi_command_type", a message from WeChat)
// is a request for onReq; any other intent carrying "_wxapi_baseresp_errcode" is a response for
// onResp. There is no WeChat app behind it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    private static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return false;
                }
                int type = extras.getInt("_wxapi_command_type", 0);
                if (type == COMMAND_GETMESSAGE_FROM_WX || type == COMMAND_SHOWMESSAGE_FROM_WX) {
                    BaseReq req = new BaseReq();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                }
                if (extras.containsKey("_wxapi_baseresp_errcode")) {
                    BaseResp resp = new BaseResp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false; // no WeChat app on this device
            }
        };
    }
}
