// Stand-in for the LeanCloud SDK's AVFile: a file kept under <data dir>/files/ (url file://...) or an
// outside URL, listed as a row of class _File in the local object store. See the README.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AVFile {
    private String objectId;
    private String name;
    private String url;
    private File localFile;
    private final Map<String, Object> metaData = new HashMap<String, Object>();

    private AVFile() {
    }

    /** A file that stays at an outside URL. */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) this.metaData.putAll(metaData);
    }

    public static AVFile withAbsoluteLocalPath(String name, String path) throws FileNotFoundException {
        File f = new File(path);
        if (!f.isFile()) throw new FileNotFoundException(path);
        AVFile file = new AVFile();
        file.name = name;
        file.localFile = f;
        return file;
    }

    /** Wraps a row of class _File (as returned by a query on "_File"); null for null. */
    public static AVFile withAVObject(AVObject o) {
        if (o == null) return null;
        AVFile f = new AVFile();
        f.objectId = o.getObjectId();
        f.name = o.getString("name");
        f.url = o.getString("url");
        Object meta = o.get("metaData");
        if (meta instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) meta).entrySet()) f.metaData.put(String.valueOf(e.getKey()), e.getValue());
        }
        return f;
    }

    public String getObjectId() {
        return objectId;
    }

    /** file://... for a saved local file, else the URL given; null before a local file is saved. */
    public String getUrl() {
        return url;
    }

    /** No thumbnail service here: the URL of the file itself. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return getUrl();
    }

    /** Size in bytes (0 when unknown, e.g. an outside URL without a "size" in metaData). */
    public int getSize() {
        Object size = metaData.get("size");
        if (size instanceof Number) return ((Number) size).intValue();
        if (localFile != null) return (int) localFile.length();
        if (url != null && url.startsWith("file://")) return (int) new File(url.substring(7)).length();
        return 0;
    }

    /** Copies the local file into <data dir>/files/ and lists the file in _File; an outside URL is kept as it is. */
    public void save() throws AVException {
        synchronized (LocalStore.class) {
            if (objectId != null) return;
            String id = LocalStore.newId();
            try {
                if (localFile != null) {
                    byte[] bytes = LocalStore.readBytes(localFile);
                    String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
                    File target = new File(new File(LocalStore.dir(), "files"), id + "-" + safe);
                    LocalStore.writeBytes(null, bytes, target);
                    url = "file://" + target.getAbsolutePath();
                    metaData.put("size", bytes.length);
                }
                JSONObject row = toJson();
                row.remove("__type");
                row.put("objectId", id);
                String now = LocalStore.iso(new Date());
                row.put("createdAt", now);
                row.put("updatedAt", now);
                LocalStore.table("_File").put(id, row);
                LocalStore.write("_File");
                objectId = id;
                localFile = null;
            } catch (IOException | JSONException e) {
                throw LocalStore.error("cannot save file " + name + ": " + e.getMessage(), e);
            }
        }
    }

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
    }

    /** {"__type":"File","objectId":..,"name":..,"url":..,"metaData":{..}} as stored in a field. */
    JSONObject toJson() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("__type", "File");
        if (objectId != null) j.put("objectId", objectId);
        if (name != null) j.put("name", name);
        if (url != null) j.put("url", url);
        j.put("metaData", new JSONObject(metaData));
        return j;
    }

    /** A file field; when it names only an objectId, name/url/metaData come from its _File row. */
    static AVFile fromJson(JSONObject j) throws AVException {
        AVFile f = new AVFile();
        f.objectId = j.optString("objectId", j.optString("id", null));
        JSONObject src = j;
        if (!j.has("url") && f.objectId != null) {
            JSONObject row = LocalStore.row("_File", f.objectId);
            if (row != null) src = row;
        }
        f.name = src.optString("name", null);
        f.url = src.optString("url", null);
        JSONObject meta = src.optJSONObject("metaData");
        if (meta != null) {
            Iterator<String> it = meta.keys();
            while (it.hasNext()) {
                String k = it.next();
                f.metaData.put(k, meta.opt(k));
            }
        }
        return f;
    }
}
