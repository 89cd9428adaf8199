/*
 * Refreshes the local balance from the cloud user record as an AsyncTask. An optional spinner
 * opens on the UI thread before the work, then the fetch and local write run in the background.
 * Back on the UI thread, the spinner is closed, an event is posted on success, and the subclass is
 * told the outcome.
 */
package com.ixleria.english.donutabc.synchronization;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * 同步纳币余额：注册用户的余额以云端 coinnumber 为准，写入本地用户表，成功后发 UpdateCoinEvent。
 * 未注册或匿名用户不做任何事。showDialog 为 true 时同步期间显示加载框（ctx 须是 Activity）。
 * 失败存在 exception 中，交给 onPost。
 */
public abstract class SyncUserCoin extends AsyncTask<Void, Void, Void> {

    private Context ctx;
    private boolean showDialog;
    private ProgressDialog dialog;
    protected Exception exception;

    public SyncUserCoin(Context ctx, boolean showDialog) {
        this.ctx = ctx;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = Utils.showSpinnerDialog((Activity) ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            AVUser user = AVUser.getCurrentUser();
            if (user != null && !user.isAnonymous()) {
                // fetch refreshes the user's fields from the cloud before coinnumber is read, so
                // the value written below is the server's.
                user.fetch();
                UserDBControl userDBControl = UserDBControl.getInstanc();
                UserDBModel userDBModel = userDBControl.findUserDBModel();
                // If no local user row exists, the null here raises an exception that the catch
                // records as a failure.
                userDBModel.setCoinNumberUI(user.getInt("coinnumber"));
                userDBControl.update(userDBModel);
                Debug.printline("同步纳币余额:" + user.getInt("coinnumber"));
            }
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // dialog stays null when showDialog is false, so this check covers both modes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The event is also posted for anonymous or absent users, where nothing was synced but no
        // exception occurred.
        if (exception == null) {
            EventBus.getDefault().post(new UpdateCoinEvent());
        }
        onPost(exception);
    }

    protected abstract void onPost(Exception e);
}
