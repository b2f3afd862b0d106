// Stand-in for the map client's MapCommon: the message keys of the "com.torrerio.android.MapCommon"
// resource bundle.
package com.torrerio.android.resources;

public enum MapCommon {
    /** Logged when the multi-touch detector fails; takes the exception message. */
    TOUCHEVENTHANDLER_EXCEPTION
}
