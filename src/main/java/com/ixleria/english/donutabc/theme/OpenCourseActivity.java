/*
 * Shows one theme's course page. It reads a theme and an optional video from the launching intent,
 * loads the theme's title and picture, and fetches the theme's first audio test and first game
 * test in the background. A ticker thread and the main-thread handler type out a banner line, and
 * the same handler carries the delayed jumps that run after each button's click animation. A jump
 * checks the network and storage permission, then opens a downloaded package directly, through a
 * camera page, or through a download dialog. When this theme is the app's newest theme, per-task
 * coin records light the coin icons, and lighting all three counts one theme completion.
 */
package com.ixleria.english.donutabc.theme;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.AudioTestService;
import com.ixleria.english.donutabc.service.GameTestService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.CurrentThemeEvent;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.takephoto.CameraShowActivity;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CurrentThemeAddCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.MusicUtil;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.video.VideoActivityNew;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 公开课
 */
public class OpenCourseActivity extends BaseActivity {
    /**
     * Debounce window in milliseconds. Every click branch that checks it shares the single
     * lastClickTime, so a tap on one button also blocks taps on the other buttons for one second.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Intent extra keys. goToOpenCourseActivity writes them and onCreate reads them back as
     * parcelables.
     */
    public static final String AV_THEME = "avtheme";
    public static final String AV_VIDEO = "avvideo";
    public static final String VIDEO_IMG_URL = "video_img_url";
    public static final String VIDEO_TITLE = "video_title";
    /**
     * The views below are bound by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.opencourse_tv_kuang)
    private ImageView tvKuang_iv;
    @ViewInject(R.id.open_course_title)
    private TextView title_tv;
    @ViewInject(R.id.open_course_back_btn)
    private Button backBtn;
    @ViewInject(R.id.open_course_video_img)
    private ImageView videoImg;
    @ViewInject(R.id.open_course_snow)
    private ImageView snow_img;
    @ViewInject(R.id.open_course_tv1)
    private TextView guanggao_tv;
    @ViewInject(R.id.open_course_tospeaking)
    private ImageView toSpeaking_iv;
    @ViewInject(R.id.open_course_togame)
    private ImageView toGame_iv;
    @ViewInject(R.id.open_course_tohuigu)
    private ImageView toHuigu_iv;
    /**
     * Shows the coin total from the local user record. It is also handed to the add-coin dialog.
     */
    @ViewInject(R.id.open_course_coin_text)
    private TextView userScore;

    /**
     * The text colours of the three coin labels double as task state: checkCurrentThemeCompleted
     * reads them back to decide whether all three tasks are done.
     */
    @ViewInject(R.id.open_course_class_coin)
    private ImageView videoCoin;
    @ViewInject(R.id.open_course_class_text)
    private TextView videoCoinText;

    @ViewInject(R.id.open_course_tospeak_coin)
    private ImageView speakingCoin;
    @ViewInject(R.id.open_course_tospeak_text)
    private TextView speakingCoinText;

    @ViewInject(R.id.open_course_togame_coin)
    private ImageView playingCoin;
    @ViewInject(R.id.open_course_togame_text)
    private TextView playingCoinText;


    /**
     * Each field holds the frame animation currently shown on one button, so the next swap can
     * stop it before replacing the drawable.
     */
    private AnimationDrawable playAnim;
    private AnimationDrawable speakAnim;
    private AnimationDrawable huiguAnim;
    /**
     * Read from the theme's "bbsUrl" field. A null or empty value makes the review tap show a
     * message instead of opening the forum page.
     */
    private String bbsUrl;

    /**
     * Each is filled asynchronously by an initData callback with the first query result. Until
     * that callback runs the field is null, and the download methods treat null as the section not
     * being open yet.
     */
    AVGameTest avGame;
    AVAudioTest avAudioTest;
    private int audioIndex_temp = -1;


    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
    /**
     * Remembers which AUTOINDEX target toTakePhoto was started for, so onRequestPermissionsResult
     * can resume the same jump after the user answers the permission prompt.
     */
    private int autoJumpIndex = AUTOINDEX_NULL;
    private AVTheme currentTheme;
    private AVVideo currentVideo;

    /**
     * Jump targets passed to CameraShowActivity. AUTOINDEX_NULL is only the starting value of
     * autoJumpIndex.
     */
    public static final int AUTOINDEX_NULL = 0;
    //跳转到亲子游戏
    public static final int AUTOINDEX_QINZI = 1;
    //跳转到口语
    public static final int AUTOINDEX_KOUYU = 2;

    public static final int AUTOINDEX_HUIGU = 3;

