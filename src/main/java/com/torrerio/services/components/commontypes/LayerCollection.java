/*
 * Ordered list of layers that adds lookup by name to ArrayList's lookup by index.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * 图层集合，可按序号或名称取图层。
 */
public class LayerCollection extends ArrayList<Layer> {

    private static final long serialVersionUID = 1L;

    public LayerCollection() {

    }

    /**
     * 按名称取图层，没有同名图层时返回 null。
     */
    public Layer get(String name) {
        for (Layer layer : this) {
            // Null entries and unnamed layers are skipped. With duplicate names the earliest entry
            // wins, and a null name argument never matches.
            if (layer != null && layer.name != null && layer.name.equals(name)) {
                return layer;
            }
        }
        return null;
    }
}
