package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片处理: thumbnails, round and rounded-corner bitmaps, asset images, an in-memory cache by URL
 * and saving to files.
 */
public class PhotoUtils {
    /** Bitmaps by URL, up to 1/8 of the heap. */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static void cachePhoto(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    /** The cached bitmap of this URL, or null. */
    public static Bitmap getcachePhoto(String url) {
        return cache.get(url);
    }

    /** Decodes the file scaled down to about width x height, then crops it to exactly that size. */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = Math.min(options.outWidth / width, options.outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sample, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 读取assets中的图片; null when there is no such asset. */
    public static Bitmap LoadingBitmapfromAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Debug.e("LoadingBitmapfromAsset", path + ": " + e);
            return null;
        }
    }

    /** 圆形图片: the centred square of the bitmap cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * 圆角图片加边框: corners rounded by 1/8 of the shorter side, with a border of lineWidth px in
     * color drawn inside the edge (none when lineWidth is 0).
     */
    public static Bitmap toRoundCornerwithLine(Bitmap bitmap, int color, int lineWidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float radius = Math.min(w, h) / 8f;
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (lineWidth > 0) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(lineWidth);
            line.setColor(color);
            rect.inset(lineWidth / 2f, lineWidth / 2f);
            canvas.drawRoundRect(rect, radius, radius, line);
        }
        return output;
    }

    /**
     * Saves the bitmap as PNG to dir/fileName; an existing file is kept unless replace is true.
     * No bitmap (e.g. a cover not loaded yet) saves nothing.
     */
    public static void saveBitmap(String dir, String fileName, Bitmap bitmap, boolean replace) {
        File file = new File(dir, fileName);
        if (bitmap == null || file.exists() && !replace) {
            return;
        }
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Debug.e("saveBitmap", file + ": " + e);
        }
    }

    /** 下载图片保存到照片目录 (PathUtils.getPhotoPath() + fileName), in the background. */
    public static void saveURLImage(final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(PathUtils.getPhotoPath(), fileName);
                File part = new File(file.getPath() + ".part");
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        FileOutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    part.renameTo(file);
                } catch (IOException e) {
                    part.delete();
                    Debug.e("saveURLImage", url + ": " + e);
                }
            }
        }).start();
    }
}
