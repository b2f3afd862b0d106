/*
 * Bundles a UTFGrid answer: the rows of the character grid, the key table and the attribute data
 * looked up by key.
 */
package com.torrerio.services.components.commontypes;

import java.util.Map;
import java.io.Serializable;

/**
 * UTFGrid 结果：字符网格、键表与键对应的属性数据。
 */
public class UTFGridResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] grid;

    public String[] keys;

    /**
     * The outer key is a grid key; the inner map holds attribute names and their string values.
     */
    public Map<String, Map<String, String>> data;

    public UTFGridResult() {

    }

    public void setGrid(String[] grid) {
        this.grid = grid;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setData(Map<String, Map<String, String>> data) {
        this.data = data;
    }
}
