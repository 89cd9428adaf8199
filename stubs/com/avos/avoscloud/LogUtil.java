// Stand-in for the LeanCloud SDK's LogUtil: LogUtil.log.e writes to android.util.Log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void e(String msg) {
            Log.e(LocalStore.TAG, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
