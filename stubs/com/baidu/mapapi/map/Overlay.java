// Stand-in for the Baidu map SDK (a renderer): an overlay kept in a BaiduMap's list, with its
// z-index and extra info; nothing is drawn.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
