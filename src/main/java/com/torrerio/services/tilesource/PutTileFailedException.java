/*
 * Checked exception for a failed tile write, wrapping the SQL or serialization cause.
 */
package com.torrerio.services.tilesource;

/**
 * 切片写入切片源失败。
 */
public class PutTileFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public PutTileFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
