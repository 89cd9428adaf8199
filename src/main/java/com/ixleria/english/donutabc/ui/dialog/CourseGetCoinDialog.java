/*
 * A message is built from three inputs: whether a course or a book is meant, the price, and the
 * missing amount. Any tap then becomes a dismiss and at most one callback. All values are fixed in
 * the constructor. The first show() runs onCreate, which inflates the layout, stores the display,
 * wires all three views to onClick and writes the tip; show() then sizes the window to the display
 * and starts the head animation.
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
 * Not enough coins: shows the price and how many coins are missing, and offers earning or buying
 * coins. Each button closes the dialog before its callback runs.
 */
public class CourseGetCoinDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    private Window window;
    Button earnBtn, purchaseBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;
    /** true: the coins are for a course unit; false: for a picture book */
    private boolean isCourse;
    private int needCoinNumber;
    /**
     * Shown as passed and not derived from needCoinNumber, so the caller supplies the difference;
     * for example, 30 needed with 10 held would be passed as 20.
     */
    private int lackCoinNumber;
    private CourseGetCoinCallback callback;

    public interface CourseGetCoinCallback {
        void onPurchaseBtnClicked();

        void onEarnBtnClicked();
    }

    public CourseGetCoinDialog(boolean isCourse, Context context, int needCoinNumber, int lackCoinNumber, CourseGetCoinCallback callback) {
        super(context, R.style.dialog);
        this.isCourse = isCourse;
        this.context = context;
        this.needCoinNumber = needCoinNumber;
        this.lackCoinNumber = lackCoinNumber;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_get_coin);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        earnBtn = (Button) findViewById(R.id.dialog_course_get_coin_earn_btn);
        purchaseBtn = (Button) findViewById(R.id.dialog_course_get_coin_purchase_btn);
        close = (ImageView) findViewById(R.id.dialog_course_get_coin_close);
        donutHead = (ImageView) findViewById(R.id.dialog_course_get_coin_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_course_get_coin_tip);
        earnBtn.setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        setMsg();
    }

    /**
     * isCourse picks the leading phrase: true gives the unlock-unit text, false the exchange-book
     * text. For example, true, 30 and 20 read as unlocking needs 30 coins and 20 are still
     * missing. Only valid after onCreate has found tip.
     */
    public void setMsg() {
        String what = isCourse ? "解锁本单元" : "兑换本绘本";
        tip.setText(Html.fromHtml("<font color=#783000>" + what + "需要" + needCoinNumber + "纳币，</font>"
                + "<font color=#f33f02>还差" + lackCoinNumber + "纳币。</font><br>"
                + "<font color=#783000>快去赚取或充值纳币吧！</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), since display is set by onCreate during the first show.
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
        // Runs for every wired view, so the close icon also dismisses; it has no case of its own
        // and so triggers no callback.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_course_get_coin_earn_btn:
                callback.onEarnBtnClicked();
                break;
            case R.id.dialog_course_get_coin_purchase_btn:
                callback.onPurchaseBtnClicked();
                break;
        }
    }
}
