/*
 * Lets the user pick one or more of seven interest themes and saves the choice together with the
 * child age tag passed in by the previous screen. The check mark image for each theme is the
 * selection state: taps toggle it, the saved tag from the local user record turns it on at start,
 * and the next-step handler reads it back. The chosen 1-based positions are joined into a
 * comma-separated string. That string goes to account creation when there is no real user, or is
 * saved to the cloud user and then copied to the local record. When
 * ChooseAgeActivity.isFromVideoActivity is set, the views pop in one after another, and finishing
 * leads to the home screen instead of just closing.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.NetworkNotAvailableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;

/**
 * 选择主题设置
 */
public class ChooseThemeActivity extends BaseActivity {
    private Button next_step;
    /**
     * These arrays run in parallel with the four id arrays: index i in each refers to theme number
     * i + 1. onCreate sizes them at 7, so adding a theme means changing every id array and those
     * sizes together.
     */
    private RelativeLayout[] themes;
    private int[] theme_ids = {R.id.choosetheme_theme1_rl, R.id.choosetheme_theme2_rl,
            R.id.choosetheme_theme3_rl, R.id.choosetheme_theme4_rl, R.id.choosetheme_theme5_rl,
            R.id.choosetheme_theme6_rl, R.id.choosetheme_theme7_rl};
    private int[] gou_ids = {R.id.choosetheme_theme1_gou, R.id.choosetheme_theme2_gou,
            R.id.choosetheme_theme3_gou, R.id.choosetheme_theme4_gou, R.id.choosetheme_theme5_gou,
            R.id.choosetheme_theme6_gou, R.id.choosetheme_theme7_gou};
    /**
     * A VISIBLE check mark means the theme is selected; nothing else records the selection.
     */
    private ImageView[] themes_gous;
    private int[] theme_image_ids = {R.id.choosetheme_theme1, R.id.choosetheme_theme2, R.id.choosetheme_theme3,
            R.id.choosetheme_theme4, R.id.choosetheme_theme5, R.id.choosetheme_theme6, R.id.choosetheme_theme7};
    private ImageView choosetheme_themes_image[];

    private int[] theme_text_ids = {R.id.choosetheme_theme1_text, R.id.choosetheme_theme2_text,
            R.id.choosetheme_theme3_text, R.id.choosetheme_theme4_text, R.id.choosetheme_theme5_text,
            R.id.choosetheme_theme6_text, R.id.choosetheme_theme7_text};
    private TextView choosetheme_themes_text[];

    private Button choosetheme_skip;
    /**
     * Taken from the incoming intent and passed on unchanged; it is null when the extra is absent.
     */
    private String childAgeTag = "";

