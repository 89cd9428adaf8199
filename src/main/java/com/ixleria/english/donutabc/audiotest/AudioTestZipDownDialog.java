/*
 * Shows a top-anchored, full-width dialog that downloads and unpacks the audio test's zipped
 * resources, with progress. onCreate builds the views and calls initData. initData cancels any
 * earlier request on the model, then queues a new download or resumes a paused one, depending on
 * the model's local state. The request callback updates text and progress; success calls the
 * listener's refresh and dismisses, while failure reveals a retry button that reruns initData. The
 * back key, or the root view moving down on screen, dismisses the dialog, and back also stops the
 * download and calls the listener's cancle.
 */
package com.ixleria.english.donutabc.audiotest;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class AudioTestZipDownDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private Window window = null;
    private TextView title;
    private ProgressBar progress;
    private TextView passInfo;
    private Button redownlaod;
    private LinearLayout redownload_layout;
    /**
     * May be null; finishDownload and stopBaseDawn both check it before calling.
     */
    BaseAudioTestZipDialogListener mdialogListener = null;
    private DownloadDBModel mdDownloadDBModel = null;
    public LinearLayout rootview;
    private ViewTreeObserver vto;
    /**
     * The root view's first on-screen y, which stays 0 until isHide first records it.
     */
    private int baselineY;

    public AudioTestZipDownDialog(Context context, DownloadDBModel dbModel, BaseAudioTestZipDialogListener baseZipDialogListener) {
        super(context, R.style.dialog);
        this.mdialogListener = baseZipDialogListener;
        this.context = context;
        this.mdDownloadDBModel = dbModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog does not close it, leaving back and the layout check as the
        // ways out.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.basezip_down_layout);
        rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
        vto = rootview.getViewTreeObserver();
        // Every layout pass checks the root's position and dismisses the dialog once the root sits
        // lower than its baseline.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isHide()) {
                    dismiss();
                }
            }
        });
        progress = (ProgressBar) findViewById(R.id.downbase_downProgressBar);
        passInfo = (TextView) findViewById(R.id.downbase_pass_info);
        redownlaod = (Button) findViewById(R.id.downbase_redownload);
        redownlaod.setOnClickListener(this);
        redownload_layout = (LinearLayout) findViewById(R.id.redownload_layout);

        title = (TextView) findViewById(R.id.down_title);
        title.setText("资源加载：");

        initData();
    }

    private void initData() {

        // Cancels the model's current request first, so a retry does not leave two requests
        // feeding this dialog.
        if (mdDownloadDBModel.getHandler() != null) {
            mdDownloadDBModel.getHandler().cancel();
        }
        // Only state -1 queues and only state 4 resumes; any other state starts nothing, including
        // on retry.
        switch (mdDownloadDBModel.getLocalstate()) {
            // 尚未加入下载队列
            case -1:
                AppService.getDownloadManager().addNewDownload(mdDownloadDBModel, new BaseAudioTestZipDownloadRequestCallBack(), null, true);
                break;
            // 已暂停
            case 4:
                AppService.getDownloadManager().resumeDownload(mdDownloadDBModel, new BaseAudioTestZipDownloadRequestCallBack(), null);
                break;
        }

    }

    /**
     * 发送消息
     */
    private void finishDownload() {
        // The listener hears about success only while the dialog is still showing; the dialog is
        // dismissed either way.
        if (isShowing()) {
            if (mdialogListener != null) {
                mdialogListener.refresh(null);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The width and gravity are applied after super.show, when the dialog's window is in use.
        windowDeplay();
    }

    /**
     * 判断键盘是否处于隐藏状态
     *
     * @return true：处于；false：不处于
     */
    private boolean isHide() {
        // Compares the root's current y with baselineY. With a baseline of 200, a y of 260 returns
        // true, while a y of 150 lowers the baseline to 150 and returns false. A y of 0 leaves the
        // baseline at 0, so the next pass records it afresh.
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int y = location[1];
        if (baselineY == 0) {
            baselineY = y;
        }
        if (y != baselineY) {
            if (y > baselineY) {
                return true;
            } else {
                baselineY = y;
                return false;
            }
        } else {
            return false;
        }
    }


    private void windowDeplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();

        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog as wide as the display and pins it to the top of the screen.
        lp.width = (int) (screenWidth);
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back stops the download and closes the dialog; the method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopBaseDawn();
            dismiss();
        }
        return false;
    }

    /**
     * The listener's cancle runs first, then the download manager stops the model's download; each
     * step is skipped when its target is null.
     */
    public void stopBaseDawn() {
        if (mdialogListener != null) {
            mdialogListener.cancle();
        }
        if (mdDownloadDBModel != null) {
            AppService.getDownloadManager().stopDownload(mdDownloadDBModel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downbase_redownload:
                // Retrying goes through initData again, so the same state rules decide whether
                // anything restarts.
                initData();
                break;
            default:
                break;
        }
    }

    private class BaseAudioTestZipDownloadRequestCallBack extends RequestCallBack<File> {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            passInfo.setText("资源加载完成");
            // Sets the completion text, then lets finishDownload notify the listener and close the
            // dialog.
            finishDownload();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Failure only reveals the retry row; onStart hides it again when the next request
            // begins.
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {

            passInfo.setText("资源加载中...");
            redownload_layout.setVisibility(View.GONE);

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            // current/total gives a fraction. For example, 512 of 2048 is 0.25, which shows as
            // "25%" and sets the bar to 25.
            float percent = (((float) current) / ((float) total));
            String s = String.format("%.0f%%", percent * 100.0f);
            passInfo.setText(s);
            percent *= 100;
            progress.setProgress((int) (percent));
        }

        @Override
        public void onCancelled() {
            // A cancelled request resets the bar to empty.
            progress.setProgress(0);
        }

        @Override
        public void onZipStart() {
            progress.setProgress(360);
            passInfo.setText("解压开始...");
        }

        @Override
        public void onZipLoading(String name) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
        }
    }

    /**
     * refresh is called with null after a successful download, and cancle is called when back
     * stops the download.
     */
    public interface BaseAudioTestZipDialogListener {
        void refresh(Object object);

        void cancle();
    }
}
