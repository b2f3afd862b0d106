// Stand-in for the map client's DefaultItemizedOverlay: a list of OverlayItems with a default
// marker (a renderer).
package com.torrerio.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemizedOverlay extends ItemizedOverlay {
    private final Drawable defaultMarker;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public DefaultItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    int size() {
        return items.size();
    }

    @Override
    OverlayItem getItem(int index) {
        return items.get(index);
    }

    @Override
    Drawable getDefaultMarker() {
        return defaultMarker;
    }
}
