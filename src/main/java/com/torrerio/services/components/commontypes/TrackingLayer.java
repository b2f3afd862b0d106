/*
 * Keeps a list of highlighted objects and bases equality and hashing on that list alone, so two
 * layers with equal targets in the same order compare equal. The copy constructor gives the copy
 * its own list holding the same element references.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 跟踪图层，保存高亮显示的目标。
 */
public class TrackingLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 高亮目标。
     */
    public List<Object> highlightTargets;

    public TrackingLayer() {
        highlightTargets = new ArrayList<Object>();
    }

    public TrackingLayer(TrackingLayer trackingLayer) {
        if (trackingLayer == null) {
            throw new IllegalArgumentException("TrackingLayer(TrackingLayer): argument is null");
        }
        // A null list stays null instead of becoming empty, and EqualsBuilder treats a null list
        // and an empty list as different.
        highlightTargets = trackingLayer.highlightTargets == null ? null
                : new ArrayList<Object>(trackingLayer.highlightTargets);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TrackingLayer)) {
            return false;
        }
        return new EqualsBuilder().append(highlightTargets, ((TrackingLayer) obj).highlightTargets).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(31, 33).append(highlightTargets).toHashCode();
    }
}
