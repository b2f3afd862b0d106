// Stand-in for the map client's MapTouchEventHandler: what MapView hands its touch events to
// (implemented by TouchEventHandler).
package com.torrerio.android.maps;

import android.view.MotionEvent;

public interface MapTouchEventHandler {
    boolean handleTouchEvent(MotionEvent e);
}
