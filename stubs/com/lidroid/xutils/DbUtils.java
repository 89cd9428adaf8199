// Stand-in for xUtils 2.x DbUtils: a small SQLite mapper over plain model classes (see the README).
// Table = class name with '.' -> '_'; one column per instance field of a primitive/boxed type, String,
// java.util.Date (epoch millis), enum (name) or byte[]; static, transient and other fields are skipped.
// An int/long field "id" is the key, autoincremented when it is 0. Tables are created on first use.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<String> created = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file, i.e. context.getDatabasePath(dbName). */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils u = INSTANCES.get(path);
        if (u == null || !u.db.isOpen()) {
            u = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, u);
        }
        return u;
    }

    // ---- writing ----

    public void save(Object entity) throws DbException {
        // save binds the generated id back into a zero id field here, unlike xUtils, where save
        // only inserts and saveBindingId is the call that writes the new id back.
        saveBindingId(entity);
    }

    /** Inserts the row; a 0 id is replaced by the generated one. */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        Table t = table(entity.getClass());
        try {
            ContentValues cv = values(t, entity, null);
            boolean auto = t.id != null && isZero(t.id.get(entity));
            if (auto) cv.remove(t.id.getName());
            long rowId = db.insertOrThrow(t.name, null, cv);
            if (auto) setId(t, entity, rowId);
            return true;
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object e : entities) saveBindingId(e);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row with the entity's id: the given columns, or all when none are given. */
    public synchronized void update(Object entity, String... columns) throws DbException {
        Table t = table(entity.getClass());
        Field idf = t.idField();
        try {
            ContentValues cv = values(t, entity, columns == null || columns.length == 0 ? null : columns);
            cv.remove(idf.getName());
            db.update(t.name, cv, WhereBuilder.quote(idf.getName()) + " = ?",
                    new String[]{String.valueOf(idf.get(entity))});
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        Table t = table(entity.getClass());
        Field idf = t.idField();
        try {
            db.delete(t.name, WhereBuilder.quote(idf.getName()) + " = ?", new String[]{String.valueOf(idf.get(entity))});
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public synchronized void deleteAll(Class<?> type) throws DbException {
        Table t = table(type);
        try {
            db.delete(t.name, null, null);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    // ---- reading ----

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        // A table that does not exist yet is created and the query gives an empty list, unlike
        // xUtils, whose findAll returns null when the entity's table does not exist.
        return (List<T>) query(selector, 0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<?> rows = query(selector, 1);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    public synchronized long count(Class<?> type) throws DbException {
        Table t = table(type);
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM " + WhereBuilder.quote(t.name), null);
            return c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (c != null) c.close();
        }
    }

    // ---- tables ----

    public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        table(type);
    }

    public synchronized void dropTable(Class<?> type) throws DbException {
        Table t = describe(type);
        try {
            db.execSQL("DROP TABLE IF EXISTS " + WhereBuilder.quote(t.name));
            created.remove(t.name);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    private List<Object> query(Selector selector, int maxRows) throws DbException {
        Table t = table(selector.getEntityType());
        List<Object> out = new ArrayList<Object>();
        Cursor c = null;
        try {
            c = db.rawQuery(selector.toSql(t.name, maxRows), selector.getArgs().toArray(new String[0]));
            while (c.moveToNext()) {
                Object e = t.ctor.newInstance();
                for (Field f : t.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;  // primitives keep their default
                    f.set(e, read(c, i, f.getType()));
                }
                out.add(e);
            }
            return out;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (c != null) c.close();
        }
    }

    /** The table of a class, created in this database on first use. */
    private Table table(Class<?> type) throws DbException {
        Table t = describe(type);
        if (!created.contains(t.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(WhereBuilder.quote(t.name)).append(" (");
            for (int i = 0; i < t.columns.size(); i++) {
                Field f = t.columns.get(i);
                if (i > 0) sql.append(", ");
                sql.append(WhereBuilder.quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f == t.id) sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            try {
                db.execSQL(sql.append(')').toString());
            } catch (Exception e) {
                throw wrap(e);
            }
            created.add(t.name);
        }
        return t;
    }

    private static Table describe(Class<?> type) throws DbException {
        synchronized (TABLES) {
            Table t = TABLES.get(type);
            if (t == null) {
                t = new Table(type);
                TABLES.put(type, t);
            }
            return t;
        }
    }

    private static final class Table {
        final String name;
        final Constructor<?> ctor;
        final List<Field> columns = new ArrayList<Field>();
        Field id;

        Table(Class<?> type) throws DbException {
            name = type.getName().replace('.', '_').replace('$', '_');
            try {
                ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(type.getName() + " needs a no-arg constructor");
            }
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only the Java transient modifier excludes a field, and no xUtils annotations
                    // such as @Table, @Column, @Id or @Transient are read, so table and column
                    // names always come from the class and field names.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || sqlType(f.getType()) == null || !seen.add(f.getName())) continue;
                    f.setAccessible(true);
                    columns.add(f);
                    Class<?> ft = f.getType();
                    // Only an int or long field named exactly "id" becomes the key, while xUtils
                    // also accepts an "_id" field or one marked @Id.
                    if (f.getName().equals("id") && (ft == int.class || ft == long.class || ft == Integer.class || ft == Long.class)) {
                        id = f;
                    }
                }
            }
        }

        Field idField() throws DbException {
            if (id == null) throw new DbException(name + " has no int/long id field");
            return id;
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private static ContentValues values(Table t, Object entity, String[] only) throws IllegalAccessException {
        Set<String> keep = null;
        if (only != null) {
            keep = new HashSet<String>();
            for (String s : only) keep.add(s);
        }
        ContentValues cv = new ContentValues();
        for (Field f : t.columns) {
            String k = f.getName();
            if (keep != null && !keep.contains(k)) continue;
            Object v = WhereBuilder.toColumnValue(f.get(entity));
            if (v == null) cv.putNull(k);
            else if (v instanceof Integer) cv.put(k, (Integer) v);
            else if (v instanceof Long) cv.put(k, (Long) v);
            else if (v instanceof Short) cv.put(k, (Short) v);
            else if (v instanceof Byte) cv.put(k, (Byte) v);
            else if (v instanceof Float) cv.put(k, (Float) v);
            else if (v instanceof Double) cv.put(k, (Double) v);
            else if (v instanceof byte[]) cv.put(k, (byte[]) v);
            else cv.put(k, v.toString());
        }
        return cv;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (t.isEnum()) return Enum.valueOf((Class) t, c.getString(i));
        if (t == byte[].class) return c.getBlob(i);
        return c.getString(i);
    }

    private static void setId(Table t, Object entity, long rowId) throws IllegalAccessException {
        Class<?> ft = t.id.getType();
        t.id.set(entity, ft == int.class || ft == Integer.class ? (Object) (int) rowId : (Object) rowId);
    }

    private static boolean isZero(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static DbException wrap(Exception e) {
        return e instanceof DbException ? (DbException) e : new DbException(e);
    }
}
