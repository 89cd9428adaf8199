package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;

public class VersionUpdateTOPayDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button button;
    private Display display;
    private Window window;
    /**
     * Null when the one-argument constructor is used; a button click then only dismisses the
     * dialog.
     */
    private String downUrl;
    /**
     * Names both the package file and the stored size keys; stays 0 with the one-argument
     * constructor.
     */
    private int version;

    public VersionUpdateTOPayDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;

    }

    public VersionUpdateTOPayDialog(Context context, String downUrl, int version) {
        super(context, R.style.dialog);
        this.context = context;
        this.downUrl = downUrl;
        this.version = version;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verson_update_topay);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();

        button = (Button) findViewById(R.id.dialog_version_update_btn);
        button.setOnClickListener(this);
    }

    @Override
    public void show() {

        super.show();
        // Runs after super.show() because the first show triggers onCreate, which sets display;
        // calling it earlier would read a null display.
        windowDeplay();

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    private void windowDeplay() {
        //获得窗口的布局参数
        float width = display.getWidth();
        float height = display.getHeight();

        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();


        lp.width = (int) width;
        lp.height = (int) height;

        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        if (downUrl != null) {

            // For version 12 this yields DonutABC_12.apk, which is appended directly to the
            // download directory path.
            String apkname = "DonutABC_" + version + ".apk";

            String downfilePath = PathUtils.getDownLoadPath() + apkname;

            if (localHasAPK(downfilePath)) {
                Intent intent = getInstallIntent(downfilePath);
                context.startActivity(intent);
            } else {
                // Values other than 0 to 4 match no branch, so nothing further happens.
                int networktype = NetWorkUtils.getNetWorkType(context);
                Debug.printline("" + networktype);
                // 1, 2, 3: ask before downloading; 0: no network; 4: download directly
                if (networktype == 1 || networktype == 2 || networktype == 3) {

                    MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(context);
                    dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
                        @Override
                        public void onClick(MobileNetworkInUseDialog dialog) {
                            todoDown();
                        }
                    });
                    dialog.show();


                } else if (networktype == 0) {
                    Debug.printline("");

                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                    dialog.show();

                } else if (networktype == 4) {

                    todoDown();

                }
            }
        }


    }


    /**
     * Counts the file as complete only when it exists and the saved in-progress and finished sizes
     * for this version are both nonzero and equal. For version 12 the keys are l12 and c12, so
     * sizes of 3000 and 5000 mean a partial file and lead to a fresh download.
     */
    private boolean localHasAPK(String downfilePath) {


        boolean ishas = false;

        File file = new File(downfilePath);

        if (file.exists()) {
            long loadingSize = SystemSettingHelper.getDownLoadingSize(context, "l" + version);
            long compliteSize = SystemSettingHelper.getDownLoadingSize(context, "c" + version);
            Debug.printline("loadingSize:" + loadingSize + "__compliteSize:" + compliteSize);
            if (loadingSize != 0 && compliteSize != 0 && loadingSize == compliteSize) {
                ishas = true;
            }
        }


        return ishas;
    }

    private Intent getInstallIntent(String filePath) {

        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        String type = "application/vnd.android.package-archive";
        File f = new File(filePath);
        intent.setDataAndType(Uri.fromFile(f), type);


        return intent;

    }

    private void todoDown() {
        // The cast requires the dialog to have been built with an Activity context; any other
        // Context throws ClassCastException here.
        Intent startIntent = new Intent((Activity) context, UpdateService.class);
        startIntent.putExtra("downUrl", downUrl);
        startIntent.putExtra("version", version);
        context.startService(startIntent);

    }
}
