/*
 * Turns each xUtils download callback into an EventBus post about the unit attached to the
 * request.
 */
package com.ixleria.english.donutabc.ui.vip;

import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 课程单元包的下载回调：下载状态每次变化都发 DownloadEvent(0, 单元)，单元页和首页据此刷新。
 * 单元由 userTag 里的 WeakReference 给出，页面关掉后不再发。
 */
public class CourseUnitDownloadRequestCallBack extends RequestCallBack<File> {

    /**
     * Nothing is posted when the user tag is not a WeakReference or its unit has already been
     * collected. The event carries only the code 0 and the unit, with no byte counts, no result
     * file and no error, so subscribers cannot tell which callback fired.
     */
    private void postDownloadEvent() {
        Object tag = getUserTag();
        if (tag instanceof WeakReference) {
            Object unitUIModel = ((WeakReference<?>) tag).get();
            if (unitUIModel != null)
                EventBus.getDefault().post(new DownloadEvent(0, unitUIModel));
        }
    }

    @Override
    public void onStart() {
        postDownloadEvent();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        postDownloadEvent();
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        postDownloadEvent();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        postDownloadEvent();
    }

    @Override
    public void onCancelled() {
        postDownloadEvent();
    }
}
