/*
 * Wraps SQLite JDBC access behind static helpers that log failures through the localized logger
 * and return null, 0 or false instead of throwing SQLException. The driver is loaded once on
 * demand, guarded by the volatile loaded flag and loadLock, and is registered with DriverManager
 * when it is not already there; deregisterDriver reverses this. The connection overloads all end
 * in one method that builds a jdbc:sqlite: URL with SQLiteConfig properties. Queries return a
 * proxy whose close also closes the statement and commits, updates and metadata checks commit on
 * their own when auto-commit is off, and every close overload accepts null.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

/**
 *         sqlite工具类，负责与数据库交互的操作，诸如链接的获取、查询等。
 */
public final class SQLiteUtil {
    public static final String PREFIX = "jdbc:sqlite:";
    private static final String closeConnFailedKey = "CLOSE_CONN_FAILED";
    private static final String getMetadataFailedKey = "GET_METADATA_FAILED";
    private static final String loadSqliteFailedKey = "LOAD_SQLITE_FAILED";
    private static final String getConnectionFailedKey = "GET_CONNECTION_FAILED";
    private static final String executeQueryFailedKey = "EXECUTE_QUERY_FAILED";
    private static final String executeUpdateFailedKey = "EXECUTE_UPDATE_FAILED";
    private static final String SQLITE_DRIVER_CLASS = "org.sqlite.JDBC";
    /**
     * 是否已经加载sqlite的jdbc驱动
     */
    private static volatile boolean loaded = false;

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.SqlLiteResource");
    /**
     * Lock object that lets only one thread run loadSQLiteDriver at a time.
     */
    private static Object loadLock = new Object();
    private static LocLogger logger = LogUtil.getLocLogger(SQLiteUtil.class, resourceManager);

    private SQLiteUtil() {

    }

    /**
     * 加载驱动
     *
     * @return boolean
     */
    public static boolean loadSQLite() {
        // The volatile read lets callers skip the lock once loading has succeeded.
        return loaded || ensureSQLiteLoaded();
    }

    private static boolean ensureSQLiteLoaded() {
        synchronized (loadLock) {
            // Rechecked under the lock because another thread may have finished loading while this
            // one waited. A failed attempt leaves loaded false, so the next call tries again.
            if (!loaded) {
                loaded = loadSQLiteDriver();
            }
            return loaded;
        }
    }

