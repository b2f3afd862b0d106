/*
 * Adds a minimum and maximum scale to UGCLayer and includes both in the copy, in equality and in
 * the hash code, on top of the inherited fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地图图层，带可见比例尺范围。
 */
public class UGCMapLayer extends UGCLayer {

    private static final long serialVersionUID = 1L;

    public double minScale;

    public double maxScale;

    public UGCMapLayer() {

    }

    public UGCMapLayer(UGCMapLayer layer) {
        super(layer);
        this.minScale = layer.minScale;
        this.maxScale = layer.maxScale;
    }

    @Override
    public Layer copy() {
        return new UGCMapLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Fails at once for any object that is not a UGCMapLayer, including a plain UGCLayer with
        // equal dataset info.
        if (!(obj instanceof UGCMapLayer) || !super.equals(obj)) {
            return false;
        }
        UGCMapLayer rhs = (UGCMapLayer) obj;
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        return new EqualsBuilder().append(minScale, rhs.minScale).append(maxScale, rhs.maxScale).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(47, 49).appendSuper(super.hashCode()).append(minScale).append(maxScale)
                .toHashCode();
    }
}
