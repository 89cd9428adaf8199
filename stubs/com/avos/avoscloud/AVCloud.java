// Stand-in for the LeanCloud SDK's AVCloud: the project holds no cloud functions, so every call
// reports (to the callback, if any, on the main thread) that the function is not there.
package com.avos.avoscloud;

import android.util.Log;

import java.util.Map;

public class AVCloud {
    private AVCloud() {
    }

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
        final String message = "Cloud function not found: " + name;
        Log.w(LocalStore.TAG, message + " " + params);
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(null, new AVException(AVException.SCRIPT_ERROR, message));
            }
        });
    }
}
