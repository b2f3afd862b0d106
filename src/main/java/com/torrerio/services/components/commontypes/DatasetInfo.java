package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 图层所关联的数据集信息。
 */
public class DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public DatasetType type;

    public DatasetInfo() {

    }

    public DatasetInfo(DatasetInfo info) {
        this.type = info.type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DatasetInfo && new EqualsBuilder().append(type, ((DatasetInfo) obj).type).isEquals();
    }

    @Override
    public int hashCode() {
        // By name: an enum's own hash differs from run to run, and map-status hashes name tile sets on disk.
        return new HashCodeBuilder(39, 41).append(type == null ? null : type.name()).toHashCode();
    }
}
