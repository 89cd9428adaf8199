/*
 * Level and unit are kept from the constructor and written into the tip when the first show() runs
 * onCreate. onCreate also stores the display and wires the download button and close icon to
 * onClick. The overridden show() then stretches the window to the display and starts the head
 * animation. The two clicks differ only in whether done() follows the dismiss.
 */
package com.ixleria.english.donutabc.ui.dialog;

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
 * Tells that a unit was unlocked. The download button closes the dialog and calls done(); the
 * close icon only closes it.
 */
public class CourseUnLockOkDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    private Window window;
    Button downBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Shown only, as the number after Level in the tip.
     */
    private int level;
    /**
     * Shown after Unit; for example, level 2 and unit 3 give Level 2 Unit 3 in the second colour.
     */
    private int unit;
    private CourseUnLockCallBack callBack;

    public interface CourseUnLockCallBack {
        void done();
    }

    public CourseUnLockOkDialog(Context context, int level, int unit, CourseUnLockCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.level = level;
        this.unit = unit;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_unlock_ok);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        downBtn = (Button) findViewById(R.id.dialog_course_unlock_ok_btn);
        close = (ImageView) findViewById(R.id.dialog_course_unlock_ok_close);
        donutHead = (ImageView) findViewById(R.id.dialog_course_unlock_ok_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_course_unlock_ok_tip);
        downBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        // Written once, in onCreate, from the fixed level and unit, so a dialog instance cannot be
        // reused for another unit.
        tip.setText(Html.fromHtml("<font color=#783000>恭喜你！</font><br>"
                + "<font color=#f33f02>Level " + level + " Unit " + unit + " 解锁成功，</font><br>"
                + "<font color=#783000>下载后就可以开始学习啦。</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Follows super.show(), since display and the window exist only after the first show has
        // run onCreate.
        windowDeplay();
        donutHeadDrawable.start();
    }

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
        switch (v.getId()) {
            case R.id.dialog_course_unlock_ok_btn:
                dismiss();
                // done() is the only callback and runs after dismiss(); the close case below skips
                // it, so a close is silent to the caller.
                callBack.done();
                break;
            case R.id.dialog_course_unlock_ok_close:
                dismiss();
                break;
        }
    }
}
