/*
 * Shows a bottom-anchored, full-display notice, plays a sound each time it is shown, and closes on
 * a tap or after a delay. onCreate inflates the layout, wires dismissal to a tap on the root view
 * and posts a 4600 ms dismiss. show places the window at the bottom, animates it, sizes it to the
 * display stored in onCreate and then plays the sound.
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
import com.ixleria.english.donutabc.util.SoundUtil;

public class NetworkUngelivableDialog extends Dialog implements View.OnClickListener {

    private Context context;
    Display display;
    private Window window;

    public NetworkUngelivableDialog(Context context) {
        super(context, R.style.dialog_bottom);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.bottomdialog_network_ungelivable, null);
        setContentView(view);
        view.setOnClickListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        setMsg();

        Handler handler = new Handler();
        // Posted once from onCreate, so the timer counts from the first show only.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismiss();

            }
        }, 4600);

    }

    /**
     * Empty here, so the layout's own content is shown unchanged.
     */
    public void setMsg() {

    }


    @Override
    public void show() {

        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_ainmation);
        windowDeplay();

        // Played on every show call, after sizing, so showing the same instance again replays it.
        SoundUtil.getInstance().playSound(R.raw.badnetwork);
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
