/*
 * Full-screen notice giving the feedback address, with an animated head picture. onCreate binds
 * the views and sets the text. show sizes the window to the display and then starts the animation.
 * Every click, on the button or on the close icon, dismisses the dialog.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

/**
 * Contact notice, shown where no mail app can take the feedback mail: it gives the feedback
 * address instead. Both buttons only close it.
 */
public class AboutUsDialog extends Dialog implements View.OnClickListener {
    /**
     * Set in onCreate. The first show() runs onCreate before the window is sized, so it is ready
     * by then.
     */
    Display display;
    private Activity activity;
    private Window window;
    Button gotItBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;

    public AboutUsDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_us);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        gotItBtn = (Button) findViewById(R.id.dialog_about_us_btn);
        close = (ImageView) findViewById(R.id.dialog_about_us_close);
        donutHead = (ImageView) findViewById(R.id.dialog_about_us_donut_head);
        // The head image's drawable in dialog_about_us must be an AnimationDrawable, or this cast
        // throws.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_about_us_tip);
        gotItBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        setMsg();
    }

    public void setMsg() {
        // Three lines built with Html.fromHtml; the second line's address is in a second colour.
        tip.setText(Html.fromHtml("<font color=#783000>《多纳学英语》问题反馈</font><br>"
                + "<font color=#783000>请发送邮件至：</font><font color=#f33f02>support@mail.example</font><br>"
                + "<font color=#783000>我们会尽快回复您。</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Sizing has to come after super.show(), which creates the window on its first call.
        windowDeplay();
        donutHeadDrawable.start();
    }

    private void windowDeplay() {
        // The display size in pixels becomes the window size, so the dialog covers the whole
        // screen.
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
    }
}
