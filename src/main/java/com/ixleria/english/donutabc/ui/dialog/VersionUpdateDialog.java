/*
 * Full-screen update prompt whose single button downloads or installs a newer APK. On tap the
 * dialog closes, then the code looks on disk for a finished download of this version and launches
 * the package installer if one is found. Otherwise it acts by network type: on mobile data it asks
 * for confirmation first, with no connection it reports that, and on Wi-Fi it starts UpdateService
 * directly. Completion is judged from two sizes stored per version. The back key is swallowed, so
 * only the button closes the prompt.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
    private Display display;
    private Window window;
    private Context context;
    private Button button;
    private String downUrl;
    private int version;
    /**
     * Passed to UpdateService.saveDownNumber before each download starts.
     */
    private AVUpdateInfo info;

    /**
     * With this constructor downUrl stays null, so the button only closes the dialog.
     */
    public VersionUpdateDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public VersionUpdateDialog(Context context, String downUrl, int version, AVUpdateInfo info) {
        super(context, R.style.dialog);
        this.context = context;
        this.downUrl = downUrl;
        this.version = version;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verson_update);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        button = (Button) findViewById(R.id.dialog_version_update_btn);
        button.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show(), since the first show() runs onCreate, which sets display.
        windowDeplay();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This is a static call on the animation library's ObjectAnimator, so its effect is not
        // limited to this dialog's views.
        ObjectAnimator.clearAllAnimations();
    }

    /**
     * 设置dialog 的宽高
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (downUrl != null) {
            // For version 57 the file is "DonutABC_57.apk" under the download directory returned
            // by PathUtils.
            String apkname = "DonutABC_" + version + ".apk";
            String downfilePath = PathUtils.getDownLoadPath() + apkname;
            // A complete file is installed directly instead of being downloaded again.
            if (localHasAPK(downfilePath)) {// 本地已经下载过了
                Intent intent = getInstallIntent(downfilePath);
                context.startActivity(intent);
            } else {// 本地没有下载过
                int networktype = NetWorkUtils.getNetWorkType(context);
                Debug.printline(networktype + "");
                // Mobile data (2G/3G/4G) asks the user first; the download starts only from that
                // dialog's confirm button.
                if (networktype == NetWorkUtils.NETWORKTYPE_2G || networktype == NetWorkUtils.NETWORKTYPE_3G || networktype == NetWorkUtils.NETWORKTYPE_4G) {// GPRS
                    // 移动网络 提示是否在此网络下下载
                    MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(context);
                    dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {

                        @Override
                        public void onClick(MobileNetworkInUseDialog dialog) {
                            todoDown();
                        }
                    });
                    dialog.show();

                } else if (networktype == NetWorkUtils.NETWORKTYPE_NONE) {// NULL
                    // 没有网络连接
                    Debug.printline("");
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                    dialog.show();

                } else if (networktype == NetWorkUtils.NETWORKTYPE_WIFI) {// WIFI 网络
                    // Wi-Fi downloads at once; any other network type leaves the tap doing nothing
                    // beyond closing the dialog.
                    todoDown();

                }
            }

        }
    }


    /**
     * 本地已经下载过了
     */
    private boolean localHasAPK(String downfilePath) {
        boolean ishas = false;
        File file = new File(downfilePath);
        if (file.exists()) {
            // Sizes are stored per version under "l" plus version and "c" plus version, e.g. "l57"
            // and "c57". The file counts as finished only when both are nonzero and equal. For
            // example, 5000 and 5000 gives true, while 3000 and 5000, or a missing value read as
            // 0, gives false and leads to a fresh download.
            long loadingSize = SystemSettingHelper.getDownLoadingSize(context, "l" + version);
            long compliteSize = SystemSettingHelper.getDownLoadingSize(context, "c" + version);
            Debug.printline("loadingSize" + ":" + loadingSize + "__" + "compliteSize" + ":" + compliteSize);
            if (loadingSize == 0 || compliteSize == 0) {// 没有记录下载大小 标识
                // 为一次性下载完成
            } else {
                if (loadingSize == compliteSize) { // 下载大小与已经下载的大小相同
                    ishas = true; // 已经下载好了
                } else {// 不相同 没有下载完成
                }
            }
        }
        return ishas;
    }

    /**
     * 安装apk的Intent
     */
    private Intent getInstallIntent(String filePath) {
        Intent install = new Intent();
        // NEW_TASK lets startActivity work from a non-Activity context; ACTION_VIEW with the APK
        // MIME type and the file URI opens the system installer.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        File f = new File(filePath);
        install.setDataAndType(Uri.fromFile(f), type);
        return install;
    }

    /**
     * 本地没有下载过
     */
    private void todoDown() {
        // 保存下载标识
        UpdateService.saveDownNumber(info);
        // 下载开始
        Intent intent = new Intent((Activity) context, UpdateService.class);
        // UpdateService reads the URL and version from these extras; context must be an Activity
        // for the cast when this intent is built.
        intent.putExtra("downUrl", downUrl);
        intent.putExtra("version", version);
        context.startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the back key so the prompt cannot be closed with it; other keys go to
                // the default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