    /**
     * Packs the theme and video as parcelable extras. The video may be null, in which case
     * onCreate looks up the theme's first video itself.
     */
    public static void goToOpenCourseActivity(Activity fromActivity, AVTheme avTheme, AVVideo avVideo) {
        Intent intent = new Intent(fromActivity, OpenCourseActivity.class);
        intent.putExtra(AV_VIDEO, avVideo);
        intent.putExtra(AV_THEME, avTheme);
        fromActivity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_course1);
        ViewUtils.inject(OpenCourseActivity.this);
        // A missing theme extra leaves currentTheme null. initData skips its work in that case,
        // but the other setup methods read the theme without a check.
        currentTheme = getIntent().getParcelableExtra(AV_THEME);
        currentVideo = getIntent().getParcelableExtra(AV_VIDEO);
        // Fallback video lookup. The result arrives later, so a tap on the picture before the
        // callback runs still sees a null video and shows the "not open" toast.
        if (currentVideo == null && currentTheme != null) {
            VideoService.getVadioByTheme(currentTheme, new FindCallback<AVVideo>() {
                @Override
                public void done(List<AVVideo> videolist, AVException e) {
                    if (e == null && videolist != null && videolist.size() > 0) {
                        currentVideo = videolist.get(0);
                    }
                }
            });
        }
        // These must run after ViewUtils.inject because they touch the bound views. setTextView
        // comes last and starts the ticker thread.
        checkIsCurrentTheme();
        getBBSUrl();
        initData();
        initUser();
        setTextView();
    }
    /**
     * Only when the newest theme is known and differs from this one are the three coin icons
     * hidden and their labels replaced by plain section names. If the newest theme is null, the
     * icons are left as laid out.
     */
    private void checkIsCurrentTheme(){
        if(App.getInstance().getNewEastTheme()!=null
                &&!App.getInstance().getNewEastTheme().getObjectId().equals(currentTheme.getObjectId())){
            videoCoin.setVisibility(View.INVISIBLE);
            videoCoinText.setText("名师课堂");

            playingCoin.setVisibility(View.INVISIBLE);
            playingCoinText.setText("亲子游戏");

            speakingCoin.setVisibility(View.INVISIBLE);
            speakingCoinText.setText("口语对战");
        }
}
    /**
     * Also called again from the review tap after an empty value. It re-reads the same theme
     * object rather than querying anew.
     */
    private void getBBSUrl() {
        bbsUrl = currentTheme.getString("bbsUrl");
    }

    /***
     * 初始化本期主题的数据
     */
    private void initData() {
        // Starts three independent async queries: the home page, which sets homepage and the
        // ticker text; the audio tests; and the game tests. The download methods call this again
        // when a test is still missing, which re-issues every query and reloads the picture.
        if (currentTheme != null) {
            HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                @Override
                public void done(AndroidHomePage homePage, AVException e) {
                    if (e == null && homePage != null) {
                        // Stored for the ticker tap and the review tap, which both check its
                        // flags. The home page's "pushThemeStr" replaces the ticker's default text
                        // only when it is non-empty.
                        homepage = homePage;
                        String str = homePage.getString("pushThemeStr");
                        if (str != null && !str.equals("")) {
                            // Swapping text mid-cycle is tolerated, because the handler compares
                            // nowLength against the current text's length on every tick.
                            text = str;
                        }
                    }
                }
            });
            String videoName = currentTheme.getString("name");
            title_tv.setText(videoName);
            // The same placeholder drawable is used while loading and on failure. With no
            // "pageImgNew" file, the picture view keeps whatever the layout gives it.
            BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configDefaultAutoRotation(true);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_default40);
            bitmapUtils.configDefaultLoadingImage(R.drawable.video_default40);
            AVFile file = currentTheme.getAVFile("pageImgNew");
            if (file != null) {
                String url = file.getUrl();
                bitmapUtils.display(videoImg, url);
            }

            UserDBControl userDBControl = UserDBControl.getInstanc();

            try {
                userDBControl.findUserDBModel();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Only the first audio test is kept. On error the trace is printed and avAudioTest
            // keeps its previous value, which is null on a first load.
            AudioTestService.getAudioTestsByTheme(currentTheme, new FindCallback<AVAudioTest>() {
                @Override
                public void done(List<AVAudioTest> audiotestlist, AVException e) {
                    if (e == null) {
                        if (audiotestlist != null && audiotestlist.size() > 0) {
                            avAudioTest = audiotestlist.get(0);
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            // Mirrors the audio-test query for games. Only the first game test is stored in
            // avGame.
            GameTestService.getGameTestByTheme(currentTheme, new FindCallback<AVGameTest>() {
                @Override
                public void done(List<AVGameTest> list, AVException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            avGame = list.get(0);
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Restarting the idle animations here also resets any button still showing its click
        // animation after returning from a launched page.
        playIdleanimation();
        speakIdleAnimation();
        huiguIdleAnimation();
        //判断当期主题状态
        ThemeService.initCurrentThemeDate(this);
        // The looping background music started here is stopped in onPause, so it plays only while
        // the page is in front.
        MusicUtil.getInstance(this).playBackgroundMusic(R.raw.week_bgmusic, true);

        MobclickAgent.onPageStart("公开课");
        MobclickAgent.onResume(this);
        // Runs SyncUserCoin's background work and then SyncDonutCoin on the same worker thread. A
        // failure is stored in the task's exception field and printed. onPost is left empty, so
        // this page does nothing with the sync result here.
        new SyncUserCoin(this, false) {

            @Override
            protected Void doInBackground(Void... voids) {
                super.doInBackground(voids);
                try {
                    new SyncDonutCoin().run();
                } catch (Exception e) {
                    exception = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPost(Exception e) {
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("公开课");
        MobclickAgent.onPause(this);
        // Pairs with the playBackgroundMusic call in onResume.
        MusicUtil.getInstance(this).stopBackgroundMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the ticker loop exit at its next condition check. A message already sent may still
        // reach the handler after this.
        isRunning = false;
    }

    /**
     * Ticker state shared between the background thread and the handler. nowLength is how many
     * characters are shown, and isResetText switches the thread from typing ticks to a single
     * pause-then-clear tick.
     */
    int nowLength = 0;
    String text = "约外教！多纳外教一对一在线课程，新鲜出炉！";
    boolean isResetText = false;
    boolean isRunning = true;

    /**
     * The loop sends message 10010 every 100 ms while typing, or 10011 after a 1 s pause once the
     * handler has flagged the text as complete. For a 20-character text that is about 2 s of
     * typing, one more tick that sets the flag, 1 s of pause, then a clear and restart.
     */
    private void setTextView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        if (isResetText) {
                            Thread.sleep(1000);
                            handler.sendEmptyMessage(10011);
                        } else {
                            Thread.sleep(100);
                            handler.sendEmptyMessage(10010);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with the activity, so handleMessage and every postDelayed jump
     * below run on the UI thread and can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10010) {
                // At full length the text is not grown further. Setting isResetText tells the
                // thread to wait 1 s and send the clear message.
                if (nowLength < text.length()) {
                    nowLength++;
                    guanggao_tv.setText(text.substring(0, nowLength));
                } else {
                    isResetText = true;
                }
            } else if (msg.what == 10011) {
                nowLength = 0;
                guanggao_tv.setText("");
                isResetText = false;
            }
        }
    };

    /**
     * Null until the home-page query returns. While null, a tap on the ticker does nothing, and
     * the review tap skips its maintenance check.
     */
    AndroidHomePage homepage = null;
    private long lastClickTime = 0;

    /**
     * Bound by the annotation to the listed ids. Branches are picked by comparing the clicked view
     * with the injected fields.
     */
    @OnClick({R.id.open_course_back_btn, R.id.open_course_video_img, R.id.open_course_tospeaking, R.id.open_course_togame, R.id.open_course_tohuigu, R.id.opencourse_tv_kuang, R.id.open_course_class_coin, R.id.open_course_tv1})
    public void onClick(View v) {
        if (v == videoImg) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                // "-1" marks "no video yet". A real id opens the video page and finishes this
                // activity, so back from the video does not return here.
                String vodeoId = "-1";
                if (currentVideo != null) vodeoId = currentVideo.getObjectId();
                if (vodeoId.equals("-1")) {
                    Utils.toastCenter("本期看视频环节尚未开启  ，敬请期待。");
                } else {
                    VideoActivityNew.goCurrentVideoActivity(OpenCourseActivity.this, currentVideo, currentTheme);
                    finish();
                }
            }

        } else if (v == toSpeaking_iv) {//口语对战
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                // These three branches only start a click animation. The real jump is posted on
                // the handler, delayed by the animation's length.
                speakClickAnimation();
            }

        } else if (v == toGame_iv) {//亲子游戏
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                playClickAnimation();
            }

        } else if (v == toHuigu_iv) {//本期回顾
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                playHuiguClickAnima();
            }

        } else if (v == backBtn) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                // finish runs in onStop, so the 200 ms bounce stays visible before the page
                // closes.
                ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                finish();
                            }
                        }).start();
            }

        } else if (v == guanggao_tv) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                if (homepage != null) {
                    // The home page's "showBBSFlag4" picks between the forum link and the ads.
                    // "bbsShutDown" turns the forum choice into a maintenance toast.
                    if (homepage.getBoolean("showBBSFlag4")) {
                        if (homepage.getBoolean("bbsShutDown")) {
                            Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                        } else {
                            // Looks up the forum link of type 4 and opens its "webUrl" with
                            // isFromHome true. A failed lookup or null result opens nothing.
                            ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
                                @Override
                                public void done(AVActivityLinking activityLinking, AVException e) {
                                    if (e == null && activityLinking != null) {
                                        String url = activityLinking.getString("webUrl");
                                        Intent intent = new Intent(OpenCourseActivity.this, BBSActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("isFromHome", true);
                                        startActivity(intent);
                                    }
                                }
                            }, 4);


                        }
                    } else {
                        AdsService.findOpenCourseAds(new FindCallback<AVAds>() {
                            @Override
                            public void done(List<AVAds> list, AVException e) {
                                if (e == null && list != null && list.size() > 0) {
                                    // Only ads whose "publishType" is 0 are kept, and only the
                                    // first of those is used. An empty filtered list ends the tap
                                    // silently.
                                    List<AVAds> newList = new ArrayList<AVAds>();

                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getInt("publishType") == 0) {
                                            newList.add(list.get(i));
                                        }
                                    }

                                    if (newList.isEmpty()) {
                                        return;
                                    }
                                    AVAds avAds = newList.get(0);
                                    // A "newType" other than 2 opens the ad's details page. Type 2
                                    // opens "hrefUrl_paid" in DonutActivity after placeholder
                                    // substitution.
                                    if (avAds.getInt("newType") != 2) {
                                        ViewDetailsActivity.goViewDetailsActivity(OpenCourseActivity.this, avAds, "公开课广告");
                                    } else {
                                        String url = avAds.getString("hrefUrl_paid");
                                        // Each placeholder is replaced only when its marker word
                                        // appears in the URL. For example, "...?userid=#1&from=#3"
                                        // gets the user's object id for #1 and the page label for
                                        // #3, while #2 is left as is. A missing or anonymous user
                                        // gets a login dialog instead, and nothing opens.
                                        if (url.contains("userid")) {
                                            AVUser user = AVUser.getCurrentUser();
                                            if (user == null || user.isAnonymous()) {
                                                Utils.toast("当前网页需要登录 请登录后继续");
                                                UnLoginDialog dialog = new UnLoginDialog(OpenCourseActivity.this, new UnLoginDialog.UnLoginCallBack() {
                                                    @Override
                                                    public void done() {
                                                    }
                                                });
                                                dialog.show();
                                                return;
                                            }
                                            String userid = user.getObjectId();
                                            url = url.replace("#1", userid);
                                        }
                                        if (url.contains("plated")) {
                                            url = url.replace("#2", "android");
                                        }
                                        if (url.contains("from")) {
                                            url = url.replace("#3", "公开课广告");
                                        }
                                        Intent i = new Intent(OpenCourseActivity.this, DonutActivity.class);
                                        i.putExtra("url", url);
                                        startActivity(i);
                                    }
                                }
                            }
                        });
                    }
                }
            }

        } else if (v.getId() == R.id.open_course_addcoin || v.getId() == R.id.open_course__coin_board) {
            // Opens the task page at tab index 1 for the coin-add and coin-board views.
            TaskActivity.toTaskActivityByIndex(this, 1);
        }
    }


    /**
     * Shows the local coin total when the page is created. updateUserCoin does the same later,
     * with a null check on the label.
     */
    public void initUser() {
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coinNumber = userDBModel.getIntCoinNumber();
        userScore.setText(coinNumber + "");
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {

        }
    }


    //点击播放视频的动画
    private void videoJumpAnimation() {
        // Drops the frame by the dimension height, widens it to 1.3x, then springs back, 60 ms per
        // step. Its stop callback starts playJumpAnimation, which in turn starts
        // speakJumpAnimation, giving a cascade across the buttons.
        int heigh = getResources().getDimensionPixelSize(R.dimen.currenttheme_jump_h);
        ViewAnimator.animate(tvKuang_iv)
                .translationY(0, heigh)
                .duration(60)
                .descelerate()
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        SoundUtil.getInstance().playSound(R.raw.themejump);
                    }
                })
                .thenAnimate(tvKuang_iv)
                .scaleX(1.0f, 1.3f)
                .duration(60)
                .thenAnimate(tvKuang_iv)
                .translationY(heigh, 0)
                .scaleX(1.3f, 1.0f)
                .duration(60)
                .accelerate()
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        playJumpAnimation();

                    }
                })
                .start();
    }

    //点击游戏的动画
    private void playJumpAnimation() {
        int heigh = getResources().getDimensionPixelSize(R.dimen.currenttheme_jump_h);
        // Same jump shape as the frame's. On stop it makes the game button clickable again,
        // restores its idle loop, and hands the cascade on to the speaking button.
        ViewAnimator.animate(toGame_iv)
                .translationY(0, heigh)
                .duration(60)
                .descelerate()
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        SoundUtil.getInstance().playSound(R.raw.themejump);
                    }
                })
                .thenAnimate(toGame_iv)
                .scaleX(1.0f, 1.3f)
                .duration(60)
                .thenAnimate(toGame_iv)
                .translationY(heigh, 0)
                .scaleX(1.3f, 1.0f)
                .duration(60)
                .accelerate()
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        toGame_iv.setClickable(true);
                        playIdleanimation();
                        speakJumpAnimation();
                    }
                })
                .start();

    }

    //游戏的待点击动画
    private void playIdleanimation() {
        // 判断动画是否为空
        if (playAnim != null) {
            // Stopping first keeps the old drawable from running on after the view's image is
            // replaced.
            playAnim.stop();
        }

        toGame_iv.setImageResource(R.drawable.animation_current_theme_play_idle);
        // The cast relies on the drawable resource being an animation list. The started instance
        // is kept so later swaps can stop it.
        playAnim = (AnimationDrawable) toGame_iv.getDrawable();
        playAnim.start();
    }

    //口语的跳动动画
    private void speakJumpAnimation() {
        int heigh = getResources().getDimensionPixelSize(R.dimen.currenttheme_jump_h);
        ViewAnimator.animate(toSpeaking_iv)
                .translationY(0, heigh)
                .duration(60)
                .descelerate()
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        SoundUtil.getInstance().playSound(R.raw.themejump);
                    }
                })
                .thenAnimate(toSpeaking_iv)
                .scaleX(1.0f, 1.3f)
                .duration(60)
                .interpolator(new OvershootInterpolator())
                .thenAnimate(toSpeaking_iv)
                .translationY(heigh, 0)
                .scaleX(1.3f, 1.0f)
                .duration(60)
                .accelerate()
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Ends the cascade by restoring the speaking button's idle loop and
                        // clickability.
                        speakIdleAnimation();
                        toSpeaking_iv.setClickable(true);
                    }
                })
                .start();

    }

    //口语的待点击动画
    private void speakIdleAnimation() {
        // 判断动画是否为空
        if (speakAnim != null) {
            speakAnim.stop();
        }

        // Same stop-swap-start pattern as playIdleanimation, for the speaking button.
        toSpeaking_iv.setImageResource(R.drawable.animation_current_theme_speak_idle);
        speakAnim = (AnimationDrawable) toSpeaking_iv.getDrawable();
        speakAnim.start();
    }

    //本期回顾的待点击动画
    private void huiguIdleAnimation() {
        // 判断动画是否为空
        if (huiguAnim != null) {
            huiguAnim.stop();
        }

        // Same pattern for the review button.
        toHuigu_iv.setImageResource(R.drawable.animation_current_theme_huigu_idle);
        huiguAnim = (AnimationDrawable) toHuigu_iv.getDrawable();
        huiguAnim.start();
    }

    //跳转到拍照页面
    private void toTakePhoto(final int autoJumpIndex, int duration) {
        // Waits the given delay on the main thread before checking permissions. From API 23 on,
        // missing camera or storage permission stores the target and asks for both. The camera
        // page then opens only from onRequestPermissionsResult.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        audioIndex_temp = autoJumpIndex;
                        OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
                        requestPermissions();
                        return;
                    } else {
                        OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
                        // The theme's "gameIndex" travels with the target, so currentTheme must be
                        // set by the time this runs.
                        CameraShowActivity.toCameraShowActivity(OpenCourseActivity.this, autoJumpIndex, currentTheme.getInt("gameIndex"));
                    }
                } else {
                    OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
                    // Below API 23 permissions are granted at install, so the camera page opens
                    // straight away.
                    CameraShowActivity.toCameraShowActivity(OpenCourseActivity.this, autoJumpIndex, currentTheme.getInt("gameIndex"));
                }

            }
        }, duration);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Request code 1 ties this prompt to the branch in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // Both checks need at least two results. An empty array from a cancelled prompt counts
            // as a denial and shows the failure toast.
            boolean result1 = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean result2 = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (result1 && result2) {
                // Uses the autoJumpIndex stored before the prompt, because the original call has
                // already returned.
                CameraShowActivity.toCameraShowActivity(OpenCourseActivity.this, autoJumpIndex, currentTheme.getInt("gameIndex"));
            } else {
                Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    //口语的点击动画
    private void speakClickAnimation() {
        // 判断动画是否为空
        if (speakAnim != null) {
            speakAnim.stop();
        }

        // Swaps in the click animation and plays its sound. The value Utils.getDuration returns
        // for this animation delays the jump, so the jump runs after the animation.
        toSpeaking_iv.setImageResource(R.drawable.animation_current_theme_speak_click);
        speakAnim = (AnimationDrawable) toSpeaking_iv.getDrawable();
        speakAnim.start();
        SoundUtil.getInstance().playSound(R.raw.week_test_click);
        int duration = Utils.getDuration(speakAnim);
        autoToSpeak(duration);
    }

    //游戏的点击动画
    private void playClickAnimation() {
        // 判断动画是否为空
        if (playAnim != null) {
            playAnim.stop();
        }

        // Same pattern for the game button, followed by autoToPlay.
        toGame_iv.setImageResource(R.drawable.animation_current_theme_play_click);
        playAnim = (AnimationDrawable) toGame_iv.getDrawable();
        playAnim.start();
        SoundUtil.getInstance().playSound(R.raw.week_game_click);
        int duration = Utils.getDuration(playAnim);
        autoToPlay(duration);
    }

    //动画结束后跳转口语
    private void autoToSpeak(int duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Network first, then storage permission. Granting the permission continues to the
                // download. A refusal shows the storage-permission dialog, and without network a
                // dialog appears and the idle animation is restored.
                if (AppUtils.checkNetWork()) {
                    if (requesetSDPermission()) {
                        addNewDownload(avAudioTest);
                    } else {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(OpenCourseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // avAudioTest is read when permission is granted, not when the tap
                                // happened, so a query that finished in between is picked up.
                                addNewDownload(avAudioTest);
                            }

                            @Override
                            public void onDenied(String permission) {
                                AppUtils.showSDCardPermission(OpenCourseActivity.this);
                            }
                        });
                    }
                } else {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
                    dialog.show();
                    speakIdleAnimation();
                }
            }
        }, duration);
    }

    //动画结束后跳转游戏页面
    private void autoToPlay(int duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mirrors autoToSpeak for the game, using avGame.
                if (AppUtils.checkNetWork()) {
                    if (requesetSDPermission()) {
                        addNewGameTextDownload(avGame);
                    } else {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(OpenCourseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                addNewGameTextDownload(avGame);
                            }

                            @Override
                            public void onDenied(String permission) {
                                AppUtils.showSDCardPermission(OpenCourseActivity.this);
                            }
                        });
                    }
                } else {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
                    dialog.show();
                    playIdleanimation();
                }
            }
        }, duration);
    }

    private void autoToHuigu(int duration) {


    }

    //本期回顾的点击动画
    private void playHuiguClickAnima() {
        // 判断动画是否为空
        if (huiguAnim != null) {
            huiguAnim.stop();
        }

        // Same click-then-delay pattern. After the delay it opens the theme's forum page with
        // isFromHome false, unless the home page reports maintenance.
        toHuigu_iv.setImageResource(R.drawable.animation_current_theme_huigu_click);
        huiguAnim = (AnimationDrawable) toHuigu_iv.getDrawable();
        huiguAnim.start();
        SoundUtil.getInstance().playSound(R.raw.week_book_click);
        int duration = Utils.getDuration(huiguAnim);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.checkNetWork()) {
                    if (bbsUrl != null && !bbsUrl.equals("")) {
                        if (homepage != null && homepage.getBoolean("bbsShutDown")) {
                            Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                        } else {
                            final Intent intent = new Intent(OpenCourseActivity.this, BBSActivity.class);
                            intent.putExtra("url", bbsUrl);
                            intent.putExtra("isFromHome", false);
                            startActivity(intent);
                        }
                    } else {
                        // After the toast the URL is re-read from the theme, so a later tap sees
                        // any value now present.
                        Utils.toast("暂无帖子资源，敬请期待");
                        getBBSUrl();
                    }
                } else {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
                    dialog.show();
                    // Without network the button goes back to its idle loop.
                    huiguIdleAnimation();
                }
            }
        }, duration);
    }


    /**
     * Called with a CurrentThemeEvent on the main thread. It re-evaluates which coin icons to
     * light.
     */
    public void onEventMainThread(CurrentThemeEvent event) {
        Debug.d("onEventMainThread");
        initCurrentThemeAddCoin();
    }

    /**
     * Refreshes the coin label when an UpdateCoinEvent arrives.
     */
    public void onEventMainThread(UpdateCoinEvent event) {
        updateUserCoin();
    }

    public void updateUserCoin() {
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coinNumber = userDBModel.getIntCoinNumber();
        // The null check covers events that arrive before the views are injected.
        if (userScore != null) {
            userScore.setText(coinNumber + "");
        }
    }


    public void initCurrentThemeAddCoin() {
        // Acts only when this theme is the app's newest theme. Otherwise the coin views keep what
        // checkIsCurrentTheme set.
        if (currentTheme != null && App.getInstance().getNewEastTheme() != null) {
            Debug.d("initCurrentThemeAddCoin");
            if (App.getInstance().getNewEastTheme().getObjectId().equals(currentTheme.getObjectId())) {
                DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                String themeName = App.getInstance().getNewEastTheme().getString("title");

                // Task keys combine the push week, the newest theme's "title" and a section
                // suffix. With week 12 and title "Fruit", the video key is "第12期:Fruit-看视频". The
                // key must match what the coin table stores, or the task reads as not done.
                String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
                String taskName = pushWeek + themeName + "-看视频";
                DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName);

                // A record means the task is done, so the icon is lit and the label takes the dark
                // colour that checkCurrentThemeCompleted looks for. A record not yet shown plays
                // the coin dialog once and is marked shown, so revisits only light the icon. No
                // record means a gray icon and a lighter label.
                if (donutCoinDBModel != null) {
                    boolean isshow = donutCoinDBModel.isShowCoin();
                    if (!isshow) {
                        playAddCoinAnimation(videoCoin);
                        donutCoinDBModel.setShowCoin(true);
                        donutCoinDBControl.update(donutCoinDBModel);
                    }
                    videoCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                    videoCoinText.setTextColor(Color.parseColor("#742c06"));
                } else {
                    videoCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                    videoCoinText.setTextColor(Color.parseColor("#804338"));
                }

                // Same check for the speaking task.
                String taskName1 = pushWeek + themeName + "-练口语";
                DonutCoinDBModel donutCoinDBModel1 = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName1);

                if (donutCoinDBModel1 != null) {
                    boolean isshow = donutCoinDBModel1.isShowCoin();
                    if (!isshow) {
                        playAddCoinAnimation(speakingCoin);
                        donutCoinDBModel1.setShowCoin(true);
                        donutCoinDBControl.update(donutCoinDBModel1);
                    }
                    speakingCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                    speakingCoinText.setTextColor(Color.parseColor("#742c06"));
                } else {
                    speakingCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                    speakingCoinText.setTextColor(Color.parseColor("#804338"));
                }

                // Same check for the game task.
                String taskName2 = pushWeek + themeName + "-玩游戏";
                DonutCoinDBModel donutCoinDBModel2 = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName2);
                if (donutCoinDBModel2 != null) {
                    boolean isshow = donutCoinDBModel2.isShowCoin();
                    if (!isshow) {
                        playAddCoinAnimation(playingCoin);
                        donutCoinDBModel2.setShowCoin(true);
                        donutCoinDBControl.update(donutCoinDBModel2);
                    }
                    playingCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                    playingCoinText.setTextColor(Color.parseColor("#742c06"));
                } else {
                    playingCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                    playingCoinText.setTextColor(Color.parseColor("#804338"));
                }
            }
        }
    }

    //显示加币对话框
    private void playAddCoinAnimation(ImageView view) {

        // When the dialog finishes, the coin label is refreshed from the local user record and
        // theme completion is checked.
        CurrentThemeAddCoinDialog dialog = new CurrentThemeAddCoinDialog(this, view, userScore, new CurrentThemeAddCoinDialog.CallBack() {
            @Override
            public void done() {
                updateUserCoin();
                checkCurrentThemeCompleted();
            }
        });
        dialog.show();
    }

    /**
     * Per instance only. A new page instance can count the completion again if another coin dialog
     * finishes there.
     */
    private boolean themeCompletedCounted = false;

    private void checkCurrentThemeCompleted() {
        final int textColor = Color.parseColor("#742c06");
        // All three labels must carry the dark colour, which only initCurrentThemeAddCoin sets.
        // The check runs only from the coin dialog's callback, so completion counts only when at
        // least one coin is newly shown on this page.
        if (videoCoinText.getCurrentTextColor() == textColor && playingCoinText.getCurrentTextColor() == textColor
                && speakingCoinText.getCurrentTextColor() == textColor && !themeCompletedCounted) {
            themeCompletedCounted = true;
            Debug.e("checkCurrentThemeCoed", "完成一次本期任务");
            AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
            AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(5);
            // Achievement 5 is created with a count of 0 if missing, then incremented and updated,
            // so the first completion stores 1.
            if (achievementDBModel == null) {
                achievementDBModel = new AchievementDBModel(5, 0);
                achievementDBControl.save(achievementDBModel);
            }
            achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum() + 1);
            achievementDBControl.update(achievementDBModel);

        }
    }

    // 检查文件写入权限
    private boolean requesetSDPermission() {
        // True only when PermissionsManager reports write-external-storage permission as granted.
        boolean has = true;
        if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) has = false;
        return has;
    }

    public boolean showCameraActivity() {
        AVUser user = AVUser.getCurrentUser();
        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(11);

        AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
        AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(11);

        // True only for a logged-in, non-anonymous user whose local achievement 11 is missing or
        // has zero completions and whose second achievement 11 record is missing or not marked
        // complete (1). True routes the next jump through the camera page instead of straight into
        // the game.
        if (user != null && !user.isAnonymous() && (achievementDBModel == null || achievementDBModel.getIsAchievementCompletedNum() == 0) &&
                (achievementLCDBModel == null || achievementLCDBModel.getIsComplete() != 1)) {
            return true;
        } else {
            return false;
        }
    }


    private void addNewDownload(final AVAudioTest audioTest) {
        // A missing test triggers initData to query again, so a later tap may find it. This tap
        // only shows a "not open yet" toast and restores the idle loop.
        if (audioTest == null) {
            initData();
            Utils.toastCenter("本期练口语环节尚未开启，敬请期待。");
            speakIdleAnimation();
        } else {
            AVFile zipfile = audioTest.getAVFile("zipFileNew");
            String url = zipfile.getUrl();
            // The local file is named from the test's order; order 3 gives "speaking_3.donut"
            // under the theme path. Type 3 and the order string identify the entry to the download
            // manager.
            String fileName = "speaking" + "_" + audioTest.getInt("order") + ".donut";
            final String target = PathUtils.getThemePath() + fileName;
            DownloadManager downloadManager = AppService.getDownloadManager(getApplicationContext());
            DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(
                    url
                    , 3, "" + audioTest.getInt("order")
                    , fileName
                    , target
                    , zipfile.getSize());
            // The camera jump is posted 100 ms ahead. The static fields set right after the post
            // are therefore in place before the posted runnable starts CameraShowActivity.
            if (dbModel.getLocalstate() == 5) {//本地已就绪 跳转页面
                if (showCameraActivity()) {
                    toTakePhoto(AUTOINDEX_KOUYU, 100);
                    CameraShowActivity.level = audioTest.getInt("order");
                    CameraShowActivity.title = audioTest.getString("name");
                    CameraShowActivity.zippath = target;
                } else {
                    Intent intent = new Intent(this, AudioTestGameActivity.class);
                    intent.putExtra("level", audioTest.getInt("order"));
                    intent.putExtra("title", audioTest.getString("name"));
                    intent.putExtra("zippath", target);
                    startActivity(intent);
                }
            } else {//否则弹出下载对话框
                // The dialog handles the download. refresh runs the same branch as the ready case,
                // and cancle puts the speaking button back to idle.
                AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(this,
                        dbModel, new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {
                    @Override
                    public void refresh(Object object) {
                        if (showCameraActivity()) {
                            CameraShowActivity.level = audioTest.getInt("order");
                            CameraShowActivity.title = audioTest.getString("name");
                            CameraShowActivity.zippath = target;
                            toTakePhoto(AUTOINDEX_KOUYU, 100);
                        } else {
                            Intent intent = new Intent(OpenCourseActivity.this, AudioTestGameActivity.class);
                            intent.putExtra("level", audioTest.getInt("order"));
                            intent.putExtra("title", audioTest.getString("name"));
                            intent.putExtra("zippath", target);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void cancle() {
                        speakIdleAnimation();
                    }
                });
                audioTestZipDownDialog.show();
            }
        }
    }

    private void addNewGameTextDownload(final AVGameTest gameTest) {
        if (gameTest == null) {
            initData();
            Utils.toastCenter("本期玩游戏环节尚未开启，敬请期待。。");
            playIdleanimation();
        } else {
            // The game package comes from the "zipfile" field, not "zipFileNew" as for speaking.
            // It is stored as "playing_<order>.donut" with download type 4.
            AVFile zipfile = gameTest.getAVFile("zipfile");
            String url = zipfile.getUrl();
            String fileName = "playing" + "_" + gameTest.getInt("order") + ".donut";
            final String target = PathUtils.getThemePath() + fileName;

            DownloadManager downloadManager = AppService.getDownloadManager(getApplicationContext());
            DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(
                    url
                    , 4, "" + gameTest.getInt("order")
                    , fileName
                    , target
                    , zipfile.getSize());
            if (dbModel.getLocalstate() == 5) {//本地已就绪 跳转页面
                if (showCameraActivity()) {
                    toTakePhoto(AUTOINDEX_QINZI, 100);
                    CameraShowActivity.order = gameTest.getInt("order");
                    CameraShowActivity.zippath = target;
                } else {
                    // GameTestGameActivity receives the theme's "gameIndex" through a static field
                    // set just before the launch; only order and path go in the intent.
                    GameTestGameActivity.gameIndex = currentTheme.getInt("gameIndex");
                    Intent intent = new Intent(this, GameTestGameActivity.class);
                    intent.putExtra("order", gameTest.getInt("order"));
                    intent.putExtra("zippath", target);
                    startActivity(intent);
                }
            } else {//否则弹出下载对话框
                // Same dialog class as the speaking download. Cancel restores the game button's
                // idle loop.
                AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(this,
                        dbModel, new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {
                    @Override
                    public void refresh(Object object) {
                        if (showCameraActivity()) {
                            // As in the ready case, the static fields are filled before the
                            // delayed camera jump runs.
                            CameraShowActivity.order = gameTest.getInt("order");
                            CameraShowActivity.zippath = target;
                            toTakePhoto(AUTOINDEX_QINZI, 100);
                        } else {
                            GameTestGameActivity.gameIndex = currentTheme.getInt("gameIndex");
                            Intent intent = new Intent(OpenCourseActivity.this, GameTestGameActivity.class);
                            intent.putExtra("order", gameTest.getInt("order"));
                            intent.putExtra("zippath", target);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void cancle() {
                        playIdleanimation();
                    }
                });
                audioTestZipDownDialog.show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
