/*
 * Callback that receives a single integer x value from a touch.
 */
package com.belmedor.android.commonlib.views.seekbar;

public interface ResponseOnTouch {
	public void onTouchResponse(int x);
}
