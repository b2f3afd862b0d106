// Stand-in for the map client's EventStatus: the status a remote service reports to its listener.
package com.torrerio.android.commons;

public enum EventStatus {
    /** The request answered and the result object was parsed. */
    PROCESS_COMPLETE,
    /** The request failed (network error, HTTP error or unreadable answer); the result is null. */
    PROCESS_FAILED
}
