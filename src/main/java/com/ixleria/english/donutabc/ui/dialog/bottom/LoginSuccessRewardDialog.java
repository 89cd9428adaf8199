/*
 * Shows a bottom-anchored, full-display welcome-back dialog that closes on a tap or after a delay.
 * onCreate inflates the layout, wires the root view's click to dismiss, sets a fixed message and
 * starts a 4600 ms auto-dismiss timer. show then moves the window to the bottom, applies the slide
 * animation and sizes it from the display captured in onCreate.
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
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

public class LoginSuccessRewardDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int numOfContinuousLogin;
    private Display display;
    private Window window;
    private TextView bottomdialog_login_success_reward_text1;

    public LoginSuccessRewardDialog(Context context, int numOfContinuousLogin) {
        super(context, R.style.dialog_bottom);
        this.context = context;
        this.numOfContinuousLogin = numOfContinuousLogin;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.bottomdialog_login_success_reward, null);
        setContentView(view);
        bottomdialog_login_success_reward_text1 = (TextView) findViewById(R.id.bottomdialog_login_success_reward_text1);
        // The listener is on the inflated root, so a tap anywhere in the dialog's content closes
        // it.
        view.setOnClickListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        setMsg();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismiss();

            }
        }, 4600);

    }

    /**
     * The message is a fixed string, so it is the same every time the dialog appears.
     */
    private void setMsg() {

        bottomdialog_login_success_reward_text1.setText("欢迎回来！今天可获得3");

    }


    @Override
    public void show() {

        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_ainmation);
        // Sizing reads display, which exists only once onCreate has run during the first
        // super.show(), so it must follow that call.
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
