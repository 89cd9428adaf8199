/*
 * Keeps every download record from the database in one in-memory list and writes each state change
 * back through DownLoadDBControl, so the list and the table stay in step. Callers get or create a
 * record by clazz and type with isCanDownThisDownloadInfo or the unit-pack addNewDownload, then
 * start it with addNewDownload (from zero) or resumeDownload (from the partial file).
 * startDownload hands the request to one shared HttpUtils and stores the returned HttpHandler on
 * the record; a record counts as active exactly while it holds a handler. ManagerCallBack turns
 * each xUtils event into a record update and forwards it to the caller's callback; after a success
 * with the unzip flag set, unzip extracts the pack on a background thread and posts each step to
 * the main thread. reset is the common way back to "not downloaded" (-1).
 */
package com.ixleria.english.donutabc.download;

import android.content.Context;
import android.os.Handler;

import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.ui.vip.CourseUnitDownloadRequestCallBack;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：所有下载记录都在 downloadInfoList 里（与数据库同步），正在下载的记录带着自己的 HttpHandler。
 * 下载完成的资源包（.donut 即 zip）按需要解压到同名目录。
 */
public class DownloadManager {

    /**
     * 同时下载的最大个数
     */
    public static int MAXDOWNLOADTHREAD = 3;

    /**
     * Bound to the main looper so unzip progress and unzip failures reach the callbacks on the UI
     * thread.
     */
    private final Handler mainHandler;
    private final HttpUtils httpUtils;
    private final DownLoadDBControl downLoadDBControl;
    /**
     * The records as loaded from the table plus any created since. Lookups scan it linearly by
     * clazz and type, and most readers and writers synchronize on this manager.
     */
    private final List<DownloadDBModel> downloadInfoList;

