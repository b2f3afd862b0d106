// Stand-in for the Baidu map SDK (a renderer): a pop-up window over the map; only its click
// listener type is used.
package com.baidu.mapapi.map;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
