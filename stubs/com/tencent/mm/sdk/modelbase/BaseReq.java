// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a request from WeChat, carried in an
// intent's extras under the SDK's "_wxapi_basereq_*" keys.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseReq {

    public String transaction;
    public String openId;

    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
