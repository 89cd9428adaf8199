/*
 * Shows a full-screen prompt asking an unregistered user to log in, with an animated head image
 * and a warning text. onCreate binds the views and fills the text. The platform runs onCreate from
 * the first show(), so show() stretches the window to the display and starts the animation only
 * after calling super.show(). Tapping close only dismisses the dialog; tapping the login button
 * dismisses it, opens the login screen and then notifies the optional callback.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.Debug;

public class UnLoginDialog extends Dialog implements View.OnClickListener {
    Display display;
    private Context context;
    Button toLogin;
    ImageView close, donutHead;// 关闭btn
    RelativeLayout rootLayout;
    private Window window;
    TextView login_tip;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Optional listener; null is allowed and is checked before done() is called, which happens
     * only after the login screen has been started.
     */
    private UnLoginCallBack callBack;

    public interface UnLoginCallBack {
        public void done();

    }

    public UnLoginDialog(Context context, UnLoginCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlogin);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        toLogin = (Button) findViewById(R.id.dialog_unlogin_btn);
        close = (ImageView) findViewById(R.id.dialog_unlogin_close);
        donutHead = (ImageView) findViewById(R.id.dialog_unlogin_donut_head);
        // The layout must give the head image an AnimationDrawable, or this cast throws
        // ClassCastException; show() starts it later.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        login_tip = (TextView) findViewById(R.id.dialog_unlogin_tip);
        close.setOnClickListener(this);
        toLogin.setOnClickListener(this);

        setMsg();
        initCoinAnimation();
    }

    public void setMsg() {
        // Colored HTML tip: it warns that deleting the app loses personal data, with that clause
        // in a second color and followed by a line break, and urges the user to register or log in
        // soon.
        login_tip.setText(Html.fromHtml("<font color=#783000>一旦删除App，</font>" + "<font color=#f33f02>您的个人数据将会丢失。<br></font>" + "<font color=#783000>为保障您的权益，我们强烈建议您尽快注册/登录。</font>"));
    }

    public void recodeGetGiftBox() {

    }

    public void initCoinAnimation() {
    }

    public void CoinOutAnimation() {
    }

    public void BoxAnimation() {
    }

    public void CoinInAnimation() {
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() because the first show() triggers onCreate, which sets display
        // and donutHeadDrawable; using either before that would hit null fields.
        windowDeplay();
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置dialog 的宽高
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are the full display size in pixels, so the dialog window covers the
        // whole screen.
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_unlogin_close: {
                dismiss();
                Debug.printline("close");
                break;
            }
            case R.id.dialog_unlogin_btn:
                dismiss();
                // Context must be an Activity here, or the cast throws ClassCastException; the
                // dialog is already dismissed, and the callback runs after the login screen has
                // been started.
                EntryLoginActivity.goLoginActivity((Activity) context);
                if (callBack != null) {
                    callBack.done();
                }
                break;
        }
    }


}
