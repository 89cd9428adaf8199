package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Transparent full-screen dialog in which a coin flies from a finished task's coin icon to the
 * user's coin count. It closes itself when the coin arrives; done() runs on every dismiss, so the
 * caller refreshes the count even when back closes it early.
 */
public class CurrentThemeAddCoinDialog extends Dialog {
    private Context context;
    private Display display;
    private Window window;
    private View root;
    private ImageView coin;
    private ImageView fromView;
    private TextView toView;
    private CallBack callBack;

    public interface CallBack {
        void done();
    }

    public CurrentThemeAddCoinDialog(Context context, ImageView fromView, TextView toView, CallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.fromView = fromView;
        this.toView = toView;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_current_theme_add_coin);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        root = findViewById(R.id.dialog_add_coin_root);
        coin = (ImageView) findViewById(R.id.dialog_add_coin_icon);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callBack.done();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Positions are known only after the first layout pass.
        root.post(new Runnable() {
            @Override
            public void run() {
                flyCoin();
            }
        });
    }

    private void windowDeplay() {
        window = getWindow();
        // The screen behind stays bright so the coin can be followed to the count.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }

    /**
     * Both ends are the centres of the two views, taken on screen and made relative to the root.
     */
    private void flyCoin() {
        int[] rootLocation = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        root.getLocationOnScreen(rootLocation);
        fromView.getLocationOnScreen(from);
        toView.getLocationOnScreen(to);
        float fromX = from[0] - rootLocation[0] + (fromView.getWidth() - coin.getWidth()) / 2f;
        float fromY = from[1] - rootLocation[1] + (fromView.getHeight() - coin.getHeight()) / 2f;
        float toX = to[0] - rootLocation[0] + (toView.getWidth() - coin.getWidth()) / 2f;
        float toY = to[1] - rootLocation[1] + (toView.getHeight() - coin.getHeight()) / 2f;
        coin.setVisibility(View.VISIBLE);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(coin, "translationX", fromX, toX),
                ObjectAnimator.ofFloat(coin, "translationY", fromY, toY),
                ObjectAnimator.ofFloat(coin, "scaleX", 1.5f, 0.8f),
                ObjectAnimator.ofFloat(coin, "scaleY", 1.5f, 0.8f));
        as.setDuration(1000);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        as.start();
    }
}
