/*
 * Price and balance are fixed in the constructor and rendered once the layout exists.
 * Dialog.show() runs onCreate on the first show, which inflates the view, stores the default
 * Display and fills the tip. The overridden show() then stretches the window to that display and
 * starts the head animation. The dialog is its own click listener, so both the exchange button and
 * the close icon end in dismiss() followed by exactly one callback method.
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
 * Asks before a unit is unlocked with coins: shows the price and the user's balance. The exchange
 * button closes the dialog and hands the price to the callback with type 2 (one unit).
 */
public class CourseExchangeDialog40 extends Dialog implements View.OnClickListener {
    /** 解锁年级(1)，解锁单元(2) */
    public static final int TYPE_UNIT = 2;

    /**
     * Set in onCreate and read by windowDeplay, so the window can only be sized after the first
     * show has created the content.
     */
    Display display;
    private Context context;
    private Window window;
    Button exchangeBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Price of the unit in coins; shown by setMsg and passed unchanged to onExchangeBtn.
     */
    private int needCoinNumber;
    /**
     * Balance shown in the tip only; nothing here compares it with the price.
     */
    private int coinNumber;
    private CourseExchangeCallBack callBack;

    public interface CourseExchangeCallBack {
        void done();

        void onExchangeBtn(int needCoinNumber, int type);
    }

    public CourseExchangeDialog40(Context context, int needCoinNumber, int coinNumber, CourseExchangeCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.needCoinNumber = needCoinNumber;
        this.coinNumber = coinNumber;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_exchange40);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        exchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_btn);
        close = (ImageView) findViewById(R.id.dialog_course_exchange_close);
        donutHead = (ImageView) findViewById(R.id.dialog_course_exchange_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_course_exchange_tip);
        exchangeBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        setMsg();
    }

    /**
     * Reads tip, which exists only after onCreate has run. The two numbers are joined into HTML: a
     * price of 30 and a balance of 45 give a first line ending in 30 coins in the second colour,
     * and a second line stating 45 coins and asking to confirm.
     */
    public void setMsg() {
        tip.setText(Html.fromHtml("<font color=#783000>解锁本单元需要</font><font color=#f33f02>" + needCoinNumber + "纳币</font><br>"
                + "<font color=#783000>你现在有" + coinNumber + "纳币，确定兑换吗？</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(), because the first show is what runs onCreate and sets display;
        // the window can be resized only then.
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
            case R.id.dialog_course_exchange_btn:
                dismiss();
                // The callback gets the same price the tip showed, plus TYPE_UNIT, after dismiss()
                // has been called.
                callBack.onExchangeBtn(needCoinNumber, TYPE_UNIT);
                break;
            case R.id.dialog_course_exchange_close:
                dismiss();
                // The close path reports through done(), so the caller can tell it apart from an
                // exchange.
                callBack.done();
                break;
        }
    }
}
