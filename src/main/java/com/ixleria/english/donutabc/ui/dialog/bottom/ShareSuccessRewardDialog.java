/*
 * Shows a bottom-anchored, full-display dialog from the share layout, with a coin hint based on
 * the stored user record. onCreate inflates the layout, finds the hint view by the same id the
 * register and appraisal dialogs use, sends root-view taps to dismiss, fills the hint and posts a
 * timed dismiss. show places the window at the bottom, animates it and sizes it from the display
 * kept in onCreate.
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

import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;

public class ShareSuccessRewardDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Display display;
    private Window window;
    private TextView bottomdialog_register_success_reward_unlock_text;

    public ShareSuccessRewardDialog(Context context) {
        super(context, R.style.dialog_bottom);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.bottomdialog_share_success_reward, null);
        setContentView(view);
        bottomdialog_register_success_reward_unlock_text = (TextView) findViewById(R.id.bottomdialog_register_success_reward_unlock_text);


        view.setOnClickListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        setMsg();

        Handler handler = new Handler();
        // Scheduled once in onCreate, so repeated show calls on the same instance do not restart
        // the 4600 ms countdown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismiss();

            }
        }, 4600);

    }

    /**
     * The hint needs more than 50 coins plus any unbought level among 1 to 6. With 51 coins and
     * only level 2 unbought it shows 51; at exactly 50 coins it clears the text because the test
     * is strict.
     */
    private void setMsg() {

        // 如果金币数量大于50，而且有单元没有被解锁，提示可以解锁新单元。


        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();

        int coinNumber = userDBModel.getIntCoinNumber();


        boolean needBuyALl = true;
        if (userDBModel.isBuyLevel(1) && userDBModel.isBuyLevel(2)
                && userDBModel.isBuyLevel(3) && userDBModel.isBuyLevel(4)
                && userDBModel.isBuyLevel(5) && userDBModel.isBuyLevel(6)) {
            needBuyALl = false;
        }

        if (coinNumber > 50 && needBuyALl) {
            bottomdialog_register_success_reward_unlock_text.setText("你已有" + coinNumber + "纳币，可以解锁新单元啦！");

        } else {
            bottomdialog_register_success_reward_unlock_text.setText("");
        }

    }


    @Override
    public void show() {

        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_dialog_ainmation);
        // Placed after super.show() because display is assigned only in onCreate, which the first
        // show runs.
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
