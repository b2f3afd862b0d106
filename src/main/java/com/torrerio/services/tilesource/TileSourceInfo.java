/*
 * Configuration of a tile source: the output directory, and through its concrete class the kind of
 * tiles stored. Equality and hash use both, so they can key TileSourceContainer's cache.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;
import java.util.Objects;

/**
 * 切片源的配置：切片存放的目录。子类决定存放的切片种类（图片、矢量、UTFGrid）。
 */
public class TileSourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String outputPath;

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so SMTiles and SVTiles configurations with one path stay
        // separate sources.
        return obj != null && obj.getClass() == getClass()
                && Objects.equals(outputPath, ((TileSourceInfo) obj).outputPath);
    }

    @Override
    public int hashCode() {
        // Includes the class name to stay consistent with equals.
        return Objects.hash(getClass().getName(), outputPath);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + outputPath + "]";
    }
}
