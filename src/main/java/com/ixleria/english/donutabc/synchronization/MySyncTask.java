/*
 * Runs two sync steps in order on a background thread and reports to the subclass on the UI
 * thread: a label before each step through onProgress, then one outcome through onPost. The first
 * exception ends the sequence, so a failure in the user step skips the coin step.
 */
package com.ixleria.english.donutabc.synchronization;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 登录、注册后及启动时的数据同步：用户信息（SyncUser），然后纳币记录（SyncDonutCoin）。
 * 每一步开始时以 onProgress 报告说明文字；结束后 onPost 收到失败（成功时为 null）。
 */
public abstract class MySyncTask extends AsyncTask<Void, String, Void> {

    protected Context ctx;
    private Exception exception;

    public MySyncTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            publishProgress("正在同步用户信息...");
            new SyncUser().run();
            publishProgress("正在同步纳币记录...");
            new SyncDonutCoin().run();
        } catch (Exception e) {
            // Stored for onPostExecute; the catch ends the task, so this holds only the first
            // failure.
            exception = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onProgress(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPost(exception);
    }

    protected abstract void onProgress(String[] msg);

    protected abstract void onPost(Exception e);
}
