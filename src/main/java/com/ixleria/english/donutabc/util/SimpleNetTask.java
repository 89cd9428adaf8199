package com.ixleria.english.donutabc.util;

import android.content.Context;

/**
 * A NetAsyncTask that reports a failure itself with a toast; subclasses handle only success in
 * onSucceed().
 */
public abstract class SimpleNetTask extends NetAsyncTask {

    public SimpleNetTask(Context ctx) {
        super(ctx);
    }

    public SimpleNetTask(Context ctx, boolean showDialog) {
        super(ctx, showDialog);
    }

    @Override
    protected void onPost(Exception e) {
        if (e != null) {
            e.printStackTrace();
            Utils.toast("操作失败: " + e.getMessage());
        } else {
            onSucceed();
        }
    }

    protected abstract void onSucceed();
}
