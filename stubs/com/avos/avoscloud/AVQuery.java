// Stand-in for the LeanCloud SDK's AVQuery: filters, sorts, pages and counts the rows of the local
// JSON object store; *InBackground forms run the query, then post the callback to the main looper. See the README.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    /** Accepted and ignored: the store is local, so there is no network cache. */
    public enum CachePolicy { CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, NETWORK_ONLY }

    private final String className;
    private final Class<T> clazz;
    private final List<Object[]> conditions = new ArrayList<Object[]>(); // {key, op, encoded value}
    private List<AVQuery<T>> andQueries, orQueries;
    private final List<String> order = new ArrayList<String>();          // "+key" / "-key"
    private final Set<String> includes = new LinkedHashSet<String>();
    private Set<String> selectedKeys;
    /**
     * An unset limit (-1) returns every matching row, unlike the LeanCloud service, which applies
     * a default limit of 100 when none is given.
     */
    private int limit = -1, skip;
    private AVObject relationOwner;
    private String relationKey;

    public AVQuery(String className) {
        this(className, null);
    }

    AVQuery(String className, Class<T> clazz) {
        this.className = className;
        this.clazz = clazz;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> c) {
        return new AVQuery<T>(AVObject.classNameOf(c), c);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className);
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> q = combined(queries);
        q.andQueries = queries;
        return q;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = combined(queries);
        q.orQueries = queries;
        return q;
    }

    private static <T extends AVObject> AVQuery<T> combined(List<AVQuery<T>> queries) {
        for (AVQuery<T> q : queries) {
            if (q != null) return new AVQuery<T>(q.className, q.clazz);
        }
        throw new IllegalArgumentException("no queries to combine");
    }

    void relatedTo(AVObject owner, String key) {
        relationOwner = owner;
        relationKey = key;
    }

    private AVQuery<T> where(String key, String op, Object value) {
        try {
            conditions.add(new Object[] {key, op, LocalStore.encode(value, 0, false)});
        } catch (Exception e) {
            throw new IllegalArgumentException("bad query value for " + key, e);
        }
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, "eq", value);
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return where(key, "ne", value);
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return where(key, "gt", value);
    }

    public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        return where(key, "lte", value);
    }

    public AVQuery<T> whereContains(String key, String substring) {
        return where(key, "contains", substring);
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        return where(key, "in", new ArrayList<Object>(values));
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> selectKeys(Collection<String> keys) {
        selectedKeys = new LinkedHashSet<String>(keys);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        order.clear();
        order.add("+" + key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order.clear();
        order.add("-" + key);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        order.add("-" + key);
        return this;
    }

    public AVQuery<T> limit(int n) {
        limit = n;
        return this;
    }

    public AVQuery<T> setLimit(int n) {
        return limit(n);
    }

    public AVQuery<T> skip(int n) {
        skip = n;
        return this;
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    public AVQuery<T> setMaxCacheAge(long millis) {
        return this;
    }

    // ---- evaluation ----

    private boolean matches(JSONObject row) {
        for (Object[] c : conditions) {
            Object v = row.opt((String) c[0]);
            String op = (String) c[1];
            boolean ok;
            if (op.equals("eq")) ok = LocalStore.same(v, c[2]);
            else if (op.equals("ne")) ok = !LocalStore.same(v, c[2]);
            else if (op.equals("gt")) ok = LocalStore.norm(v) != null && LocalStore.compare(v, c[2]) > 0;
            else if (op.equals("lte")) ok = LocalStore.norm(v) != null && LocalStore.compare(v, c[2]) <= 0;
            else if (op.equals("contains")) ok = v instanceof String && ((String) v).contains((String) c[2]);
            else { // "in"
                ok = false;
                org.json.JSONArray values = (org.json.JSONArray) c[2];
                for (int i = 0; i < values.length() && !ok; i++) ok = LocalStore.same(v, values.opt(i));
            }
            if (!ok) return false;
        }
        if (andQueries != null) {
            for (AVQuery<T> q : andQueries) if (q != null && !q.matches(row)) return false;
        }
        if (orQueries != null) {
            for (AVQuery<T> q : orQueries) if (q != null && q.matches(row)) return true;
            return false;
        }
        return true;
    }

    /** Matching rows, sorted; paged when asked. */
    private List<JSONObject> rows(boolean paged) throws AVException {
        synchronized (LocalStore.class) {
            List<String> related = null;
            if (relationOwner != null) {
                JSONObject owner = LocalStore.row(relationOwner.getClassName(), relationOwner.getObjectId());
                related = LocalStore.relationIds(owner == null ? null : owner.optJSONObject(relationKey));
            }
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject row : LocalStore.table(className).values()) {
                if ((related == null || related.contains(row.optString("objectId"))) && matches(row)) hits.add(row);
            }
            if (!order.isEmpty()) {
                Collections.sort(hits, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        for (String o : order) {
                            String k = o.substring(1);
                            int c = LocalStore.compare(a.opt(k), b.opt(k));
                            if (c != 0) return o.charAt(0) == '-' ? -c : c;
                        }
                        return 0;
                    }
                });
            }
            if (!paged) return hits;
            int from = Math.min(skip, hits.size());
            int to = limit < 0 ? hits.size() : Math.min(hits.size(), from + limit);
            return new ArrayList<JSONObject>(hits.subList(from, to));
        }
    }

    @SuppressWarnings("unchecked")
    private T build(JSONObject row) throws AVException {
        return (T) LocalStore.build(className, clazz, row, includes, selectedKeys);
    }

    public List<T> find() throws AVException {
        synchronized (LocalStore.class) {
            List<T> result = new ArrayList<T>();
            for (JSONObject row : rows(true)) result.add(build(row));
            return result;
        }
    }

    /** First match, or null when there is none. */
    public T getFirst() throws AVException {
        synchronized (LocalStore.class) {
            int oldLimit = limit;
            limit = 1;
            try {
                List<JSONObject> rows = rows(true);
                return rows.isEmpty() ? null : build(rows.get(0));
            } finally {
                limit = oldLimit;
            }
        }
    }

    public T get(String objectId) throws AVException {
        synchronized (LocalStore.class) {
            JSONObject row = LocalStore.row(className, objectId);
            if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found: " + className + "/" + objectId);
            return build(row);
        }
    }

    public int count() throws AVException {
        return rows(false).size();
    }

    /**
     * Unlike the real SDK, which queries on a background thread and returns immediately, find()
     * runs here on the calling thread and only the callback is posted; getFirstInBackground,
     * getInBackground and countInBackground work the same way.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> r = null;
        AVException error = null;
        try {
            r = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> result = r;
        final AVException e = error;
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(result, e);
            }
        });
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        deliver(callback, null, true);
    }

    public void getInBackground(String objectId, final GetCallback<T> callback) {
        deliver(callback, objectId, false);
    }

    private void deliver(final GetCallback<T> callback, String objectId, boolean first) {
        T r = null;
        AVException error = null;
        try {
            r = first ? getFirst() : get(objectId);
        } catch (AVException e) {
            error = e;
        }
        final T result = r;
        final AVException e = error;
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(result, e);
            }
        });
    }

    public void countInBackground(final CountCallback callback) {
        int n = 0;
        AVException error = null;
        try {
            n = count();
        } catch (AVException e) {
            error = e;
        }
        final int result = n;
        final AVException e = error;
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(result, e);
            }
        });
    }
}
