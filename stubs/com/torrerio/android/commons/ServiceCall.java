// Stand-in support for the map client's remote services: runs one request on a background thread
// and tells the service's listener the outcome, so waitUntilProcessed can return.
package com.torrerio.android.commons;

import android.util.Log;

public abstract class ServiceCall implements Runnable {
    private static final String TAG = "com.torrerio.android";
    private final ServiceListener listener;

    protected ServiceCall(ServiceListener listener) {
        this.listener = listener;
    }

    /** Sends the request and parses the answer into the result object. */
    protected abstract Object call() throws Exception;

    /** Passes the outcome to the listener's status method. */
    protected abstract void deliver(Object result, EventStatus status);

    public final void start() {
        if (listener != null) {
            listener.processStarted();
        }
        new Thread(this, getClass().getName()).start();
    }

    @Override
    public final void run() {
        Object result = null;
        EventStatus status;
        try {
            result = call();
            status = EventStatus.PROCESS_COMPLETE;
        } catch (Exception e) {
            Log.w(TAG, "map service request failed: " + e);
            status = EventStatus.PROCESS_FAILED;
        }
        try {
            if (listener != null) {
                deliver(result, status);
            }
        } finally {
            if (listener != null) {
                listener.processFinished();
            }
        }
    }
}
