/*
 * Static helpers for the device ID, screen size, network check, storage space, the storage
 * permission, the foreground activity, recursive deletion and random integers.
 */
package com.ixleria.english.donutabc.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixleria.english.donutabc.App;

import java.io.File;
import java.util.Random;

/**
 * 设备相关的工具方法
 */
public class AppUtils {
    private static final Random random = new Random();

    /** 设备唯一标识 */
    public static String getUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to Build.SERIAL when the secure setting returns null.
        return id != null ? id : Build.SERIAL;
    }

    public static float getDisPlayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDisPlayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean checkNetWork() {
        return NetWorkUtils.theNetIsOK(App.ctx);
    }

    /** Free bytes on the storage that holds the app folder (see PathUtils). */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(PathUtils.getRootPath());
        // Multiplies the block count by the block size in long arithmetic so large volumes do not
        // overflow. For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalExternalMemorySize() {
        StatFs stat = new StatFs(PathUtils.getRootPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** 是否有写存储卡的权限 */
    public static boolean requesetSDPermission() {
        // This only checks the current grant and never shows the permission request dialog.
        return ContextCompat.checkSelfPermission(App.ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 提示用户开启存储权限 */
    public static void showSDCardPermission(Context context) {
        Toast.makeText(context, "没有存储权限，请在系统设置中允许访问存储空间", Toast.LENGTH_LONG).show();
    }

    /** Whether the activity with this class name is the one in front (App tracks it). */
    public static boolean isForeground(Context context, String className) {
        // The answer depends only on the activity name that App records, compared by exact class
        // name string.
        return className.equals(App.getInstance().getResumedActivityName());
    }

    /** 删除目录及其内容 */
    public static void deleteDir(String path) {
        deleteDir(path, true);
    }

    /** Deletes what the folder holds, and the folder itself when deleteSelf is true. */
    public static void deleteDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        // listFiles returns null when the path is not a readable folder. In that case only the
        // deleteSelf step can run.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are always removed completely, whatever deleteSelf says.
                    deleteDir(file.getPath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** 随机数 min..max, both included */
    public static int randInt(int min, int max) {
        // The bound max - min + 1 includes both ends. For example, randInt(3, 5) is 3 plus
        // nextInt(3), which gives 3, 4 or 5. max must be at least min, or nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
