/*
 * Names one child resource, such as a map listed by its parent resource.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 子资源的描述（如 maps.json 中的一个地图）。
 */
public class ChildResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public ChildResourceInfo() {
    }
}
