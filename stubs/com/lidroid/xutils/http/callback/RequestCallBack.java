// Stand-in for xUtils 2.x RequestCallBack: HttpUtils calls these on the main thread. The onZip* hooks are
// this project's own additions; HttpUtils never calls them, the app's download manager does when it unpacks a pack.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    /** Progress: bytes received so far of total (-1 when the server sent no length). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }

    public void onZipStart() {
    }

    public void onZipLoading(String entryName) {
    }

    public void onZipSuccessed() {
    }
}
