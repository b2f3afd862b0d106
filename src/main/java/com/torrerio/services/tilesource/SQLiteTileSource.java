/*
 * Stores tiles of every kind in one SQLite file per configuration. open picks the file from the
 * configuration class; the constructor creates both tables and loads every stored tileset into a
 * map keyed by name; getTileset adds new tilesets to the table and the map together. Each
 * SQLiteTileset reads, writes and clears rows in the shared tiles table, scoped by its tileset
 * name. Tile content goes through Java serialization, so one table holds image bytes, UTFGrid
 * results and vector data alike. All database access synchronizes on the source object because the
 * tilesets share its single connection.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.util.SQLiteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 切片源：一个 SQLite 文件（SMTiles 为 tiles.smtiles，SVTiles 为 tiles.svtiles，UTFGrid 为
 * tiles.utfgrid），表 tilesets 存切片集名称与元信息，表 tiles 存各切片（切片集、版本、分辨率级别、
 * 列、行、内容、写入时间）。
 */
class SQLiteTileSource<T extends TileSourceInfo> implements TileSource<T> {

    /**
     * Owned by this source and closed only through close().
     */
    private final Connection connection;
    /**
     * Cache of all tilesets in the file, keyed by MapMetaData.name(); guarded by this object's
     * monitor.
     */
    private final Map<String, SQLiteTileset> tilesets = new LinkedHashMap<>();

