/*
 * Wraps android.util.Log with a fixed default tag and a build-time switch for the non-error
 * levels, plus a helper that prefixes the caller's location.
 */
package com.ixleria.english.donutabc.util;

import android.util.Log;

import com.ixleria.english.donutabc.pad.BuildConfig;

/**
 * 日志工具。Errors are always logged; the other levels only when BuildConfig.LOG_DEBUG is on.
 */
public class Debug {
    public static final String TAG = "donutabc";
    /**
     * This flag is read once from BuildConfig. When it is false, d, i, v, print and printline all
     * do nothing.
     */
    private static final boolean LOG = BuildConfig.LOG_DEBUG;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Concatenating with "" turns a null message into the text "null" before logging.
        Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        if (LOG) Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (LOG) Log.v(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    /**
     * Logs the message after the caller's class, method and line, e.g. "HomeActivity40L.onCreate(120): msg".
     */
    public static void printline(String msg) {
        // Returns before creating the Throwable, so builds with logging off skip the stack walk.
        if (!LOG) return;
        // Element 0 is printline itself, so element 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String cls = caller.getClassName();
        // Drops the package from the class name, so com.example.HomeActivity becomes HomeActivity.
        Log.d(TAG, cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(" + caller.getLineNumber() + "): " + msg);
    }
}
