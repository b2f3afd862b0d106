// Stand-in for afinal's FinalDb (a small working replacement): an object store over
// android.database.sqlite in the app database "afinal.db". Each bean class gets a table named
// after the class (dots as underscores), made on first use from its fields: the field "id" (or
// "_id") is the key (auto-numbered when it is an int or long, which save() then leaves out),
// every other non-static, non-transient field of a simple type (String, numbers, boolean, char,
// Date) is a column. Where clauses are SQL text, as in afinal.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final String DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(Context context, String dbName) {
        db = context.getApplicationContext() != null
                ? context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
                : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** One instance per database file. */
    public static synchronized FinalDb create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        FinalDb finalDb = instances.get(path);
        if (finalDb == null || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(context, DB_NAME);
            instances.put(path, finalDb);
        }
        return finalDb;
    }

    public synchronized void save(Object entity) {
        TableInfo table = tableOf(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            put(values, field.getName(), read(field, entity));
        }
        if (!table.autoId) {
            put(values, table.id.getName(), read(table.id, entity));
        }
        db.insertOrThrow(table.name, null, values);
    }

    /** Deletes the row with the entity's id. */
    public synchronized void delete(Object entity) {
        TableInfo table = tableOf(entity.getClass());
        Object id = read(table.id, entity);
        if (id == null) {
            throw new IllegalArgumentException("getDeleteSQL: " + entity.getClass() + " id value is null");
        }
        db.delete(table.name, quote(table.id.getName()) + " = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
        TableInfo table = tableOf(clazz);
        db.execSQL("DELETE FROM " + quote(table.name) + where(strWhere));
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        TableInfo table = tableOf(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table.name) + where(strWhere), null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                fill(entity, table.id, cursor);
                for (Field field : table.columns) {
                    fill(entity, field, cursor);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz + " needs a public no-argument constructor", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String where(String strWhere) {
        return strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static final class TableInfo {
        String name;
        Field id;
        boolean autoId;
        final List<Field> columns = new ArrayList<Field>();
    }

    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private TableInfo tableOf(Class<?> clazz) {
        TableInfo table = tables.get(clazz);
        if (table == null) {
            table = new TableInfo();
            // afinal's @Table annotation is not read here, so the table name always comes from the
            // class name, unlike afinal, where @Table can give another name.
            table.name = clazz.getName().replace('.', '_');
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only the Java transient modifier drops a field here, unlike afinal, which
                    // also leaves out fields marked with its own @Transient annotation.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isSimple(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // The key is found only by the names "id" and "_id", unlike afinal, which
                    // first looks for a field marked with its @Id annotation.
                    if (table.id == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                        table.id = field;
                    } else {
                        table.columns.add(field);
                    }
                }
            }
            if (table.id == null) {
                throw new IllegalArgumentException("the class [" + clazz + "]'s id field is not exist");
            }
            Class<?> idType = table.id.getType();
            table.autoId = idType == int.class || idType == Integer.class || idType == long.class
                    || idType == Long.class;
            tables.put(clazz, table);
        }
        if (!checkedTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                    .append(" (").append(quote(table.id.getName()))
                    .append(table.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            for (Field field : table.columns) {
                sql.append(", ").append(quote(field.getName()));
            }
            sql.append(")");
            db.execSQL(sql.toString());
            checkedTables.add(table.name);
        }
        return table;
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Double.class || type == Float.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Character.class || type == Date.class;
    }

    private static Object read(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static void fill(Object entity, Field field, Cursor cursor) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            value = s.length() > 0 ? s.charAt(0) : '\0';
        } else {
            value = new Date(cursor.getLong(index));
        }
        field.set(entity, value);
    }
}
