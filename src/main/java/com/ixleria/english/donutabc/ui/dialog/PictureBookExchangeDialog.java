/*
 * Price and balance are fixed in the constructor and written into the tip by onCreate, which the
 * first show() runs. onCreate also stores the display and wires the exchange button and close
 * icon. The overridden show() then stretches the window to the display and starts the head
 * animation. The two clicks take different paths: exchange passes the live dialog out, while close
 * dismisses before reporting.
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
 * Asks before a picture book is bought with coins: shows the price and the user's balance. The
 * exchange button hands the dialog to the callback, which closes it; the close icon calls done().
 */
public class PictureBookExchangeDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    private Window window;
    Button exchangeBtn;
    ImageView close, donutHead;
    TextView tip;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Shown in the tip only; the callback receives the dialog rather than the price, so the caller
     * must keep its own copy.
     */
    private int needCoinNumber;
    private int coinNumber;
    private PictureBookExchangeCallBack callBack;

    public interface PictureBookExchangeCallBack {
        void done();

        void onExchangeBtn(PictureBookExchangeDialog dialog);
    }

    public PictureBookExchangeDialog(Context context, int needCoinNumber, int coinNumber, PictureBookExchangeCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.needCoinNumber = needCoinNumber;
        this.coinNumber = coinNumber;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_book_exchange);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        exchangeBtn = (Button) findViewById(R.id.dialog_picture_book_exchange_btn);
        close = (ImageView) findViewById(R.id.dialog_picture_book_exchange_close);
        donutHead = (ImageView) findViewById(R.id.dialog_picture_book_exchange_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        tip = (TextView) findViewById(R.id.dialog_picture_book_exchange_tip);
        exchangeBtn.setOnClickListener(this);
        close.setOnClickListener(this);
        // For example, 20 and 50 give a first line with 20 coins in the second colour and a second
        // line stating 50 coins and asking to confirm.
        tip.setText(Html.fromHtml("<font color=#783000>兑换本绘本需要</font><font color=#f33f02>" + needCoinNumber + "纳币</font><br>"
                + "<font color=#783000>你现在有" + coinNumber + "纳币，确定兑换吗？</font>"));
    }

    @Override
    public void show() {
        super.show();
        // Follows super.show(), since display is set only when onCreate runs on the first show.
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
            case R.id.dialog_picture_book_exchange_btn:
                // Passes itself and stays showing; nothing on this path dismisses it, and repeated
                // taps call onExchangeBtn again.
                callBack.onExchangeBtn(this);
                break;
            case R.id.dialog_picture_book_exchange_close:
                dismiss();
                // done() runs after dismiss(), separate from the exchange path.
                callBack.done();
                break;
        }
    }
}
