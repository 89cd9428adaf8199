// Stand-in for the LeanCloud SDK's AVAnalytics: no analytics service; events go to the log.
package com.avos.avoscloud;

import android.content.Intent;
import android.util.Log;

public class AVAnalytics {
    private AVAnalytics() {
    }

    public static void trackAppOpened(Intent intent) {
        Log.d(LocalStore.TAG, "app opened: " + intent);
    }
}
