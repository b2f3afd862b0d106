/*
 * Default xUtils callback for requests: a successful ApiResult whose code matches NO_LOGIN sends
 * the user to the login screen, and a failure shows a network error through the application
 * context. Cancel and finish do nothing.
 */
package com.belmedor.transportsystems.base;

import android.content.Context;

import com.belmedor.android.commonlib.bean.ApiResult;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.bean.MTPSResultCode;
import com.belmedor.transportsystems.utils.UIHelper;

import org.xutils.common.Callback;

public class MyCommonCallback<T> implements Callback.CommonCallback<T> {

    private Context context;

    /**
     * Leaves context null, and that null is what reaches UIHelper.toLogin on a NO_LOGIN result.
     */
    public MyCommonCallback() {

    }

    public MyCommonCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(T result) {
        if (result instanceof ApiResult) {
            // Only the NO_LOGIN code is acted on; every other code and every result that is not an
            // ApiResult passes with no effect.
            if (((ApiResult) result).getResultCode().equals(MTPSResultCode.NO_LOGIN.getResultCode())) {
                UIHelper.toLogin(context);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        NetUtil.showNetError(AppContext.context(), ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
