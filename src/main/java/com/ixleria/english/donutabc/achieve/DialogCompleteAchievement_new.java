/*
 * Home-screen dialog for a newly earned achievement, shown in timed stages. show plays the
 * completion sound over a question mark that pulses between 100% and 105%. The first tap calls
 * reveal, which rotates the halo and spins the question mark three turns. After 900 ms it swaps in
 * the earned picture and name, and at 2900 ms it starts iconMoveToAchievement. That step shrinks
 * the picture toward the home trophy icon over 1000 ms and dismisses at 950 ms. Dismissing at any
 * stage stops the sound, drops pending steps, clears isShowing and asks HomeActivity40L to show
 * and animate its star.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * New-style version of DialogCompleteAchievement for the home screen: a pulsing question mark
 * that, when tapped, turns into the certificate or trophy just earned (AchievementConstant_new),
 * then shrinks toward the home trophy icon and closes.
 */
public class DialogCompleteAchievement_new extends Dialog {
    private Context context;
    Display display;
    private Window window;
    private ImageView dialog_complete_achievement_icon; //奖状或奖杯
    private ImageView dialog_complete_achievement_light; //背景光晕
    private ImageView dialog_complete_achievement_wenhao; //问号
    private TextView text;
    private RelativeLayout dialog_complete_achievement_rl;
    private RelativeLayout dialog_complete_achievement_wenhao_rl;

    private int index; // 成就index, from 1
    /**
     * Read as x at [0] and y at [1] of the trophy icon's top-left corner, since the move adds half
     * the icon size to reach its centre.
     */
    private int[] location; // 首页奖杯图标的位置
    /** Set by HomeActivity40L before a dialog is posted, cleared on every dismiss. */
    public static boolean isShowing = false;
    /**
     * Set by the first tap. It keeps reveal from running twice and turns later taps on the root
     * into dismiss.
     */
    private boolean isClick = false;
    /**
     * Holds the reveal and move steps, so dismiss can cancel them together.
     */
    private Handler handler = new Handler();

    public DialogCompleteAchievement_new(Context context, int index, int[] location) {
        super(context, R.style.dialog);
        this.context = context;
        this.index = index;
        this.location = location;
        Debug.e("DialogCompleteAchievement_new", "index:" + index);
    }

    /**
     * 奖状 rows 0-4 are achievements 1-5 and rows 5-10 achievements 11-16; 奖杯 rows 0-4 are
     * achievements 6-10.
     */
    private int getAchievementPic() {
        // index must be 1-16, since other values run past the arrays. Achievement 8 gives
        // JIANGBEI_S[2] and achievement 13 gives JIANGZHUANG_S[7].
        if (index >= 6 && index <= 10) {
            return AchievementConstant_new.Achievement_new_JIANGBEI_S[index - 6];
        } else if (index <= 5) {
            return AchievementConstant_new.Achievement_new_JIANGZHUANG_S[index - 1];
        }
        return AchievementConstant_new.Achievement_new_JIANGZHUANG_S[index - 6];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete_achievement_new);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        dialog_complete_achievement_icon = (ImageView) findViewById(R.id.dialog_complete_achievement_new_icon);
        dialog_complete_achievement_icon.setImageResource(getAchievementPic());
        dialog_complete_achievement_light = (ImageView) findViewById(R.id.dialog_complete_achievement_new_light);
        dialog_complete_achievement_rl = (RelativeLayout) findViewById(R.id.dialog_complete_achievement_new_rl);
        dialog_complete_achievement_wenhao_rl = (RelativeLayout) findViewById(R.id.dialog_complete_achievement_new_wenhao_rl);
        dialog_complete_achievement_wenhao = (ImageView) findViewById(R.id.dialog_complete_achievement_new_wenhao);
        text = (TextView) findViewById(R.id.dialog_complete_achievement_new_text);

        Animation animation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        // 10000 repeats of 800 ms, reversing each time, so the pulse lasts until reveal clears it.
        animation.setRepeatCount(10000);
        animation.setRepeatMode(Animation.REVERSE);
        dialog_complete_achievement_wenhao.setAnimation(animation);
        animation.startNow();

