/*
 * Adds a DatasetInfo to Layer and extends copying, equality and hashing to cover it, each handing
 * the inherited part to Layer first.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 基于数据集的图层。
 */
public class UGCLayer extends Layer {

    private static final long serialVersionUID = 1L;

    public DatasetInfo datasetInfo;

    public UGCLayer() {

    }

    public UGCLayer(UGCLayer layer) {
        super(layer);
        // Builds a new DatasetInfo through its copy constructor, so the two layers never share the
        // same DatasetInfo instance; null stays null.
        this.datasetInfo = layer.datasetInfo == null ? null : new DatasetInfo(layer.datasetInfo);
    }

    @Override
    public Layer copy() {
        return new UGCLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UGCLayer && super.equals(obj) && new EqualsBuilder().append(datasetInfo, ((UGCLayer) obj).datasetInfo).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds; each class in the chain uses its own pair and appends
        // the parent hash, so every level contributes.
        return new HashCodeBuilder(43, 45).appendSuper(super.hashCode()).append(datasetInfo).toHashCode();
    }
}
