/*
 * Full-screen dialog that shows the app's version code and name after their labels, with an
 * animated head image and one button that closes it. onCreate binds the views and writes the text.
 * show() then sizes the window to the display and starts the animation; both need the fields that
 * onCreate sets during the first show().
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

public class VersionInfoDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    Button gotItBtn;// 关闭btn
    private Window window;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    private TextView dialog_version_info_version_code_tv;
    private TextView dialog_version_info_version_name_tv;
    private TextView dialog_version_info_git_h_tv;

    public VersionInfoDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        donutHead = (ImageView) findViewById(R.id.dialog_version_info_donut_head);
        // The layout must give this image an AnimationDrawable, or the cast throws
        // ClassCastException.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        gotItBtn = (Button) findViewById(R.id.dialog_version_info_gotit_btn);
        gotItBtn.setOnClickListener(this);
        dialog_version_info_version_code_tv = (TextView) findViewById(R.id.dialog_version_info_version_code_tv);
        dialog_version_info_version_name_tv = (TextView) findViewById(R.id.dialog_version_info_version_name_tv);
        dialog_version_info_git_h_tv = (TextView) findViewById(R.id.dialog_version_info_git_h_tv);
        // Appends fixed values to the label text from the layout: "57" after the version-code
        // label and "4.3" after the version-name label; the hash view's text is replaced. Because
        // it appends, a second call would repeat the numbers.
        setMsg();
    }

    /**
     * 为版本信息提供版本信息 ^@^
     */
    public void setMsg() {
        //VersionCode
        dialog_version_info_version_code_tv.setText(dialog_version_info_version_code_tv.getText().toString() + "57");
        //VersionName
        dialog_version_info_version_name_tv.setText(dialog_version_info_version_name_tv.getText().toString() + "4.3");
        //gitHashCodeTv
        dialog_version_info_git_h_tv.setText("");
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Starts the frame animation only after super.show(), since onCreate, run by the first
        // show(), assigns donutHeadDrawable.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置dialog 的宽高
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window covers the full display width and height in pixels.
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The got-it button is the only view given this listener, and it just closes the
            // dialog.
            case R.id.dialog_version_info_gotit_btn:
                dismiss();
                break;
        }
    }


}