        dialog_complete_achievement_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first tap anywhere reveals the achievement; a later tap closes the dialog.
                if (!isClick) {
                    // Forwards the first tap to the question-mark handler, so a tap anywhere
                    // starts the reveal.
                    dialog_complete_achievement_wenhao_rl.performClick();
                } else {
                    dismiss();
                }
            }
        });
        dialog_complete_achievement_wenhao_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isClick) {
                    isClick = true;
                    reveal();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoundUtil.getInstance().stopSound(R.raw.sound_achievement_complete);
                // Cancels pending reveal, move and dismiss steps, so none runs after the dialog is
                // gone.
                handler.removeCallbacksAndMessages(null);
                // Reset on every dismiss, whatever the stage, so HomeActivity40L can post the next
                // dialog.
                isShowing = false;
                HomeActivity40L.showAchievementStar();
                HomeActivity40L.playAchievementStarAnimation();
            }
        });
    }

    /**
     * Spins the question mark for 900 ms while the light turns, swaps in the picture and the
     * achievement's name, and 2 s later moves it to the trophy icon.
     */
    private void reveal() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_complete_achievement_light_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The halo turns until iconMoveToAchievement clears it.
        dialog_complete_achievement_light.startAnimation(rotateAnimation);
        dialog_complete_achievement_light.setVisibility(View.VISIBLE);

        // Stops the pulse and resets its scale, so the spin starts from full size.
        dialog_complete_achievement_wenhao.clearAnimation();
        dialog_complete_achievement_wenhao.setScaleX(1.0f);
        dialog_complete_achievement_wenhao.setScaleY(1.0f);
        MyAnimation animation = new MyAnimation();
        // Repeat count 2 gives three 300 ms turns, 900 ms in all, which matches the 900 ms swap
        // below.
        animation.setRepeatCount(2);
        dialog_complete_achievement_wenhao_rl.startAnimation(animation);
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed_wenhao);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the question mark once the spin is over and shows the earned picture in
                // its place.
                dialog_complete_achievement_wenhao_rl.setVisibility(View.INVISIBLE);
                dialog_complete_achievement_icon.setVisibility(View.VISIBLE);
                text.setText("获得成就：" + AchievementConstant.achievementNames[index - 1]);
            }
        }, 900);
        // Starts 2900 ms after the tap, leaving the picture and name on screen for 2 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconMoveToAchievement();
            }
        }, 2900);
    }

    /**
     * The icon starts centred on screen, so it is moved by the distance from the screen centre to
     * the centre of the trophy icon at location.
     */
    private void iconMoveToAchievement() {
        dialog_complete_achievement_light.clearAnimation();
        dialog_complete_achievement_light.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Size of the home trophy icon, used to aim at its centre.
        float width = context.getResources().getDimension(R.dimen.home_layout_menu_img2_w);
        float height = context.getResources().getDimension(R.dimen.home_layout_menu_img2_h);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleX", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleY", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationX",
                        0.0f, width / 2 + location[0] - dm.widthPixels / 2),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationY",
                        0.0f, height / 2 + location[1] - dm.heightPixels / 2));
        as.setDuration(1000);
        as.start();
        // Dismisses at 950 ms, just before the 1000 ms move ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 950);
    }

    /**
     * Spins a view one full turn around its vertical axis.
     */
    private class MyAnimation extends Animation {
        /**
         * Camera builds the 3D rotation matrix for each frame.
         */
        Camera camera = new Camera();
        int centerX;
        int centerY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Centre of the animated view, used as the rotation axis.
            centerX = width / 2;
            centerY = height / 2;
            // Duration and interpolator are set here, so each turn lasts 300 ms at a steady speed.
            // The repeat count set by the caller is kept.
            setDuration(300);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            // At interpolatedTime 0.25 the view is turned 90° and seen edge-on; at 1.0 it is back
            // facing front.
            camera.rotateY(360 * interpolatedTime);
            camera.getMatrix(matrix);
            // The pre and post translations move the rotation axis from the view's left edge to
            // its centre.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            camera.restore();
        }
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Starts with show and is stopped by the dismiss listener.
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_complete);
    }

    private void windowDeplay() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-screen, so the root layout catches a tap anywhere.
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }
}
