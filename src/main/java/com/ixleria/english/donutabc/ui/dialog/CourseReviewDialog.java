/*
 * Carries no data: the constructor only keeps the context. The first show() runs onCreate, which
 * inflates the layout, stores the display, wires both views and writes a fixed three-line HTML
 * tip. The overridden show() then resizes the window to the display and starts the head animation,
 * and every click simply dismisses.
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
 * Explains when the review unit (unit 6) opens: for free, once units 1-5 of its level are all
 * unlocked and downloaded. Both buttons only close it.
 */
public class CourseReviewDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    private Window window;
    Button okBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;

    public CourseReviewDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_review);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        okBtn = (Button) findViewById(R.id.dialog_course_review_btn);
        close = (ImageView) findViewById(R.id.dialog_course_review_close);
        donutHead = (ImageView) findViewById(R.id.dialog_course_review_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_course_review_tip);
        okBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        // The text is fixed here rather than in a setter, so it is written once per dialog
        // instance, when onCreate runs on the first show.
        tip.setText(Html.fromHtml("<font color=#783000>复习单元不需要纳币哦！</font><br>"
                + "<font color=#f33f02>解锁并下载本级前5个单元后，</font><br>"
                + "<font color=#783000>复习单元就会免费开启。</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Must come after super.show(), because display is null until onCreate has run.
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
        // There is no check of v, so okBtn and close both end up here, and no callback exists to
        // tell the caller which one was tapped.
        dismiss();
    }
}
