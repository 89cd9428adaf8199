/*
 * Shows a bottom-anchored, full-display prompt built entirely from its layout, dismissed by a tap
 * on its content or after a delay. onCreate inflates the fixed layout, wires the tap, calls the
 * empty setMsg and posts the auto-dismiss. show then applies bottom gravity, the slide animation
 * and the display size captured in onCreate.
 */
package com.ixleria.english.donutabc.ui.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixleria.english.donutabc.pad.R;

public class PromptCoinToUnlockDialog extends Dialog implements View.OnClickListener {


    private Context context;
    Display display;
    private Window window;

    public PromptCoinToUnlockDialog(Context context) {
        super(context, R.style.dialog_bottom);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.bottomdialog_prompt_coin_to_unlock, null);
        setContentView(view);
        view.setOnClickListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        setMsg();

        Handler handler = new Handler();
        // Posted once from onCreate, so it closes the dialog 4600 ms after the first show, and a
        // later re-show gets no new timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismiss();

            }
        }, 4600);

    }

    public void setMsg() {


    }


    @Override
    public void show() {

        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_ainmation);
        // Must follow super.show(), since display is set in onCreate, which the first show
        // triggers.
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
    }
}
