/*
 * Shows a full-screen dialog that reveals a finished achievement. A pulsing question-mark tile,
 * tinted with the given hex color, waits for a tap. The tap spins the tile and starts a rotating
 * light. At 900 ms the tile is swapped for the achievement icon. At 2900 ms the icon shrinks and
 * flies toward the screen point in location, and the dialog dismisses itself. Dismissal clears the
 * static isShowing flag and tells the home screen to show and animate its achievement star.
 * onCreate must run before windowDeplay, because it sets display.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class DialogCompleteAchievement extends Dialog {
    private Context context;
    Display display;
    private Window window;
    private ImageView dialog_complete_achievement_icon; //成就缩略图
    private ImageView dialog_complete_achievement_light; //背景光晕
    private ImageView dialog_complete_achievement_wenhao; //问号
    private ImageView bottom_item; //下面小图
    private ImageView dialog_achievement_complete_wenhao_bg;

    private RelativeLayout dialog_complete_achievement_rl;
    private RelativeLayout dialog_complete_achievement_wenhao_rl;

    /**
     * Drawable resource id, set as the icon's background in onCreate.
     */
    private int icon_id;  //icon资源
    /**
     * Screen x and y. The small bottom image is placed here, and the icon's closing flight ends
     * here.
     */
    private int[] location;
    /**
     * Shared across instances and cleared only by the dismiss listener.
     */
    public static boolean isShowing = false;
    private TextView text;
    /**
     * Hex color digits without a leading '#'. onCreate adds the '#' before parsing.
     */
    private String color;


    public DialogCompleteAchievement(Context context, int icon_id, String color,int[] location) {
        super(context, R.style.dialog);
        this.context = context;
        this.icon_id = icon_id;
        this.location = location;
        this.color = color;
        Debug.e("DiaDebugComplete" , "DialogComplete:" + color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete_achievement);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        dialog_achievement_complete_wenhao_bg = (ImageView) findViewById(R.id.dialog_achievement_complete_wenhao_bg);
        dialog_complete_achievement_icon = (ImageView) findViewById(R.id.dialog_complete_achievement_icon);
        dialog_complete_achievement_icon.setBackgroundResource(icon_id);
        dialog_complete_achievement_light = (ImageView) findViewById(R.id.dialog_complete_achievement_light);
        dialog_complete_achievement_rl = (RelativeLayout) findViewById(R.id.dialog_complete_achievement_rl);
        dialog_complete_achievement_wenhao_rl = (RelativeLayout) findViewById(R.id.dialog_complete_achievement_wenhao_rl);
        dialog_complete_achievement_wenhao = (ImageView) findViewById(R.id.dialog_complete_achievement_wenhao);
        bottom_item = (ImageView) findViewById(R.id.bottom_item);
        text = (TextView)findViewById(R.id.dialog_complete_achievement_text);

        // Absolute placement taken straight from location, so the dialog window must fill the
        // screen for these coordinates to match the screen.
        bottom_item.setX(location[0]);
        bottom_item.setY(location[1]);

        // Gentle 5% pulse about the view's center that waits for the tap. REVERSE makes it grow
        // and shrink, 800 ms each way.
        Animation animation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);// 设置动画持续时间
        animation.setRepeatCount(10000);
        animation.setRepeatMode(Animation.REVERSE);

        dialog_complete_achievement_wenhao.setAnimation(animation);
        animation.startNow();
        // A tap anywhere starts the reveal while the question mark is still showing. Once the
        // reveal has started, or the tile is hidden, a tap dismisses at once, which also cuts the
        // animation short.
        dialog_complete_achievement_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isClick && dialog_complete_achievement_wenhao_rl.getVisibility() == View.VISIBLE) {
                    // Runs the tile's own listener, so both taps follow one start path. That
                    // listener has already set isClick by the time it returns.
                    dialog_complete_achievement_wenhao_rl.performClick();
                    isClick = true;
                }else{
                    dismiss();
                }
            }
        });

        dialog_complete_achievement_wenhao_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guard so the reveal sequence starts at most once per dialog.
                if(!isClick){
                    isClick = true;
                    Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.dialog_complete_achievement_light_rotate);
                    LinearInterpolator lir = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lir);
                    dialog_complete_achievement_light.startAnimation(rotateAnimation);
                    dialog_complete_achievement_light.setVisibility(View.VISIBLE);

                    // Stops the pulse and resets the scale so the flip starts from normal size.
                    dialog_complete_achievement_wenhao.clearAnimation();
                    dialog_complete_achievement_wenhao.setScaleX(1.0f);
                    dialog_complete_achievement_wenhao.setScaleY(1.0f);
                    MyAnimation animation = new MyAnimation();
                    // Three runs of 300 ms each take 900 ms in total. This matches the 900 ms
                    // delay before the tile is swapped for the icon.
                    animation.setRepeatCount(2);
                    dialog_complete_achievement_wenhao_rl.startAnimation(animation);
                    SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed_wenhao);

                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            change_handler1.sendEmptyMessage(0);
                        }
                    }, 900);
                    // 2900 ms is the 900 ms flip plus the 2 s the revealed icon stays lit before
                    // it moves.
                    moveHandler.sendEmptyMessageDelayed(1,2900);
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the completion sound that show() starts, in case it is still playing.
                SoundUtil.getInstance().stopSound(R.raw.sound_achievement_complete);
                isShowing = false;
                HomeActivity40L.showAchievementStar();
                HomeActivity40L.playAchievementStarAnimation();
                Debug.e("playAchievementStarAni" , "playAchievementStarAnimation");
            }
        });

        Bitmap b = BitmapFactory.decodeResource(context.getResources(),R.drawable.achievement_list_item_rl_bg);
        BitmapDrawable bd = new BitmapDrawable(b);
        // MULTIPLY tints the shared background bitmap with the color. Color.parseColor throws
        // IllegalArgumentException if color is not valid hex.
        bd.setColorFilter(Color.parseColor("#"+color), PorterDuff.Mode.MULTIPLY);
        dialog_achievement_complete_wenhao_bg.setBackground(bd);
    }

    private boolean isClick = false;

    /**
     * Runs when the flip ends. It hides the question-mark tile and its text and shows the icon in
     * the same place.
     */
    private final Handler change_handler1 = new Handler() {    //900ms后将问号变成图
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog_complete_achievement_wenhao_rl.setVisibility(RelativeLayout.INVISIBLE);
            dialog_complete_achievement_icon.setVisibility(ImageView.VISIBLE);
            text.setVisibility(TextView.INVISIBLE);
        }
    };

    private final Handler moveHandler = new Handler() { //图变亮2s后开始移动
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            iconMoveToAchievement();
        }
    };

    /**
     * Fades out the light, then over 1000 ms shrinks the icon to nothing while moving it toward
     * location. The dialog closes slightly before the motion ends.
     */
    private void iconMoveToAchievement() {
        Debug.e("aaaa","iconMoveToAchievement");
        dialog_complete_achievement_light.clearAnimation();
        dialog_complete_achievement_light.setVisibility(View.INVISIBLE);
        AnimatorSet as ;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int [] fromLocation = new int[2];
        dialog_complete_achievement_icon.getLocationOnScreen(fromLocation);
        float width = App.ctx.getResources().getDimension(R.dimen.home_layout_menu_img2_w);
        float height = App.ctx.getResources().getDimension(R.dimen.home_layout_menu_img2_h);
        as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleX",
                        new float[] { 1.0f, 0.0f }).setDuration(1000),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleY",
                        new float[] { 1.0f, 0.0f }).setDuration(1000),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationX",
                        new float[] {0.0f,  width/2 + location[0] - (int)(dm.widthPixels * 1.0/2) }).setDuration(1000),
                ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationY",
                        new float[] {0.0f, height/2 + location[1] - (int)(dm.heightPixels * 1.0/2)}).setDuration(1000)
        );
        as.start();
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses at 950 ms, just before the 1000 ms set finishes. The icon is then
                // hidden so no last frame stays visible.
                dismiss();
                dialog_complete_achievement_icon.setVisibility(View.INVISIBLE);
                Debug.e("aaaa","iconMoveToAchievement dismiss");
            }
        }, 950);

    }

    /**
     * Spins a view one full turn about its vertical axis using a 3D camera, with the pivot at the
     * view's center.
     */
    private class MyAnimation extends Animation {
        Camera camera = new Camera();
        int centerX;
        int centerY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            this.centerX = width / 2;
            this.centerY = height / 2;
            // Duration and interpolator are set here instead of by the caller, so every run lasts
            // 300 ms at constant speed.
            setDuration(300);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(360 * interpolatedTime);
            camera.getMatrix(matrix);
            // Shifting by minus the center before the camera transform, and back after it, makes
            // the turn pivot on the view's middle instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            // Restores the camera state saved above so rotations do not pile up across frames.
            camera.restore();
        }

    }

    public void show() {
        // super.show() triggers onCreate on first show, so display is set before windowDeplay
        // reads it.
        super.show();
        windowDeplay();
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_complete);
    }
    /**
     * Sizes the dialog window to the full display so the overlay covers the whole screen.
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }
}
