package com.belmedor.android.commonlib.interf;

/**
 * 回调接口: a client that binds to a service hands this in to get the service's results back.
 */
public interface ICallbackResult {
}
