/*
 * Adds a Style to UGCMapLayer, copying it into a new Style instance and folding it into equality
 * and the hash code after the inherited scale and dataset fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 矢量图层，带图层风格。
 */
public class UGCVectorLayer extends UGCMapLayer {

    private static final long serialVersionUID = 1L;

    public Style style;

    public UGCVectorLayer() {

    }

    public UGCVectorLayer(UGCVectorLayer layer) {
        super(layer);
        this.style = layer.style == null ? null : new Style(layer.style);
    }

    @Override
    public Layer copy() {
        return new UGCVectorLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        // A plain UGCMapLayer is never equal to a UGCVectorLayer here, even with equal scales and
        // dataset info.
        return obj instanceof UGCVectorLayer && super.equals(obj) && new EqualsBuilder().append(style, ((UGCVectorLayer) obj).style).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(51, 53).appendSuper(super.hashCode()).append(style).toHashCode();
    }
}
