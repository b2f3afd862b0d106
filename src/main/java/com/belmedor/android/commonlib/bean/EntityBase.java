/*
 * Serializable base for entities carrying an integer id, which is written through setId.
 */
package com.belmedor.android.commonlib.bean;

import java.io.Serializable;

/**
 * 实体基类: an entity with an integer id.
 */
public class EntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
