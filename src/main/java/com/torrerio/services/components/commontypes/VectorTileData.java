/*
 * The content of a vector tile as an array of record sets, one per layer.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片数据：每个图层一个记录集。
 */
public class VectorTileData implements Serializable {

    private static final long serialVersionUID = 1L;

    public VectorRecordSet[] recordsets;

    public VectorTileData() {

    }
}
