/*
 * Shares one SQLiteTileSource per configuration across the process with simple ownership counting.
 * get opens the source on first request, caches it under its configuration, and records the caller
 * as an owner. remove drops an owner, and when none remain it removes the source from both maps
 * and closes its connection. Both methods synchronize on the singleton, so opening and closing
 * never interleave.
 */
package com.torrerio.services.tilesource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 进程内共享的切片源：同一配置只打开一次，由各持有者共用；最后一个持有者交还时关闭。
 */
public final class TileSourceContainer {

    private static final TileSourceContainer INSTANCE = new TileSourceContainer();

    /**
     * Keyed by TileSourceInfo equality, meaning the same configuration class and output path.
     */
    private final Map<TileSourceInfo, SQLiteTileSource<?>> sources = new HashMap<>();
    /**
     * Owners of each open source; an owner added twice counts once, so one remove releases it.
     */
    private final Map<SQLiteTileSource<?>, Set<Object>> owners = new HashMap<>();

    private TileSourceContainer() {
    }

    public static TileSourceContainer getInstance() {
        return INSTANCE;
    }

    /** 配置所指的切片源，记 owner 为持有者；打不开时返回 null。 */
    @SuppressWarnings("unchecked")
    public synchronized <T extends TileSourceInfo> TileSource<T> get(T info, Object owner) {
        SQLiteTileSource<?> source = sources.get(info);
        if (source == null) {
            source = SQLiteTileSource.open(info);
            // A failed open is not cached, so the next get tries again.
            if (source == null) {
                return null;
            }
            sources.put(info, source);
            owners.put(source, new HashSet<>());
        }
        owners.get(source).add(owner);
        return (TileSource<T>) source;
    }

    /** owner 交还切片源；已无持有者时关闭它。 */
    public synchronized void remove(TileSource<?> source, Object owner) {
        // Unknown or already closed sources are ignored.
        Set<Object> holders = owners.get(source);
        if (holders == null) {
            return;
        }
        holders.remove(owner);
        if (holders.isEmpty()) {
            owners.remove(source);
            // Scans all entries because the configuration key for a source is not stored.
            for (Iterator<SQLiteTileSource<?>> it = sources.values().iterator(); it.hasNext();) {
                if (it.next() == source) {
                    it.remove();
                }
            }
            ((SQLiteTileSource<?>) source).close();
        }
    }
}
