/*
 * Downloads a new apk in a started service and opens the system installer once the file arrives.
 * onStartCommand hands the URL to HttpUtils.download, whose callbacks record progress in settings,
 * start installation or show a toast, and then stop the service for that start id. The static
 * helpers work apart from the service: they read the installed versionCode, fetch the newest
 * update record and count downloads.
 */
package com.ixleria.english.donutabc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 版本更新：下载新版本 apk（extras "downUrl"、"version"）到下载目录的 DonutABC_版本号.apk，
 * 下载完成后打开安装界面。下载中把已下载大小 "l版本号" 与总大小 "c版本号" 记入设置，
 * 两者相等说明本地的 apk 已下载完整（见 VersionUpdateDialog）。
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String downUrl = intent.getStringExtra("downUrl");
        final int version = intent.getIntExtra("version", 0);
        // A missing "version" extra gives 0, so the file would be DonutABC_0.apk and the size keys
        // "c0" and "l0".
        String target = PathUtils.getDownLoadPath() + "DonutABC_" + version + ".apk";
        Debug.printline("UpdateService download " + downUrl + " -> " + target);
        // The third argument turns on resume, so a partial file left at target by an earlier run
        // is continued instead of restarted.
        new HttpUtils().download(downUrl, target, true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Both keys are rewritten on every progress call; current reaches total only when
                // the last bytes arrive, which is what makes the two equal.
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "c" + version, total);
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "l" + version, current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                startActivity(install);
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // second download request keeps it running.
                stopSelf(startId);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debug.e("UpdateService", "download failed: " + msg);
                Utils.toast("新版本下载失败，请稍后重试");
                stopSelf(startId);
            }
        });
        // Not restarted if the process is killed; an interrupted download has to be started again.
        return START_NOT_STICKY;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 is returned when the package info cannot be read.
            return 0;
        }
    }

    /**
     * 查询最新的版本信息（AndUpdateInfo 中 versionPaid 最大的一条）。没有记录时按查询失败回调。
     */
    public static void getNewVersionNum(final GetCallback callback) {
        AVQuery<AVUpdateInfo> query = AVQuery.getQuery(AVUpdateInfo.class);
        query.orderByDescending(AVUpdateInfo.VERSION_PAID);
        query.getFirstInBackground(new GetCallback<AVUpdateInfo>() {
            @Override
            public void done(AVUpdateInfo info, AVException e) {
                // A query that finds nothing can give null info with a null error; turning that
                // into OBJECT_NOT_FOUND lets callers treat any non-null e as failure and rely on
                // info otherwise.
                if (info == null && e == null) {
                    e = new AVException(AVException.OBJECT_NOT_FOUND, "no update info");
                }
                callback.done(info, e);
            }
        });
    }

    /**
     * 下载次数加一
     */
    public static void saveDownNumber(AVUpdateInfo info) {
        // increment sends an add of 1 for the server to apply, so two clients counting at once do
        // not overwrite each other; the background save reports nothing.
        info.increment(AVUpdateInfo.DOWNNUMBER_PAID);
        info.saveInBackground();
    }
}