    private SQLiteTileSource(Connection connection) throws SQLException {
        this.connection = connection;
        // Runs on every open. IF NOT EXISTS leaves an existing file's tables and rows untouched.
        try (java.sql.Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS tilesets (name TEXT PRIMARY KEY, metadata BLOB)");
            // The key uses the level string, not the REAL resolution, so the same resolution
            // computed with tiny float differences maps to one row.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS tiles (tileset TEXT, version TEXT, level TEXT,"
                    + " resolution REAL, x INTEGER, y INTEGER, data BLOB, createTime INTEGER,"
                    + " PRIMARY KEY (tileset, version, level, x, y))");
            try (ResultSet rs = statement.executeQuery("SELECT name, metadata FROM tilesets")) {
                while (rs.next()) {
                    // Metadata blobs are always written by serialize from MapMetaData or a
                    // subclass. A blob that fails to deserialize throws IllegalArgumentException,
                    // which open turns into a null return.
                    MapMetaData metaData = (MapMetaData) deserialize(rs.getBytes(2));
                    tilesets.put(rs.getString(1), new SQLiteTileset(rs.getString(1), metaData));
                }
            }
        }
    }

    /** 打开配置所指的切片源文件，目录不存在时创建；打不开时返回 null。 */
    static <T extends TileSourceInfo> SQLiteTileSource<T> open(T info) {
        // SVTiles and UTFGrid configurations get their own file names; every other configuration
        // class falls back to tiles.smtiles.
        String fileName = info instanceof SVTilesTileSourceInfo ? "tiles.svtiles"
                : info instanceof UTFGridTileSourceInfo ? "tiles.utfgrid" : "tiles.smtiles";
        // A null output path stores the file in the working directory.
        File dir = new File(info.getOutputPath() == null ? "." : info.getOutputPath());
        // mkdirs can fail, for example on a read-only parent; the source is then reported as
        // unavailable by returning null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        Connection connection = SQLiteUtil.getConnection(new File(dir, fileName).getAbsolutePath(), false, true);
        if (connection == null) {
            return null;
        }
        // If table creation or loading fails, the connection is closed here so it does not leak,
        // and callers see null as for any other open failure.
        try {
            return new SQLiteTileSource<T>(connection);
        } catch (SQLException | RuntimeException e) {
            SQLiteUtil.close(connection);
            return null;
        }
    }

    @Override
    public synchronized Tileset getTileset(MetaData metaData, boolean create) {
        MapMetaData mapMetaData = (MapMetaData) metaData;
        String name = mapMetaData.name();
        SQLiteTileset tileset = tilesets.get(name);
        // With create false, a missing tileset yields null and nothing is written.
        if (tileset == null && create) {
            // REPLACE overwrites a row left behind under this name that is not in the map, keeping
            // the insert from failing on the primary key.
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT OR REPLACE INTO tilesets (name, metadata) VALUES (?, ?)")) {
                insert.setString(1, name);
                insert.setBytes(2, serialize(mapMetaData));
                insert.executeUpdate();
            } catch (SQLException | IOException e) {
                // On failure the map is not updated, so a later call retries the insert.
                return null;
            }
            tileset = new SQLiteTileset(name, mapMetaData);
            tilesets.put(name, tileset);
        }
        return tileset;
    }

    @Override
    public synchronized Tileset[] getTilesets() {
        // Returns a snapshot array; later additions do not appear in it.
        return tilesets.values().toArray(new Tileset[0]);
    }

    @Override
    public boolean isConnected() {
        try {
            // Only reports whether the connection was closed; an error while checking counts as
            // disconnected.
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    void close() {
        SQLiteUtil.close(connection);
    }

    private static byte[] serialize(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    /**
     * Converts checked failures to IllegalArgumentException so callers inside SQL code paths need
     * not declare them.
     */
    private static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Implements all three tileset kinds with one class; the kind of a tile is decided per row by
     * the type of its deserialized content.
     */
    private class SQLiteTileset implements ImageTileset, UTFGridTileset, VectorTileset {

        private final String name;
        private final MapMetaData metaData;

        SQLiteTileset(String name, MapMetaData metaData) {
            this.name = name;
            this.metaData = metaData;
        }

        @Override
        public MetaData getMetaData() {
            return metaData;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<TileVersion> getVersions() {
            List<TileVersion> versions = new ArrayList<>();
            // Locks the enclosing source, not the tileset, because every tileset uses the same
            // connection.
            synchronized (SQLiteTileSource.this) {
                // Tiles stored without a version are saved as an empty string by bindTile and are
                // excluded here. Versions are ordered by the smallest rowid among their tiles.
                try (PreparedStatement query = connection.prepareStatement("SELECT version FROM tiles"
                        + " WHERE tileset = ? AND version <> '' GROUP BY version ORDER BY MIN(rowid)")) {
                    query.setString(1, name);
                    try (ResultSet rs = query.executeQuery()) {
                        while (rs.next()) {
                            versions.add(new TileVersion(rs.getString(1)));
                        }
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
            return versions;
        }

        @Override
        public TileInfo get(Tile tile) {
            synchronized (SQLiteTileSource.this) {
                try (PreparedStatement query = connection.prepareStatement("SELECT data, createTime FROM tiles"
                        + " WHERE tileset = ? AND version = ? AND level = ? AND x = ? AND y = ?")) {
                    // Fills parameters 1 to 5 in the order of the WHERE clause.
                    bindTile(query, tile);
                    try (ResultSet rs = query.executeQuery()) {
                        if (!rs.next()) {
                            return null;
                        }
                        // The content type picks the TileInfo subclass. Anything other than
                        // UTFGridResult or VectorTileData is cast to byte[], so other types throw
                        // ClassCastException.
                        Object data = deserialize(rs.getBytes(1));
                        TileInfo info = data instanceof UTFGridResult ? new UTFGridTileInfo(tile, (UTFGridResult) data)
                                : data instanceof VectorTileData ? new VectorTileInfo(tile, (VectorTileData) data)
                                : new ImageTileInfo(tile, (byte[]) data);
                        // The stored write time, in milliseconds since the epoch, as set by put.
                        info.createTime = rs.getLong(2);
                        return info;
                    }
                } catch (SQLException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        }

        @Override
        public void put(TileInfo tileInfo) throws PutTileFailedException {
            synchronized (SQLiteTileSource.this) {
                // Writing the same key again replaces the old content and resets its createTime.
                try (PreparedStatement insert = connection.prepareStatement("INSERT OR REPLACE INTO tiles"
                        + " (tileset, version, level, x, y, resolution, data, createTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                    // bindTile fills the first five parameters, matching the column list order.
                    bindTile(insert, tileInfo.tile);
                    insert.setDouble(6, tileInfo.tile.resolution);
                    insert.setBytes(7, serialize(tileInfo.tileData));
                    // Write time in milliseconds, later returned by get as createTime.
                    insert.setLong(8, System.currentTimeMillis());
                    insert.executeUpdate();
                } catch (SQLException | IOException e) {
                    throw new PutTileFailedException(tileInfo.tile + ": " + e.getMessage(), e);
                }
            }
        }

        @Override
        public void clear(Rectangle2D bounds) {
            synchronized (SQLiteTileSource.this) {
                try (PreparedStatement query = connection.prepareStatement(
                        "SELECT rowid, x, y, resolution FROM tiles WHERE tileset = ?");
                        PreparedStatement delete = connection.prepareStatement("DELETE FROM tiles WHERE rowid = ?")) {
                    query.setString(1, name);
                    // Rowids are collected first and deleted after the result set closes, so no
                    // deletes run while the cursor over the same table is still open.
                    List<Long> rowids = new ArrayList<>();
                    try (ResultSet rs = query.executeQuery()) {
                        while (rs.next()) {
                            // The rectangle is rebuilt from the stored resolution and the
                            // tileset's grid, since the table holds no bounds.
                            Rectangle2D tileBounds = metaData.boundsOf(rs.getLong(2), rs.getLong(3), rs.getDouble(4));
                            // Strict comparisons: a tile that only touches the range along an edge
                            // is kept. Example: a tile spanning x 0 to 512 is not deleted for a
                            // range starting at x 512.
                            if (bounds == null || (tileBounds.getLeft() < bounds.getRight()
                                    && tileBounds.getRight() > bounds.getLeft()
                                    && tileBounds.getBottom() < bounds.getTop()
                                    && tileBounds.getTop() > bounds.getBottom())) {
                                rowids.add(rs.getLong(1));
                            }
                        }
                    }
                    for (Long rowid : rowids) {
                        delete.setLong(1, rowid);
                        delete.executeUpdate();
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }

        private void bindTile(PreparedStatement statement, Tile tile) throws SQLException {
            statement.setString(1, name);
            // A null version is stored as the empty string, because the key column would not match
            // NULL with =.
            statement.setString(2, tile.version == null ? "" : tile.version);
            statement.setString(3, tile.level());
            statement.setLong(4, tile.x);
            statement.setLong(5, tile.y);
        }
    }
}
