/*
 * Follows one share from ShareActivity through WeChat's reply. Clicking the session target records
 * "shareTask" as AppContext's share task type. A WXEntryActivity created with an ERR_OK response
 * then finishes the share screen, toasts 分享成功 and has the server log the points. The logged-in
 * phone number ties the final integral-log query to the same user.
 */
package com.belmedor.transportsystems;

import android.content.Intent;
import android.os.Bundle;

import com.belmedor.transportsystems.activity.ShareActivity;
import com.belmedor.transportsystems.model.UserModel;
import com.belmedor.transportsystems.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing names the share task; WeChat's success answer toasts, awards the points and closes the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetXutils();
    }

    @Test
    public void successfulShareClosesShareScreen() throws Exception {
        // The server must be up before sharing, since the success path reports to it and the test
        // later reads its integral log.
        TestSupport.server();
        AppContext.mUserModel = new UserModel();
        AppContext.mUserModel.setUserPhoneNum("13800000000");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.share_session).performClick();
        assertEquals("shareTask", AppContext.getShareTaskType());

        // WeChat answers by starting WXEntryActivity with the response in the extras.
        BaseResp resp = new BaseResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Only create() is needed: the assertions right after show the response is handled during
        // creation, and the screen it finishes is the ShareActivity built above.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(share, WXEntryActivity.class).putExtras(extras)).create();

        assertTrue(share.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The success awards the share task's points to the user.
        TestSupport.idleUntil(() -> TestSupport.post("/IntegralManage/getIntegralLog.do", "username", "13800000000")
                .toString().contains("分享应用"));
    }
}
