/*
 * Lazily creates one DownloadManager and one CourseManager101 that the whole app shares. Both
 * creating getters are synchronized on the class, so concurrent first calls build only one
 * instance.
 */
package com.ixleria.english.donutabc;

import android.content.Context;

import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;

/**
 * 全局服务：下载管理和课程单元管理，第一次用到时创建
 */
public class AppService {

    private static DownloadManager downloadManager;
    private static CourseManager101 unitManager;

    public static DownloadManager getDownloadManager() {
        // Reads App.ctx, so a first call before App.onCreate has no context to use.
        return getDownloadManager(App.ctx);
    }

    /**
     * Keeps the application context, so the manager does not hold the passed activity. The
     * argument only matters on the first call.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null)
            downloadManager = new DownloadManager(context.getApplicationContext());
        return downloadManager;
    }

    public static synchronized CourseManager101 getUnitManager() {
        if (unitManager == null)
            unitManager = new CourseManager101();
        return unitManager;
    }
}
