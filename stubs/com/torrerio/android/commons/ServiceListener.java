// Stand-in support for the map client's service listeners: the waitUntilProcessed flow shared by
// the query, transfer-analyst and network-analyst event listeners.
package com.torrerio.android.commons;

/**
 * Counts the requests a service has started for this listener and not yet answered.
 * waitUntilProcessed blocks until every one of them has delivered its status.
 */
public abstract class ServiceListener {
    private int pending;

    /** Called by a service when it starts a request for this listener. */
    public final synchronized void processStarted() {
        pending++;
    }

    /** Called by a service after the listener has been told the outcome. */
    public final synchronized void processFinished() {
        if (pending > 0) {
            pending--;
        }
        notifyAll();
    }

    /** Blocks the calling thread until no request of this listener is running. */
    public synchronized void waitUntilProcessed() throws InterruptedException {
        while (pending > 0) {
            wait();
        }
    }
}
