/*
 * Named tile version, one per distinct non-empty version in a tileset.
 */
package com.torrerio.services.tilesource;

/**
 * 切片版本。
 */
public class TileVersion {

    public String name;

    public TileVersion(String name) {
        this.name = name;
    }
}
