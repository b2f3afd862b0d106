/*
 * Describes one map layer and its nested sublayers as a tree, where each Layer may own a
 * LayerCollection of children. copy() is the public entry point for deep copies. It calls the
 * protected copy constructor, which in turn calls copy() on every child, so subclasses that
 * override copy() keep their own type inside the copied tree. equals and hashCode cover the same
 * five fields, including the whole sublayer list, so equal trees hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地图图层：名称、范围、是否可查询、是否可见，以及子图层。
 */
public class Layer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public Rectangle2D bounds;

    public boolean queryable;

    public boolean visible;

    public LayerCollection subLayers;

    public Layer() {

    }

    /**
     * 拷贝构造函数，范围与子图层都深拷贝。
     */
    protected Layer(Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException("Layer(Layer): argument is null");
        }
        this.name = layer.name;
        // The copy gets its own Rectangle2D with new corner points, so moving the copy's bounds
        // leaves the source untouched.
        this.bounds = layer.bounds == null ? null : new Rectangle2D(layer.bounds);
        this.queryable = layer.queryable;
        this.visible = layer.visible;
        if (layer.subLayers != null) {
            this.subLayers = new LayerCollection();
            for (int i = 0; i < layer.subLayers.size(); i++) {
                Layer sub = layer.subLayers.get(i);
                // A null child stays null, so the copied list keeps the same size and indexes as
                // the source.
                this.subLayers.add(sub == null ? null : sub.copy());
            }
        }
    }

    /**
     * 深拷贝，子类返回自己类型的拷贝。
     */
    public Layer copy() {
        return new Layer(this);
    }

    @Override
    public boolean equals(Object obj) {
        // 按 instanceof 比较：以子类对象的基类拷贝去比较时，只比较两者共有的字段
        if (!(obj instanceof Layer)) {
            return false;
        }
        Layer rhs = (Layer) obj;
        return new EqualsBuilder().append(name, rhs.name).append(bounds, rhs.bounds).append(queryable, rhs.queryable)
                .append(visible, rhs.visible).append(subLayers, rhs.subLayers).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder rejects even seeds, so both numbers must stay odd if they are changed.
        return new HashCodeBuilder(35, 37).append(name).append(bounds).append(queryable).append(visible)
                .append(subLayers).toHashCode();
    }
}
