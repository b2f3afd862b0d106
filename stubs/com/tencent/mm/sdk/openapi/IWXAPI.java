// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Reads a request or a response from the intent that WeChat started the app with and hands
     * it to the handler; false when the intent carries neither.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean registerApp(String appId);

    /** Hands a request to the WeChat app; false when it cannot be reached. */
    boolean sendReq(BaseReq req);
}
