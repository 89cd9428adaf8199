// Stand-in for xUtils 2.x BitmapUtils: shows an image from a URL (http/https), an asset ("assets/x.png")
// or a file path ("file://" optional) in a view. Decoding (downsampled to the max size, default the
// screen) runs on background threads, the result is set on the main thread. Caches: an in-memory LruCache
// shared by all instances, and downloaded URLs kept as files in <cacheDir>/xBitmapCache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-bitmap");
            t.setDaemon(true);
            return t;
        }
    });
    /** The uri each view should show last, so a late result for an older uri is dropped. */
    private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        config.setMaxSize(dm.widthPixels, dm.heightPixels);
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        config.setLoadingImageRes(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        config.setLoadFailedImageRes(resId);
        return this;
    }

    public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
        config.setAutoRotation(autoRotation);
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
        config.setMaxSize(width, height);
        return this;
    }

    public void clearDiskCache() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * This stub has only two display overloads, and each call uses a copy of the instance
     * defaults; the library also has overloads that take a BitmapDisplayConfig for a single call.
     */
    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
        final BitmapDisplayConfig cfg = config.copy();
        if (uri == null || uri.length() == 0) {
            PENDING.remove(container);
            cb.onLoadFailed(container, uri, cfg.getLoadFailedImageRes() == 0 ? null : drawable(cfg.getLoadFailedImageRes()));
            return;
        }
        final String key = uri + "#" + cfg.getMaxWidth() + "x" + cfg.getMaxHeight();
        Bitmap cached = memoryCacheEnabled ? MEMORY.get(key) : null;
        PENDING.put(container, uri);
        if (cached != null) {
            cb.onLoadCompleted(container, uri, cached, cfg, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (cfg.getLoadingImageRes() != 0 && container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable(cfg.getLoadingImageRes()));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            public void run() {
                final BitmapLoadFrom[] from = {BitmapLoadFrom.URI};
                Bitmap b = null;
                try {
                    b = load(uri, cfg, from);
                } catch (Exception e) {
                    b = null;
                }
                final Bitmap bitmap = b;
                main.post(new Runnable() {
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) return;  // the view was given another uri
                        PENDING.remove(container);
                        if (bitmap != null) {
                            if (memoryCacheEnabled) MEMORY.put(key, bitmap);
                            cb.onLoadCompleted(container, uri, bitmap, cfg, from[0]);
                        } else {
                            int res = cfg.getLoadFailedImageRes();
                            cb.onLoadFailed(container, uri, res == 0 ? null : drawable(res));
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri, BitmapDisplayConfig cfg, BitmapLoadFrom[] from) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Files cached here are removed only by clearDiskCache, or right after decoding when
            // the disk cache is off; the library's disk cache is LRU with a size limit and evicts
            // old files.
            File file = new File(cacheDir(), md5(uri));
            if (diskCacheEnabled && file.isFile()) {
                from[0] = BitmapLoadFrom.DISK_CACHE;
            } else {
                fetch(uri, file);
            }
            try {
                return decodeFile(file.getPath(), cfg);
            } finally {
                if (!diskCacheEnabled) file.delete();
            }
        }
        if (uri.startsWith("assets/")) {
            String name = uri.substring("assets/".length());
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(name);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
            o.inSampleSize = sampleSize(o, cfg);
            o.inJustDecodeBounds = false;
            in = context.getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
        }
        return decodeFile(uri.startsWith("file://") ? uri.substring("file://".length()) : uri, cfg);
    }

    private static Bitmap decodeFile(String path, BitmapDisplayConfig cfg) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0) return null;
        o.inSampleSize = sampleSize(o, cfg);
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null || !cfg.isAutoRotation()) return b;
        int degrees;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: return b;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /** Largest power of two that keeps the decoded image at least as big as the max size. */
    private static int sampleSize(BitmapFactory.Options o, BitmapDisplayConfig cfg) {
        int size = 1;
        int w = Math.max(cfg.getMaxWidth(), 1), h = Math.max(cfg.getMaxHeight(), 1);
        while (o.outWidth / (size * 2) >= w && o.outHeight / (size * 2) >= h) size *= 2;
        return size;
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            out.close();
            in.close();
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheDir() {
        File dir = new File(context.getCacheDir(), "xBitmapCache");
        dir.mkdirs();
        return dir;
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    /** Used when display is called without a callback: sets the bitmap, or the failure drawable. */
    private static final class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        /**
         * This stub sets the bitmap without any animation, whereas the library's default callback
         * also plays the config's animation when one is set.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            if (container instanceof ImageView) ((ImageView) container).setImageBitmap(bitmap);
            else container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
            if (failedDrawable == null) return;
            if (container instanceof ImageView) ((ImageView) container).setImageDrawable(failedDrawable);
            else container.setBackgroundDrawable(failedDrawable);
        }
    }
}