    /**
     * Base step in milliseconds; every animation delay below is a multiple of it.
     */
    int duration = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetheme);

        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);


        childAgeTag = getIntent().getStringExtra("childAgeTag");

        next_step = (Button) findViewById(R.id.choosetheme_next_step);
        themes = new RelativeLayout[7];

        themes_gous = new ImageView[7];
        choosetheme_themes_image = new ImageView[7];
        choosetheme_themes_text = new TextView[7];

        // Stays empty when there is no local user record; the model may also return null, which
        // the loop checks before splitting.
        String themeTag = "";
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        if (userDBModel != null) {
            themeTag = userDBModel.getThemeTypeTag();
        }

        // Assumes every other per-theme array has at least theme_ids.length entries.
        for (int i = 0; i < theme_ids.length; i++) {
            final int temp_i = i;
            themes[i] = (RelativeLayout) findViewById(theme_ids[i]);
            themes_gous[i] = (ImageView) findViewById(gou_ids[i]);
            choosetheme_themes_image[i] = (ImageView) findViewById(theme_image_ids[i]);
            choosetheme_themes_text[i] = (TextView) findViewById(theme_text_ids[i]);

            // Turns off the platform click sound so only the custom choose sound plays.
            themes[i].setSoundEffectsEnabled(false);
            themes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundUtil.getInstance().playSound(R.raw.personalsetting_choose);
                    themes_gous[temp_i].setVisibility(themes_gous[temp_i].getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            });


            //判断是否有选择的主题
            if (themeTag != null && themeTag.length() != 0) {
                // The saved tag is matched by number, so "2,5" turns on the marks at indices 1 and
                // 4. Integer.parseInt throws NumberFormatException on any entry that is not a
                // plain integer, including one with spaces.
                String[] themes = themeTag.split(",");
                for (String theme : themes) {
                    if (Integer.parseInt(theme) == i + 1) {
                        themes_gous[i].setVisibility(View.VISIBLE);
                    }
                }
            }

            // The timing is staggered by index. The image and mark for theme i start at duration *
            // i + 2 * duration, so theme 1 starts at 600 ms and theme 7 at 2400 ms, each popping 0
            // → 1.1 → 1.0 over 300 ms. All labels appear together at 7 * 300 + 600 + 300 = 3000
            // ms.
            if (ChooseAgeActivity.isFromVideoActivity) {
                ViewHelper.setAlpha(choosetheme_themes_text[i], 0);
                ViewAnimator.animate(choosetheme_themes_text[i])
                        .alpha(0, 255)
                        .duration(1)
                        .startDelay(theme_ids.length * duration + duration * 2 + duration * 1)
                        .start();

                // The mark's scale is zeroed even when it is unselected, so the selected marks pop
                // in together with their images.
                ViewHelper.setScaleX(themes_gous[i], 0);
                ViewHelper.setScaleY(themes_gous[i], 0);
                ViewAnimator.animate(themes_gous[i])
                        .scale(0f, 1.1f, 1.0f)
                        .duration(duration)
                        .startDelay(duration * i + duration + duration * 1)
                        .start();


                ViewHelper.setScaleX(choosetheme_themes_image[i], 0);
                ViewHelper.setScaleY(choosetheme_themes_image[i], 0);
                ViewAnimator.animate(choosetheme_themes_image[i])
                        .scale(0f, 1.1f, 1.0f)
                        .duration(duration)
                        .startDelay(duration * i + duration + duration * 1)
                        .start();

                // This alpha animation lasts 1 ms and uses the same start delay as the image pop.
                // It serves as a timer, so the show sound plays once per theme as that image
                // starts to appear.
                ViewAnimator.animate(choosetheme_themes_image[i])
                        .alpha(255f, 255f, 255f)
                        .startDelay(duration * i + duration + duration * 1)
                        .duration(1)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                SoundUtil.getInstance().playSound(R.raw.personalsetting_show);
                            }
                        })
                        .start();
            }
        }


        choosetheme_skip = (Button) findViewById(R.id.choosetheme_skip);

        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用"," 分割
                String theme_type = "";
                // isFirst stays true when no mark is visible, so it doubles as the empty-selection
                // test below. For example, marks at indices 0, 2 and 6 build "1,3,7".
                boolean isFirst = true;
                for (int i = 0; i < theme_ids.length; i++) {
                    if (themes_gous[i].getVisibility() == View.VISIBLE) {
                        if (isFirst) {
                            isFirst = false;
                            theme_type += (i + 1);
                        } else {
                            theme_type += "," + (i + 1);
                        }
                    }
                }
                if (isFirst) {
                    Toast.makeText(ChooseThemeActivity.this, "请选择至少一个感兴趣的主题", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    ChooseThemeActivity.this.savePersonalSetting(childAgeTag, theme_type);
                }

            }
        });

        // In the video flow, skipping goes straight home without saving; otherwise the screen just
        // closes.
        choosetheme_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChooseAgeActivity.isFromVideoActivity) {
                    HomeActivity40L.goMainActivityFromActivity(ChooseThemeActivity.this);
                } else {
                    ChooseThemeActivity.this.finish();
                }
            }
        });

        // The skip button pops in at 8 * 300 + 300 = 2700 ms, after the last theme image starts
        // and before the labels appear.
        if (ChooseAgeActivity.isFromVideoActivity) {
            ViewHelper.setScaleX(choosetheme_skip, 0);
            ViewHelper.setScaleY(choosetheme_skip, 0);
            ViewAnimator.animate(choosetheme_skip)
                    .scale(0f, 1.1f, 1.0f)
                    .duration(duration)
                    .startDelay(duration * 8 + duration * 1)
                    .start();
        }
    }

    /**
     * Has three outcomes: hand off to account creation, show the offline dialog and stay here, or
     * save remotely and then leave.
     */
    public void savePersonalSetting(String childAgeTag, final String theme_type) {
        AVUser user = AVUser.getCurrentUser();
        // With no user or an anonymous one, nothing is saved here; both tags travel to
        // CreateAccountActivity as extras and this screen finishes.
        if (user == null || user.isAnonymous()) {
            Intent intent = new Intent(this, CreateAccountActivity.class);
            intent.putExtra("childAgeTag", childAgeTag);
            intent.putExtra("themeTag", theme_type);
            startActivity(intent);
            this.finish();
        } else {
            boolean flag = NetWorkUtils.theNetIsOK(this);
            // When offline, the dialog is shown and the screen stays open, so the user can press
            // next step again.
            if (!flag) {
                NetworkNotAvailableDialog dialog = new NetworkNotAvailableDialog(this);
                dialog.show();
            } else {


                // These keys are written on the cloud user object; they reach the server only
                // through the save call below.
                user.put("childAgeTag", childAgeTag);
                user.put("themeTypeTag", theme_type);
                final String finalChildAgeTag = childAgeTag;
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // The local record changes only after the cloud save succeeds. If there is
                        // no local record, only the cloud copy is updated.
                        if (e == null) {
                            //成功
                            //更新数据库
                            UserDBControl userDBControl = UserDBControl.getInstanc();
                            UserDBModel userDBModel = userDBControl.findUserDBModel();
                            if (userDBModel != null) {
                                userDBModel.setThemeTypeTag(theme_type);
                                userDBModel.setChildAgeTag(finalChildAgeTag);
                                userDBControl.update(userDBModel);
                            }
                            // On success the navigation matches the skip button: home in the video
                            // flow, otherwise close.
                            if (ChooseAgeActivity.isFromVideoActivity) {
                                HomeActivity40L.goMainActivityFromActivity(ChooseThemeActivity.this);
                            } else {
                                ChooseThemeActivity.this.finish();
                            }
                        } else {
                            //失败
                            Toast.makeText(ChooseThemeActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

    }

    public void onEventMainThread(NoneEvent event) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed closes the screen first. Running the skip handler afterwards still
        // sends the video flow to the home screen; otherwise it calls finish a second time.
        choosetheme_skip.performClick();
    }
}
