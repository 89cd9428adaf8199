/*
 * Writes debug lines to the Android log under the fixed tag "download".
 */
package com.ixleria.plugins.download;

import android.util.Log;

/**
 * 下载插件的日志工具
 */
public class Debug {
    public static final String TAG = "download";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