    public DownloadManager(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        downLoadDBControl = DownLoadDBControl.getInstance();
        downloadInfoList = downLoadDBControl.findAll();
        // 上次运行时没下完的都按暂停处理，可以继续下载
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            int localstate = downloadDBModel.getLocalstate();
            // No handler survives a restart, so a waiting (0), started (1), loading (2) or failed
            // (3) record cannot still be running; it becomes 4 so it can be resumed.
            if (localstate >= 0 && localstate < 4) {
                downloadDBModel.setLocalstate(4);
                downLoadDBControl.update(downloadDBModel);
            }
        }
        httpUtils = new HttpUtils();
        // The pool size is read once here; changing MAXDOWNLOADTHREAD afterwards does not affect
        // this instance.
        httpUtils.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
    }

    public DownLoadDBControl getDownloadDBControl() {
        return downLoadDBControl;
    }

    /**
     * 建好存放资源的目录，并把文件已不在存储卡上的“已完成”记录改回未下载
     */
    public synchronized void initSDCard() {
        // 取路径时目录就建好了
        PathUtils.getUnitResPath();
        PathUtils.getStoryResPath();
        PathUtils.getThemePath();
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            // A finished record (5) whose file is gone or has a different length goes back to -1,
            // and its unzip folder is deleted with it.
            if (downloadDBModel.getLocalstate() == 5 && !checkLocalStrageHasDownItem(downloadDBModel)) {
                Debug.printline("文件已不存在：" + downloadDBModel.getFileSavePath());
                reset(downloadDBModel);
            }
        }
    }

    public synchronized DownloadDBModel getDownloadDBModelByClazzAndType(int clazz, String type) {
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            // The first match is returned, so each clazz and type pair is expected to have one
            // record.
            if (downloadDBModel.getClazz() == clazz && downloadDBModel.getType().equals(type))
                return downloadDBModel;
        }
        return null;
    }

    /**
     * 只返回下载完成的
     */
    public synchronized List<DownloadDBModel> getDownloadedDbModelByClazz(int clazz) {
        List<DownloadDBModel> list = new ArrayList<DownloadDBModel>();
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            if (downloadDBModel.getClazz() == clazz && downloadDBModel.getLocalstate() == 5)
                list.add(downloadDBModel);
        }
        return list;
    }

    /**
     * 正在下载（含等待）的个数
     */
    public synchronized int getDownloadInfoListCount() {
        int count = 0;
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            // A handler is set in startDownload and cleared on success, failure, its own cancel or
            // reset, so this counts waiting and running downloads together.
            if (downloadDBModel.getHandler() != null)
                count++;
        }
        return count;
    }

    /**
     * 下载完成的文件是否还在存储卡上
     */
    public boolean checkLocalStrageHasDownItem(DownloadDBModel downloadDBModel) {
        File file = new File(downloadDBModel.getFileSavePath());
        // A partial or truncated file counts as absent: the file must exist and match the stored
        // length exactly, which is the server total during loading and the real file size after
        // success.
        return file.isFile() && file.length() == downloadDBModel.getFileLength();
    }

    /**
     * 取得（没有就新建）这个下载的记录。服务器上的文件换了（地址或存放位置不同）就回到未下载；
     * 标着完成但文件已不在的也回到未下载。
     */
    public synchronized DownloadDBModel isCanDownThisDownloadInfo(String url, int clazz, String type, String fileName, String fileSavePath, long fileLength) {
        // With no record yet, a new one is saved and added with the given values.
        DownloadDBModel downloadDBModel = getDownloadDBModelByClazzAndType(clazz, type);
        if (downloadDBModel == null)
            return newRecord(new DownloadDBModel(clazz, type, url, fileName, fileSavePath, fileLength));
        // A running download is returned unchanged, even if the URL or path passed in differ from
        // it.
        if (downloadDBModel.getHandler() != null)
            return downloadDBModel;
        // A null url never counts as a change, so the stored URL is kept; fileSavePath is compared
        // with equals and so must be non-null.
        boolean changed = (url != null && !url.equals(downloadDBModel.getDownloadUrl()))
                || !fileSavePath.equals(downloadDBModel.getFileSavePath());
        if (changed) {
            // reset runs before the fields are overwritten, so it deletes the old file and the old
            // unzip folder, not the new ones.
            reset(downloadDBModel);
            downloadDBModel.setDownloadUrl(url);
            downloadDBModel.setFileName(fileName);
            downloadDBModel.setFileSavePath(fileSavePath);
            downloadDBModel.setFileLength(fileLength);
            downLoadDBControl.update(downloadDBModel);
        } else if (downloadDBModel.getLocalstate() == 5 && !checkLocalStrageHasDownItem(downloadDBModel)) {
            reset(downloadDBModel);
        }
        return downloadDBModel;
    }

    /**
     * Callers call this while holding the manager's lock, so the list is not changed concurrently.
     */
    private DownloadDBModel newRecord(DownloadDBModel downloadDBModel) {
        downLoadDBControl.save(downloadDBModel);
        downloadInfoList.add(downloadDBModel);
        return downloadDBModel;
    }

    /**
     * 从头下载；isUnzip 为 true 时下载完成后解压
     */
    public void addNewDownload(DownloadDBModel downloadDBModel, RequestCallBack<File> callBack, WeakReference<?> userTag, boolean isUnzip) {
        // Deleting the file first makes the resumable download below start at byte zero instead of
        // appending to old data.
        new File(downloadDBModel.getFileSavePath()).delete();
        downloadDBModel.setDownloadProgress(0);
        // Only this path sets the unzip flag; resumeDownload keeps whatever the record already
        // has.
        downloadDBModel.setUnzip(isUnzip);
        startDownload(downloadDBModel, callBack, userTag);
    }

    /**
     * 课程单元包的下载，返回它的记录
     */
    public DownloadDBModel addNewDownload(String url, String fileName, String target, int clazz, String type,
                                          CourseUnitDownloadRequestCallBack callBack, WeakReference<?> userTag) {
        DownloadDBModel downloadDBModel;
        // Only the lookup or creation is locked; the field updates and the start below run outside
        // the lock.
        synchronized (this) {
            downloadDBModel = getDownloadDBModelByClazzAndType(clazz, type);
            if (downloadDBModel == null)
                downloadDBModel = newRecord(new DownloadDBModel(clazz, type, url, fileName, target, 0));
        }
        downloadDBModel.setDownloadUrl(url);
        downloadDBModel.setFileName(fileName);
        downloadDBModel.setFileSavePath(target);
        addNewDownload(downloadDBModel, callBack, userTag, false);
        return downloadDBModel;
    }

    /**
     * 接着已下载的部分继续下载
     */
    public void resumeDownload(DownloadDBModel downloadDBModel, RequestCallBack<File> callBack, WeakReference<?> userTag) {
        startDownload(downloadDBModel, callBack, userTag);
    }

    private void startDownload(DownloadDBModel downloadDBModel, RequestCallBack<File> callBack, WeakReference<?> userTag) {
        // The old request is cancelled before the new handler replaces it; the old ManagerCallBack
        // then finds a handler that is not its own, or none, and leaves the record alone.
        if (downloadDBModel.getHandler() != null)
            downloadDBModel.getHandler().cancel();
        ManagerCallBack managerCallBack = new ManagerCallBack(downloadDBModel, callBack);
        managerCallBack.setUserTag(userTag);
        // State 0 is written before the request starts, so the table shows the record as waiting
        // until onStart arrives.
        downloadDBModel.setLocalstate(0);
        downloadDBModel.setState(HttpHandler.State.WAITING);
        // true lets xUtils continue an existing partial file, which is how resumeDownload picks up
        // where it stopped.
        downloadDBModel.setHandler(httpUtils.download(downloadDBModel.getDownloadUrl(), downloadDBModel.getFileSavePath(), true, managerCallBack));
        downLoadDBControl.update(downloadDBModel);
    }

    /**
     * 暂停：onCancelled 里记为状态 4
     */
    public void stopDownload(DownloadDBModel downloadDBModel) {
        // The handler stays on the record here; ManagerCallBack.onCancelled clears it and records
        // state 4.
        HttpHandler<File> handler = downloadDBModel.getHandler();
        if (handler != null)
            handler.cancel();
    }

    public synchronized void stopAllDownload() {
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            stopDownload(downloadDBModel);
        }
    }

    /**
     * 删除已下载的文件，记录回到未下载
     */
    public synchronized void removeDownload(DownloadDBModel downloadDBModel) throws DbException {
        // Resets the instance held in the list when one matches by clazz and type, so passing a
        // separate copy still resets the tracked record; otherwise the argument itself is reset.
        DownloadDBModel model = getDownloadDBModelByClazzAndType(downloadDBModel.getClazz(), downloadDBModel.getType());
        reset(model != null ? model : downloadDBModel);
    }

    /**
     * 删除绘本的图片包和音频包（类别 6，键为 序号_img 和 序号_audio）
     */
    public synchronized void removeDownload(MyPictureBookDBModel myPictureBookDBModel) throws DbException {
        // For example, order number 12 gives the keys 12_img and 12_audio under class 6.
        String type = myPictureBookDBModel.getOrderNumber() + "";
        DownloadDBModel img = getDownloadDBModelByClazzAndType(6, type + "_img");
        if (img != null)
            reset(img);
        DownloadDBModel audio = getDownloadDBModelByClazzAndType(6, type + "_audio");
        if (audio != null)
            reset(audio);
    }

    public synchronized void removeDownloadByClass(int clazz) {
        for (DownloadDBModel downloadDBModel : downloadInfoList) {
            if (downloadDBModel.getClazz() == clazz)
                reset(downloadDBModel);
        }
    }

    /**
     * 停止下载，删掉文件和解压出的目录，记录改回未下载
     */
    private void reset(DownloadDBModel downloadDBModel) {
        HttpHandler<File> handler = downloadDBModel.getHandler();
        // The handler is detached before cancel, so the cancelled callback no longer matches and
        // does not overwrite -1 with 4.
        downloadDBModel.setHandler(null);
        if (handler != null)
            handler.cancel();
        new File(downloadDBModel.getFileSavePath()).delete();
        // The unzip folder is removed even when the pack was never extracted.
        AppUtils.deleteDir(getUnzipPath(downloadDBModel.getFileSavePath()));
        downloadDBModel.setDownloadProgress(0);
        downloadDBModel.setLocalstate(-1);
        downLoadDBControl.update(downloadDBModel);
    }

    /**
     * 解压目录：去掉扩展名，例如 .../reading_img_12.donut 解压到 .../reading_img_12
     */
    private static String getUnzipPath(String fileSavePath) {
        int dot = fileSavePath.lastIndexOf('.');
        // A dot only counts when it is after the last slash: /x/pack.donut gives /x/pack, while
        // /a.b/pack gives /a.b/pack_unzip.
        return dot > fileSavePath.lastIndexOf('/') ? fileSavePath.substring(0, dot) : fileSavePath + "_unzip";
    }

    /**
     * Step codes passed from the unzip thread to postZip.
     */
    private static final int ZIP_START = 0;
    private static final int ZIP_LOADING = 1;
    private static final int ZIP_SUCCESSED = 2;

    /**
     * 在后台线程解压，进度在主线程回调 onZipStart / onZipLoading(文件名) / onZipSuccessed；解压失败记为下载出错
     */
    private void unzip(final DownloadDBModel downloadDBModel, final ManagerCallBack callBack) {
        new Thread("unzip") {
            @Override
            public void run() {
                String dest = getUnzipPath(downloadDBModel.getFileSavePath());
                postZip(callBack, ZIP_START, null);
                try {
                    ZipFile zipFile = new ZipFile(downloadDBModel.getFileSavePath());
                    // Entries are extracted one at a time so each name can be reported; zip4j
                    // returns an untyped list, hence the cast.
                    for (Object o : zipFile.getFileHeaders()) {
                        FileHeader header = (FileHeader) o;
                        zipFile.extractFile(header, dest);
                        postZip(callBack, ZIP_LOADING, header.getFileName());
                    }
                    postZip(callBack, ZIP_SUCCESSED, null);
                } catch (final ZipException e) {
                    e.printStackTrace();
                    AppUtils.deleteDir(dest);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Wrapped in an HttpException so the caller receives it through its
                            // usual onFailure.
                            callBack.failure(new HttpException(e), "解压失败");
                        }
                    });
                }
            }
        }.start();
    }

    private void postZip(final ManagerCallBack callBack, final int step, final String name) {
        // Each step is a separate post to the same handler, so start, loading and success
        // callbacks arrive in order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case ZIP_START:
                        callBack.onZipStart();
                        break;
                    case ZIP_LOADING:
                        callBack.onZipLoading(name);
                        break;
                    case ZIP_SUCCESSED:
                        callBack.onZipSuccessed();
                        break;
                }
            }
        });
    }

    /**
     * 包在调用者的回调外面：先把下载状态记到记录里，再转给调用者的回调
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        /**
         * One wrapper is made per startDownload call; onCancelled compares the record's handler
         * callback with this instance to know whether the request is still current.
         */
        private final DownloadDBModel downloadDBModel;
        private RequestCallBack<File> baseCallBack;

        public ManagerCallBack(DownloadDBModel downloadDBModel, RequestCallBack<File> baseCallBack) {
            this.downloadDBModel = downloadDBModel;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            // The new callback gets this wrapper's user tag so both hold the same tag.
            if (baseCallBack != null)
                baseCallBack.setUserTag(getUserTag());
        }

        @Override
        public void setUserTag(Object userTag) {
            super.setUserTag(userTag);
            if (baseCallBack != null)
                baseCallBack.setUserTag(userTag);
        }

        private void setState(HttpHandler.State state) {
            downloadDBModel.setState(state);
            // localstate stores the enum ordinal, so the numbers used elsewhere (3 failure, 4
            // cancelled, 5 success) follow the HttpHandler.State order.
            downloadDBModel.setLocalstate(state.ordinal());
        }

        @Override
        public void onStart() {
            setState(HttpHandler.State.STARTED);
            downLoadDBControl.update(downloadDBModel);
            if (baseCallBack != null)
                baseCallBack.onStart();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            setState(HttpHandler.State.LOADING);
            downloadDBModel.setDownloadProgress(current);
            // A total of 0 or less means the size is unknown and the stored length is kept.
            if (total > 0)
                downloadDBModel.setFileLength(total);
            // The table is written on every progress event, so the stored progress is at most one
            // event behind after a crash.
            downLoadDBControl.update(downloadDBModel);
            if (baseCallBack != null)
                baseCallBack.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            setState(HttpHandler.State.SUCCESS);
            // The length comes from the file on disk, so later checks compare against the real
            // size.
            long length = responseInfo.result.length();
            downloadDBModel.setFileLength(length);
            downloadDBModel.setDownloadProgress(length);
            // Cleared before the caller is told, so the record no longer counts as active in
            // getDownloadInfoListCount.
            downloadDBModel.setHandler(null);
            downLoadDBControl.update(downloadDBModel);
            if (baseCallBack != null)
                baseCallBack.onSuccess(responseInfo);
            // Unzipping starts after the caller's onSuccess, so the zip callbacks always come
            // after it.
            if (downloadDBModel.isUnzip())
                unzip(downloadDBModel, this);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Debug.printline("下载失败：" + downloadDBModel.getDownloadUrl() + " " + msg);
            // Cleared first so a later cancel of this handler cannot touch the record.
            downloadDBModel.setHandler(null);
            failure(error, msg);
        }

        /**
         * 记为出错(3)再转给调用者；调用者没有另作处理的，改记为暂停(4)，以后可以继续下载
         */
        void failure(HttpException error, String msg) {
            setState(HttpHandler.State.FAILURE);
            downLoadDBControl.update(downloadDBModel);
            if (baseCallBack != null)
                baseCallBack.onFailure(error, msg);
            // If the caller's onFailure changed the state, for example by a reset to -1, it is
            // kept; otherwise 3 becomes 4, so a plain network error ends as resumable.
            if (downloadDBModel.getLocalstate() == 3) {
                downloadDBModel.setLocalstate(4);
                downLoadDBControl.update(downloadDBModel);
            }
        }

        @Override
        public void onCancelled() {
            // 已被新的下载或删除替换掉的就不再改记录
            HttpHandler<File> handler = downloadDBModel.getHandler();
            // A null handler means reset, success or failure already detached it; a different
            // callback means a newer request now owns the record. The caller's onCancelled runs in
            // every case.
            if (handler != null && handler.getRequestCallBack() == this) {
                setState(HttpHandler.State.CANCELLED);
                downloadDBModel.setHandler(null);
                downLoadDBControl.update(downloadDBModel);
            }
            if (baseCallBack != null)
                baseCallBack.onCancelled();
        }

        @Override
        public void onZipStart() {
            // The zip steps are only forwarded; the record is not changed by them.
            if (baseCallBack != null)
                baseCallBack.onZipStart();
        }

        @Override
        public void onZipLoading(String name) {
            if (baseCallBack != null)
                baseCallBack.onZipLoading(name);
        }

        @Override
        public void onZipSuccessed() {
            if (baseCallBack != null)
                baseCallBack.onZipSuccessed();
        }
    }
}