    private static boolean loadSQLiteDriver() {
        try {
            String os = System.getProperty("os.name").toLowerCase();
            String version = System.getProperty("os.version").toLowerCase();
            // For a Linux system whose version string contains this exact value, the driver is
            // switched to its pure Java mode before its class is loaded.
            if (os.contains("linux") && version.contains("2.6.16.60-0.21-smp")) {
                System.setProperty("sqlite.purejava", "true");
            }
            // Class.forName runs a class's static initialiser, where JDBC drivers usually register
            // themselves, only on first load. After deregisterDriver the class is already loaded
            // and nothing registers it again, which the lookup below covers.
            Class.forName(SQLITE_DRIVER_CLASS);
            // DriverManager 中尚未注册 sqlite 驱动时，手动注册一个
            Driver driver = findSQLiteDriver();
            if (driver == null) {
                try {
                    DriverManager.registerDriver(new JDBC());
                } catch (SQLException e) {
                    logger.error(Tool.getExceptionMsg(resourceManager.getMessage(loadSqliteFailedKey), e));
                    return false;
                }
            }
        } catch (ClassNotFoundException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(loadSqliteFailedKey), e));
            return false;
        }
        return true;
    }

    /**
     * 获取sqlite3数据库的连接对象
     *
     * @param connStr
     *            连接串
     * @return Connection 链接
     */
    public static Connection getConnection(String connStr) {
        // Unlike the two-argument overload, this one leaves auto-commit off, so the caller or the
        // helpers below must commit.
        return getConnection(connStr, false, false);
    }

    /**
     * 获取sqlite3数据库的连接对象
     *
     * @param connStr
     *            连接串
     * @param readOnly
     *            是否为只读
     * @return Connection 链接
     */
    public static Connection getConnection(String connStr, boolean readOnly) {
        return getConnection(connStr, readOnly, true);
    }

    /**
     * 获取sqlite3数据库的连接对象
     *
     * @param connStr
     *            连接串
     * @param readOnly
     *            是否为只读
     * @param autoCommit
     *            是否自动提交事务
     * @return Connection 链接
     */
    public static Connection getConnection(String connStr, boolean readOnly, boolean autoCommit) {
        // Only the read-only flag is set; every other SQLite setting keeps its SQLiteConfig
        // default.
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(readOnly);
        return getConnection(connStr, autoCommit, config);
    }

    /**
     * 获取sqlite3数据库的连接对象
     *
     * @param connStr
     *            连接串
     * @param autoCommit
     *            是否自动提交事务
     * @param config
     *            SQLiteConfig配置
     * @return Connection 链接
     */
    public static Connection getConnection(String connStr, boolean autoCommit, SQLiteConfig config) {
        // Loading is attempted first but its result is ignored; if it failed, DriverManager
        // reports the missing driver as an SQLException, which is handled below.
        loadSQLite();
        // 检查文件是否存在的工作在此处不做处理
        connStr = (connStr == null || connStr.isEmpty()) ? "../sqlite" : connStr;
        Connection conn = null;
        try {
            // A null or empty string has become ../sqlite; otherwise surrounding spaces are
            // trimmed, so " data/app.db " opens jdbc:sqlite:data/app.db. On failure the error is
            // logged and null is returned, so callers must check for null.
            conn = DriverManager.getConnection(PREFIX + connStr.trim(), config.toProperties());
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(getConnectionFailedKey), e));
        }
        return conn;

    }

    /**
     * 执行SQL查询语句，返回的结果集关闭时会同时关闭statement并提交事务
     *
     * @param sql
     *            查询语句
     * @param conn
     *            连接的数据库
     * @return ResultSet 结果集
     */
    public static ResultSet executeQuery(final Connection conn, String sql) {
        Statement stmt = null;
        ResultSet result = null;
        try {
            // A null or closed connection gives a null result without touching the database.
            if (conn != null && !conn.isClosed()) {
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                result = stmt.executeQuery(sql);
            } else {
                result = null;
                stmt = null;
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(executeQueryFailedKey) + sql, e));

        }
        // Reached with a null result both for a closed connection and after a failed query; the
        // statement, if one was created, is closed so it does not stay open.
        if (result == null) {
            close(stmt);
            return null;
        }
        final Statement statement = stmt;
        final ResultSet realResultSet = result;
        ResultSet resultSetProxy;
        // The proxy implements only ResultSet and forwards every call to the real result set, so
        // callers use it like an ordinary result set.
        resultSetProxy = (ResultSet) Proxy
                .newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[] { ResultSet.class },
                        new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                try {
                                    // Exceptions thrown by the real result set are unwrapped from
                                    // InvocationTargetException so the caller sees the original.
                                    return method.invoke(realResultSet, args);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                } finally {
                                    // Runs in finally, so the statement is closed and the
                                    // transaction committed even when the real close throws; the
                                    // connection stays open and remains the caller's to close.
                                    if ("close".equals(method.getName())) {
                                        close(statement);

                                        commitQuietly(conn);
                                    }
                                }
                            }
                        });
        return resultSetProxy;
    }

    /**
     * 执行SQL更新语句，并提交事务
     *
     * @param conn
     *            连接的数据库
     * @param sql
     *            更新语句
     * @return int 更新成功的行数，当更新数据出现错误时则为0
     */
    public static int executeUpdate(Connection conn, String sql) {
        Statement stmt = null;
        // Stays 0 for a null or closed connection and on failure, so a failure cannot be told
        // apart from an update that touched no rows.
        int result = 0;
        if (conn != null) {
            try {
                if (!conn.isClosed()) {
                    stmt = conn.createStatement();
                    int count = stmt.executeUpdate(sql);
                    // Commits explicitly unless the connection is in auto-commit mode.
                    if (!conn.getAutoCommit()) {
                        conn.commit();
                    }
                    result = count;
                }
            } catch (SQLException e) {
                logger.error(resourceManager.getMessage(executeUpdateFailedKey) + sql);
            } finally {
                // Runs on both success and failure; the connection stays open.
                close(stmt);
            }
        }
        return result;
    }

    /**
     * 字符串类型的sql更新语句
     *
     * @param conn
     *            连接的数据库
     * @param sql
     *            更新语句
     * @param strs
     *            字符串类型的sql语句
     * @return boolean 是否更新成功
     */
    public static boolean executeUpdateString(Connection conn, String sql, String[] strs) {
        boolean result = false;
        // A null or empty parameter array executes nothing and still returns true.
        if (strs != null && strs.length > 0) {
            PreparedStatement ppStmt = null;
            try {
                ppStmt = conn.prepareStatement(sql);
                if (ppStmt != null) {
                    // Parameters bind in array order from index 1, so {"a", "b"} fills the first ?
                    // with a and the second with b.
                    for (int i = 0; i < strs.length; i++) {
                        ppStmt.setString(i + 1, strs[i]);
                    }
                    ppStmt.executeUpdate();
                }
                // result becomes true only after the update and any needed commit have both
                // succeeded.
                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
                result = true;
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg(resourceManager.getMessage(executeUpdateFailedKey) + sql, e));
            } finally {
                close(ppStmt);
            }
            return result;
        }
        return true;
    }

    /**
     * 判断指定sqlite文件中是否存在某table
     *
     * @param conn
     *            连接的数据库,必须是连接到sqlite（而不是其他数据库）
     * @param tableName
     *            table名称
     * @return boolean table是否存在
     */
    public static boolean isTableExisted(Connection conn, String tableName) {
        boolean result = false;
        ResultSet rs = null;
        // 合法性判断
        try {
            if (conn != null) {
                try {
                    if (!conn.isClosed()) {
                        // The name is passed as a JDBC pattern, in which % and _ act as wildcards;
                        // any matching row makes the result true.
                        rs = conn.getMetaData().getTables(null, null, tableName, null);
                        result = rs.next();
                    }
                } catch (SQLException e) {
                    logger.error(resourceManager.getMessage(getMetadataFailedKey));
                } finally {
                    close(rs);
                }
            }
        } finally {
            // Runs in finally for every outcome, so reads made on a connection without auto-commit
            // are committed.
            commitQuietly(conn);
        }

        return result;
    }

    /**
     * 提交事务，不抛异常
     *
     * @param conn
     *            连接的数据库
     */
    public static void commitQuietly(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // With auto-commit on, commit is skipped because JDBC throws when commit is called in
            // that mode.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException e) {
            // Failures are logged at debug level only and never reach the caller.
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * 判断指定的column列是否存在
     *
     * @param conn
     *            连接的数据库，必须是连接到sqlite（而不是其他数据库）
     * @param tableName
     *            所要判断的table名称
     * @param columnName
     *            所要判断的column名称
     * @return boolean column是否存在
     */
    public static boolean isColumnExisted(Connection conn, String tableName, String columnName) {
        boolean result = false;
        ResultSet rs = null;
        // 合法性判断
        try {
            if (conn != null) {
                try {
                    if (!conn.isClosed()) {
                        // Table and column names are both JDBC patterns here; a null connection, a
                        // closed connection or a metadata error gives false.
                        rs = conn.getMetaData().getColumns(null, null, tableName, columnName);
                        result = rs.next();
                    }
                } catch (SQLException e) {
                    logger.error(resourceManager.getMessage(getMetadataFailedKey));
                } finally {
                    close(rs);
                }
            }
        } finally {
            commitQuietly(conn);
        }
        return result;
    }

    /**
     * 关闭链接连接
     *
     * @param conn
     *            连接的数据库
     */
    public static void close(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // Returns early for a connection that is already closed, so a second close call logs
            // nothing.
            if (conn.isClosed()) {
                return;
            }
            conn.close();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(closeConnFailedKey), e));
        }
    }

    /**
     * 关闭结果集
     *
     * @param rs
     *            结果
     */
    public static void close(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg("Failed to close Resultset!", e));
            }
        }
    }

    /**
     * 关闭结果集
     *
     * @param rs
     *            结果集
     * @param stmt
     *            操作
     * @param conn
     *            连接的数据库
     */
    public static void close(ResultSet rs, Statement stmt, Connection conn) {
        // Nested finally blocks close the statement and the connection even when an earlier close
        // throws an unchecked exception; SQLExceptions are already caught inside each helper.
        try {
            close(rs);
        } finally {
            try {
                close(stmt);
            } finally {
                close(conn);
            }
        }
    }

    /**
     * 关闭连接语句
     *
     * @param stmt
     *            操作
     */
    public static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg("Failed to close Statement!", e));
            }
        }
    }

    /**
     * 关闭连接语句
     *
     * @param pstmt
     *            操作
     */
    public static void close(PreparedStatement pstmt) {
        // Chosen over close(Statement) when the static type is PreparedStatement; it behaves the
        // same apart from the log message.
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg("Failed to close PreparedStatement!", e));
            }
        }
    }

    public static void deregisterDriver() {
        // loaded is reset afterwards, so the next loadSQLite finds no driver and registers a new
        // JDBC instance itself.
        Driver d = findSQLiteDriver();
        if (d != null) {
            try {
                DriverManager.deregisterDriver(d);
            } catch (SQLException e) {
                logger.error("Exception caught while deregistering the JDBC drivers");
            }
        }
        loaded = false;
    }

    private static Driver findSQLiteDriver() {
        // DriverManager.getDrivers lists only drivers visible to the caller's class loader, and
        // the match is by class name rather than by type.
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        Driver d = null;
        while (drivers.hasMoreElements()) {
            d = drivers.nextElement();
            // 按类名查找已注册的 sqlite 驱动
            if(d.getClass().getName().equals(SQLITE_DRIVER_CLASS)){
                return d;
            }
        }
        return null;
    }

    /***
     *
     * 把connectionString的相对路径转化为application的绝对路径
     *
     * @param connStr
     *            连接串
     * @return 转换后的连接串
     */
    public static String convertRelativePath(String connStr) {
        // A string without the prefix is returned unchanged. Otherwise the text after the prefix
        // is the database path: for jdbc:sqlite:data/app.db, data/app.db goes to
        // Tool.getApplicationPath, and the result is jdbc:sqlite:/ followed by that path; any text
        // before the prefix is dropped.
        int index = connStr.indexOf(SQLiteUtil.PREFIX);

        if (index != -1) {
            // PREFIX长度
            int endIndex = SQLiteUtil.PREFIX.length();
            String dbPath = connStr.substring(index + endIndex);
            String applicationPath = Tool.getApplicationPath(dbPath);
            File file = new File(applicationPath);
            File parentDir = file.getParentFile();
            // The parent directory of the database file is created when missing, and a failure is
            // rethrown unchecked as IllegalStateException rather than logged.
            if (!parentDir.exists()) {
                try {
                    FileUtils.forceMkdir(parentDir);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Adds a slash after the prefix before the application path.
            connStr = SQLiteUtil.PREFIX + "/" + applicationPath;

        }
        return connStr;
    }
}
