// Stand-in for the LeanCloud SDK's AVObject: a row of a class in the local JSON object store, see the README.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<String, Class<? extends AVObject>>();

    static {
        SUBCLASSES.put("_User", AVUser.class);
        SUBCLASSES.put("_Installation", AVInstallation.class);
    }

    String className;
    String objectId;
    Date createdAt, updatedAt;
    boolean dataAvailable;
    /** Field values as Java objects: String, Number, Boolean, Date, AVObject, AVFile, List, Map, relation JSON. */
    volatile Map<String, Object> fields = new LinkedHashMap<String, Object>();
    final Set<String> dirty = new LinkedHashSet<String>();
    final Map<String, Number> increments = new HashMap<String, Number>();
    final Map<String, AVRelation<?>> relations = new HashMap<String, AVRelation<?>>();

    public AVObject() {
        className = classNameOf(getClass());
        dataAvailable = true;
    }

    public AVObject(String className) {
        this.className = className;
        dataAvailable = true;
    }

    static String classNameOf(Class<?> c) {
        AVClassName a = c.getAnnotation(AVClassName.class);
        if (a != null) return a.value();
        if (AVUser.class.isAssignableFrom(c)) return "_User";
        if (AVInstallation.class.isAssignableFrom(c)) return "_Installation";
        return c == AVObject.class ? null : c.getSimpleName();
    }

    /** Queries and pointers of the subclass's @AVClassName class then yield instances of it. */
    public static <T extends AVObject> void registerSubclass(Class<T> c) {
        synchronized (SUBCLASSES) {
            SUBCLASSES.put(classNameOf(c), c);
        }
    }

    static Class<? extends AVObject> subclassFor(String cls) {
        synchronized (SUBCLASSES) {
            Class<? extends AVObject> c = SUBCLASSES.get(cls);
            return c != null ? c : AVObject.class;
        }
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Object get(String key) {
        if ("objectId".equals(key)) return objectId;
        if ("createdAt".equals(key)) return createdAt;
        if ("updatedAt".equals(key)) return updatedAt;
        return fields.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : v instanceof Number || v instanceof Boolean ? String.valueOf(v) : null;
    }

    public Number getNumber(String key) {
        Object v = get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return v instanceof String && ("true".equalsIgnoreCase((String) v) || "1".equals(v));
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object v = get(key);
        return v instanceof AVObject ? (T) v : null;
    }

    /** The pointer as an instance of the given class (fields kept when the pointer was included). */
    public <T extends AVObject> T getAVObject(String key, Class<T> c) {
        Object v = get(key);
        if (!(v instanceof AVObject)) return null;
        if (c.isInstance(v)) return c.cast(v);
        AVObject src = (AVObject) v;
        AVObject o = LocalStore.newInstance(src.className, c);
        o.objectId = src.objectId;
        o.createdAt = src.createdAt;
        o.updatedAt = src.updatedAt;
        o.dataAvailable = src.dataAvailable;
        o.fields.putAll(src.fields);
        return c.cast(o);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key) {
        return (T) getAVObject(key, AVUser.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        AVRelation<?> r = relations.get(key);
        if (r == null) {
            Object raw = fields.get(key);
            String target = raw instanceof JSONObject ? ((JSONObject) raw).optString("className", null) : null;
            r = new AVRelation<T>(this, key, target);
            relations.put(key, r);
        }
        return (AVRelation<T>) r;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    /** Adds to a number field; on save the amount is added to the stored value. */
    public void increment(String key, Number amount) {
        Number old = getNumber(key);
        fields.put(key, LocalStore.add(old == null ? 0 : old, amount));
        if (dirty.contains(key)) return; // put earlier: the new value is saved as it is
        Number pending = increments.get(key);
        increments.put(key, pending == null ? amount : LocalStore.add(pending, amount));
    }

    public void increment(String key) {
        increment(key, 1);
    }

    /** Hook for AVUser (password hash) before the row is written. */
    void beforeWrite(JSONObject row) throws JSONException {
    }

    public void save() throws AVException {
        LocalStore.save(this);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Unlike the real SDK, which saves on a background thread and returns at once, this saves
     * synchronously on the calling thread and posts only the callback; with no callback, a failure
     * is only logged.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException e = error;
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(e);
            }
        });
        else if (e != null) android.util.Log.w(LocalStore.TAG, "save failed", e);
    }

    /** Reloads the fields from the store. */
    public AVObject fetch() throws AVException {
        if (objectId == null) throw new AVException(AVException.MISSING_OBJECT_ID, "Missing objectId.");
        JSONObject row = LocalStore.row(className, objectId);
        if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
        LocalStore.fill(this, row, Collections.<String>emptyList(), null);
        return this;
    }

    // ---- Parcelable: the class, the row (included pointers embedded) and the unsaved keys ----

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        out.writeString(className);
        try {
            out.writeString(LocalStore.toRow(this, 2).toString());
        } catch (AVException e) {
            throw new IllegalStateException(e);
        }
        out.writeStringList(new ArrayList<String>(dirty));
        out.writeInt(dataAvailable ? 1 : 0);
    }

    public static final Parcelable.Creator<AVObject> CREATOR = new Parcelable.ClassLoaderCreator<AVObject>() {
        public AVObject createFromParcel(Parcel in) {
            return createFromParcel(in, AVObject.class.getClassLoader());
        }

        public AVObject createFromParcel(Parcel in, ClassLoader loader) {
            try {
                Class<?> c = Class.forName(in.readString(), true, loader != null ? loader : AVObject.class.getClassLoader());
                String cls = in.readString();
                AVObject o = LocalStore.build(cls, c, new JSONObject(in.readString()), Collections.<String>emptyList(), null);
                List<String> dirty = new ArrayList<String>();
                in.readStringList(dirty);
                o.dirty.addAll(dirty);
                o.dataAvailable = in.readInt() != 0;
                return o;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read AVObject from parcel", e);
            }
        }

        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
