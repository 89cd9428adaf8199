// Part of the LeanCloud SDK stand-in: the local JSON object store behind AVObject/AVQuery/AVUser/AVFile.
// One file <dir>/<ClassName>.json per class (a JSON array of rows), see the README.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Objects live here as local JSON files under dir(), one file per class, where the LeanCloud SDK
 * keeps them on its server, so nothing saved through this store leaves the device.
 */
final class LocalStore {
    static final String TAG = "AVOSCloud";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static Context initContext;
    private static File loadedDir;
    private static final Map<String, Table> tables = new HashMap<String, Table>();
    private static AVUser currentUser;
    private static boolean currentUserLoaded;

    private static final class Table {
        final LinkedHashMap<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
        long mtime = -1, length = -1;
    }

    private LocalStore() {
    }

    static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        initContext = app != null ? app : ctx;
        Log.i(TAG, "local object store in " + dir());
    }

    /**
     * The data folder: system property avoscloud.dir, else <app files dir>/avoscloud. Reloads when it
     * changes. A folder that does not exist yet starts with the records the app ships in its
     * assets under avoscloud/, as the server's data.
     */
    static synchronized File dir() {
        File d;
        Context c = currentApplication();
        if (c == null) c = initContext;
        String prop = System.getProperty("avoscloud.dir");
        if (prop != null && prop.length() > 0) {
            d = new File(prop);
        } else {
            if (c == null) throw new IllegalStateException("AVOSCloud: no data folder; call AVOSCloud.initialize or set -Davoscloud.dir");
            d = new File(c.getFilesDir(), "avoscloud");
        }
        if (!d.exists() && c != null) seed(d, c);
        if (!d.equals(loadedDir)) {
            loadedDir = d;
            tables.clear();
            currentUser = null;
            currentUserLoaded = false;
        }
        return d;
    }

    private static void seed(File d, Context c) {
        try {
            for (String name : c.getAssets().list("avoscloud")) {
                InputStream in = c.getAssets().open("avoscloud/" + name);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) data.write(b, 0, n);
                in.close();
                writeBytes(null, data.toByteArray(), new File(d, name));
            }
        } catch (IOException e) {
            Log.w(TAG, "no seed records: " + e);
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Rows of a class by objectId; (re)read from its file when the file changed on disk. */
    static synchronized Map<String, JSONObject> table(String cls) throws AVException {
        if (cls == null) return new LinkedHashMap<String, JSONObject>();
        File f = new File(dir(), cls + ".json");
        Table t = tables.get(cls);
        if (t != null && t.mtime == f.lastModified() && t.length == f.length()) return t.rows;
        t = new Table();
        tables.put(cls, t);
        boolean fixed = false;
        if (f.isFile()) {
            try {
                JSONArray a = new JSONArray(new String(readBytes(f), UTF8));
                String now = iso(new Date());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject row = a.getJSONObject(i);
                    if (row.optString("objectId", "").length() == 0) {
                        row.put("objectId", newId());
                        fixed = true;
                    }
                    if (!row.has("createdAt")) { row.put("createdAt", now); fixed = true; }
                    if (!row.has("updatedAt")) { row.put("updatedAt", row.get("createdAt")); fixed = true; }
                    t.rows.put(row.getString("objectId"), row);
                }
            } catch (JSONException | IOException e) {
                throw error("cannot read " + f + ": " + e.getMessage(), e);
            }
        }
        t.mtime = f.lastModified();
        t.length = f.length();
        if (fixed) write(cls); // rows written by hand get their ids and dates kept
        return t.rows;
    }

    static synchronized void write(String cls) throws AVException {
        File d = dir();
        Table t = tables.get(cls);
        JSONArray a = new JSONArray();
        for (JSONObject row : t.rows.values()) a.put(row);
        File f = new File(d, cls + ".json");
        try {
            writeBytes(new File(d, cls + ".json.tmp"), a.toString(2).getBytes(UTF8), f);
        } catch (JSONException | IOException e) {
            throw error("cannot write " + f + ": " + e.getMessage(), e);
        }
        t.mtime = f.lastModified();
        t.length = f.length();
    }

    static byte[] readBytes(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            byte[] b = new byte[(int) f.length()];
            int n = 0, r;
            while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) n += r;
            return b;
        } finally {
            in.close();
        }
    }

    /** Writes via tmp then renames onto target (tmp == null: write target directly). */
    static void writeBytes(File tmp, byte[] data, File target) throws IOException {
        target.getParentFile().mkdirs();
        File out = tmp != null ? tmp : target;
        OutputStream os = new FileOutputStream(out);
        try {
            os.write(data);
        } finally {
            os.close();
        }
        if (tmp != null && !tmp.renameTo(target)) {
            target.delete();
            if (!tmp.renameTo(target)) throw new IOException("rename failed: " + target);
        }
    }

    // ---- objects <-> rows ----

    static synchronized void save(AVObject o) throws AVException {
        if (o.className == null) throw error("object has no class name", null);
        boolean isNew = o.objectId == null;
        JSONObject row;
        try {
            if (isNew) {
                // LeanCloud assigns the objectId on its server at the first save; here the id is
                // made locally by newId().
                o.objectId = newId(); // set first, so pointer cycles during the cascade stay finite
                row = new JSONObject();
                row.put("objectId", o.objectId);
                // createdAt here, and updatedAt below, come from this device's clock, where the
                // SDK takes both from the server's reply.
                row.put("createdAt", iso(new Date()));
            } else {
                JSONObject stored = table(o.className).get(o.objectId);
                if (stored == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found: " + o.className + "/" + o.objectId);
                row = new JSONObject(stored.toString());
            }
            for (String k : o.dirty) {
                Object v = o.fields.get(k);
                if (v == null) row.remove(k);
                else row.put(k, encode(v, 0, true));
            }
            // Each increment is added to the value in the local row, where LeanCloud sends an
            // increment operation for the server to apply.
            for (Map.Entry<String, Number> inc : o.increments.entrySet()) {
                Object base = row.opt(inc.getKey());
                Number sum = add(base instanceof Number ? (Number) base : 0, inc.getValue());
                row.put(inc.getKey(), sum);
                o.fields.put(inc.getKey(), sum);
            }
            for (Map.Entry<String, AVRelation<?>> e : o.relations.entrySet()) {
                AVRelation<?> rel = e.getValue();
                if (rel.added.isEmpty() && rel.removed.isEmpty()) continue;
                JSONObject old = row.optJSONObject(e.getKey());
                List<String> ids = new ArrayList<String>(relationIds(old));
                for (AVObject r : rel.removed) ids.remove(r.objectId);
                for (AVObject r : rel.added) {
                    if (r.objectId == null) r.save();
                    if (!ids.contains(r.objectId)) ids.add(r.objectId);
                }
                JSONObject json = new JSONObject();
                json.put("__type", "Relation");
                json.put("className", rel.targetClass());
                json.put("objects", new JSONArray(ids));
                row.put(e.getKey(), json);
            }
            o.beforeWrite(row);
            row.put("updatedAt", iso(new Date()));
        } catch (JSONException e) {
            if (isNew) o.objectId = null;
            throw error(e.getMessage(), e);
        } catch (AVException e) {
            if (isNew) o.objectId = null;
            throw e;
        }
        table(o.className).put(o.objectId, row);
        write(o.className);
        o.createdAt = parseDate(row.opt("createdAt"));
        o.updatedAt = parseDate(row.opt("updatedAt"));
        o.dirty.clear();
        o.increments.clear();
        for (Map.Entry<String, AVRelation<?>> e : o.relations.entrySet()) {
            e.getValue().added.clear();
            e.getValue().removed.clear();
            o.fields.put(e.getKey(), row.opt(e.getKey()));
        }
        o.dataAvailable = true;
    }

    static Number add(Number a, Number b) {
        boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
        if (!whole) return a.doubleValue() + b.doubleValue();
        long s = a.longValue() + b.longValue();
        return s == (int) s ? (Number) (int) s : (Number) s;
    }

    static List<String> relationIds(JSONObject rel) {
        List<String> ids = new ArrayList<String>();
        JSONArray a = rel == null ? null : rel.optJSONArray("objects");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optString(i));
        return ids;
    }

    static synchronized JSONObject row(String cls, String id) throws AVException {
        return id == null ? null : table(cls).get(id);
    }

    /** A row as JSON: for the parcel (deep: fetched pointed-to objects embedded) or for the store. */
    static JSONObject toRow(AVObject o, int depth) throws AVException {
        try {
            JSONObject row = new JSONObject();
            for (Map.Entry<String, Object> e : o.fields.entrySet()) {
                if (e.getValue() != null) row.put(e.getKey(), encode(e.getValue(), depth, false));
            }
            if (o.objectId != null) row.put("objectId", o.objectId);
            if (o.createdAt != null) row.put("createdAt", iso(o.createdAt));
            if (o.updatedAt != null) row.put("updatedAt", iso(o.updatedAt));
            return row;
        } catch (JSONException e) {
            throw error(e.getMessage(), e);
        }
    }

    static AVObject newInstance(String cls, Class<?> hint) {
        Class<?> c = hint != null && hint != AVObject.class ? hint : AVObject.subclassFor(cls);
        try {
            AVObject o = (AVObject) c.getDeclaredConstructor().newInstance();
            o.className = cls;
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c + " (needs a public no-arg constructor)", e);
        }
    }

    /** Builds an object from a row; include keys resolve pointers ("a.b" goes one level deeper). */
    static AVObject build(String cls, Class<?> hint, JSONObject row, Collection<String> includes, Collection<String> select) throws AVException {
        AVObject o = newInstance(cls, hint);
        fill(o, row, includes, select);
        return o;
    }

    static void fill(AVObject o, JSONObject row, Collection<String> includes, Collection<String> select) throws AVException {
        o.objectId = row.optString("objectId", null);
        o.createdAt = parseDate(row.opt("createdAt"));
        o.updatedAt = parseDate(row.opt("updatedAt"));
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        o.dirty.clear();
        o.increments.clear();
        o.dataAvailable = true;
        Iterator<String> it = row.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt") || k.equals("__type")
                    || k.equals("className") || k.startsWith("_")) continue;
            if (select != null && !select.contains(k)) continue;
            List<String> sub = new ArrayList<String>();
            boolean inc = false;
            for (String i : includes) {
                if (i.equals(k)) inc = true;
                else if (i.startsWith(k + ".")) { inc = true; sub.add(i.substring(k.length() + 1)); }
            }
            fields.put(k, decode(row.opt(k), inc, sub));
        }
        o.fields = fields; // whole, so a fetch on another thread never shows a reader the record half filled
    }

    static Object encode(Object v, int depth, boolean saving) throws AVException, JSONException {
        if (v == null) return JSONObject.NULL;
        if (v instanceof String || v instanceof Boolean || v instanceof Number
                || v instanceof JSONObject || v instanceof JSONArray) return v;
        if (v instanceof Date) return typed("Date", "iso", iso((Date) v));
        if (v instanceof AVFile) {
            AVFile f = (AVFile) v;
            if (saving && f.getObjectId() == null) f.save();
            return f.toJson();
        }
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (saving && o.objectId == null) o.save();
            if (depth > 0 && o.dataAvailable) {
                JSONObject j = toRow(o, depth - 1);
                j.put("__type", "Object");
                j.put("className", o.className);
                return j;
            }
            JSONObject j = typed("Pointer", "className", o.className);
            j.put("objectId", o.objectId);
            return j;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            JSONArray a = new JSONArray();
            for (Object e : v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v)) {
                a.put(encode(e, depth, saving));
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.put(String.valueOf(e.getKey()), encode(e.getValue(), depth, saving));
            return j;
        }
        return String.valueOf(v);
    }

    private static JSONObject typed(String type, String k, Object v) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("__type", type);
        j.put(k, v);
        return j;
    }

    static Object decode(Object j, boolean resolve, Collection<String> sub) throws AVException {
        if (j == null || j == JSONObject.NULL) return null;
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) list.add(decode(a.opt(i), resolve, sub));
            return list;
        }
        if (!(j instanceof JSONObject)) return j;
        JSONObject o = (JSONObject) j;
        String type = o.optString("__type");
        if (type.equals("Date")) return parseDate(o.optString("iso"));
        if (type.equals("File")) return AVFile.fromJson(o);
        if (type.equals("Relation")) return o;
        if (type.equals("Object")) return build(o.optString("className"), null, o, sub, null);
        if (type.equals("Pointer")) {
            String cls = o.optString("className"), id = o.optString("objectId", null);
            JSONObject row = resolve ? row(cls, id) : null;
            if (row != null) return build(cls, null, row, sub, null);
            AVObject shell = newInstance(cls, null);
            shell.objectId = id;
            shell.dataAvailable = false;
            return shell;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> it = o.keys();
        while (it.hasNext()) {
            String k = it.next();
            map.put(k, decode(o.opt(k), false, Collections.<String>emptyList()));
        }
        return map;
    }

    // ---- values in queries ----

    /** Comparable form of a stored JSON value: dates as ISO text, pointers/files as their id. */
    static Object norm(Object v) {
        // Query conditions are matched and ordered here against the stored rows, where the SDK
        // leaves that work to the server; norm, same and compare decide equality and order for it.
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if ("Date".equals(o.optString("__type"))) return o.optString("iso");
            if (o.has("objectId")) return o.optString("objectId");
        }
        return v;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof JSONArray) { // an array field matches when one element does
            JSONArray arr = (JSONArray) a;
            for (int i = 0; i < arr.length(); i++) if (same(arr.opt(i), b)) return true;
            return false;
        }
        a = norm(a);
        b = norm(b);
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }

    /** Order of two stored values; missing/null first. */
    static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return a.toString().compareTo(b.toString());
    }

    // ---- current user (currentUser.json holds its objectId) ----

    static synchronized AVUser currentUser() {
        try {
            dir();
            if (!currentUserLoaded) {
                currentUserLoaded = true;
                currentUser = null;
                File f = new File(loadedDir, "currentUser.json");
                if (f.isFile()) {
                    String id = new JSONObject(new String(readBytes(f), UTF8)).optString("objectId", null);
                    JSONObject row = row("_User", id);
                    if (row != null) currentUser = (AVUser) build("_User", AVUser.class, row, Collections.<String>emptyList(), null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load the current user", e);
        }
        return currentUser;
    }

    static synchronized void setCurrentUser(AVUser user) {
        File f = new File(dir(), "currentUser.json");
        currentUser = user;
        currentUserLoaded = true;
        try {
            if (user == null) f.delete();
            else writeBytes(null, new JSONObject().put("objectId", user.objectId).toString().getBytes(UTF8), f);
        } catch (Exception e) {
            Log.e(TAG, "cannot store the current user", e);
        }
    }

    // ---- small helpers ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String newId() {
        // The id is 24 of the 32 hex digits of a random UUID, not an id issued by a server.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static AVException error(String msg, Throwable cause) {
        AVException e = new AVException(AVException.OTHER_CAUSE, msg);
        if (cause != null) e.initCause(cause);
        return e;
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parseDate(Object v) {
        if (!(v instanceof String)) return null;
        for (String p : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse((String) v);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
