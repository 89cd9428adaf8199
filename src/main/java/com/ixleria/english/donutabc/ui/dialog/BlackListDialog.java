/*
 * Full-screen dialog for a restricted account, with an animated head picture and an explanation
 * set as HTML in onCreate. Touching outside and pressing back do not close it. Its one button
 * dismisses the dialog, ends the analytics session and closes the app's activities, so the user
 * cannot go back into the app from here.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shown to a blacklisted account (REJECT below 0). Like ShutDownDialog it cannot be left: back is
 * swallowed and the only button closes the app.
 */
public class BlackListDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Display display;
    private Window window;
    Button exitBtn;
    ImageView donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;

    public BlackListDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_black_list);
        // Touching outside does not close the dialog; with back also consumed below, the button is
        // the only way out.
        setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        exitBtn = (Button) findViewById(R.id.dialog_black_list_btn);
        donutHead = (ImageView) findViewById(R.id.dialog_black_list_donut_head);
        // The layout's head image must hold an AnimationDrawable, or this cast throws.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_black_list_tip);
        exitBtn.setOnClickListener(this);
        tip.setText(Html.fromHtml("<font color=#783000>您的账号存在异常，已被限制使用。</font><br>"
                + "<font color=#f33f02>如有疑问，请发送邮件至 support@mail.example</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Sized after super.show(), which creates the window on first use and runs onCreate, so
        // display is set by then.
        windowDeplay();
        donutHeadDrawable.start();
    }

    private void windowDeplay() {
        // The window takes the full display size in pixels.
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
        // Analytics are told the process is ending before the app's activities are closed.
        MobclickAgent.onKillProcess(context);
        App.getInstance().cloaseAppActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so it neither cancels the dialog nor reaches the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
