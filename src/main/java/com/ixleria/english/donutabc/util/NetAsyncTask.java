package com.ixleria.english.donutabc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 网络任务: doInBack() runs in the background, then onPost(e) on the main thread with the exception
 * it threw, or null on success. With a loading dialog (the default) a spinner shows while it runs;
 * pass false when ctx is not an Activity.
 */
public abstract class NetAsyncTask extends AsyncTask<Void, Void, Void> {
    protected Context ctx;
    private final boolean showDialog;
    private ProgressDialog dialog;
    private Exception exception;

    public NetAsyncTask(Context ctx) {
        this(ctx, true);
    }

    public NetAsyncTask(Context ctx, boolean showDialog) {
        this.ctx = ctx;
        this.showDialog = showDialog;
    }

    /** The loading dialog, once onPreExecute has shown it (null without one). */
    public ProgressDialog getDialog() {
        return dialog;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(ctx);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setMessage("加载中...");
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            doInBack();
        } catch (Exception e) {
            Debug.e("NetAsyncTask", "" + e);
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        onPost(exception);
    }

    protected abstract void doInBack() throws Exception;

    protected abstract void onPost(Exception e);
}
