// Stand-in for the LeanCloud SDK's AVRelation: a many-to-many link kept on the owner row as
// {"__type":"Relation","className":..,"objects":[ids]} in the local object store, see the README.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVRelation<T extends AVObject> {
    private final AVObject parent;
    private final String key;
    private String targetClass;
    /** Changes written when the owner is saved. */
    final List<AVObject> added = new ArrayList<AVObject>();
    final List<AVObject> removed = new ArrayList<AVObject>();

    AVRelation(AVObject parent, String key, String targetClass) {
        this.parent = parent;
        this.key = key;
        this.targetClass = targetClass;
    }

    public void add(T object) {
        removed.remove(object);
        if (!added.contains(object)) added.add(object);
        if (targetClass == null) targetClass = object.getClassName();
    }

    public void remove(T object) {
        added.remove(object);
        if (!removed.contains(object)) removed.add(object);
        if (targetClass == null) targetClass = object.getClassName();
    }

    /** Class of the related objects: known from the owner's field, its stored row, or an added object. */
    String targetClass() {
        if (targetClass == null && parent.getObjectId() != null) {
            try {
                JSONObject row = LocalStore.row(parent.getClassName(), parent.getObjectId());
                JSONObject rel = row == null ? null : row.optJSONObject(key);
                if (rel != null) targetClass = rel.optString("className", null);
            } catch (AVException e) {
                android.util.Log.w(LocalStore.TAG, "cannot read relation " + key, e);
            }
        }
        return targetClass;
    }

    /** Query over the objects related as stored (saved changes only), like the server's $relatedTo. */
    public AVQuery<T> getQuery() {
        String cls = targetClass();
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) AVObject.subclassFor(cls);
        AVQuery<T> q = new AVQuery<T>(cls, c);
        q.relatedTo(parent, key);
        return q;
    }
}
