/*
 * Drives the home screen: one row of course units per level built from local data, the coin
 * balance and avatar, the newest-theme card, recommended picture books and the gift entry. Server
 * results arrive as HomePageEvent and UpdateCoinEvent objects in the onEventMainThread methods,
 * and mHandler messages move refreshes onto the UI thread. onCreate binds views and queues course
 * creation. Each onResume restarts the fetches, checks the blacklist, requests the sign-in reward,
 * posts MSG_UPDATE when returning from another screen and starts the achievement poll. Bottom-menu
 * animations trigger achievement checks on a background thread, and the Timer takes one found
 * index per second into showDialogHandler.
 */
package com.ixleria.english.donutabc.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import at.markushi.ui.RevealColorView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.achieve.AchievementActivityL_new;
import com.ixleria.english.donutabc.achieve.AchievementConstant;
import com.ixleria.english.donutabc.achieve.DialogCompleteAchievement_new;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.my.MyActivity;
import com.ixleria.english.donutabc.packgame.ParkGameActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.preference.TimePreferences;
import com.ixleria.english.donutabc.reading.AllStoryBookActivity;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.service.AchievementService;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.theme.AllOpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.BlackListDialog;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog1;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog2;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.ShutDownDialog;
import com.ixleria.english.donutabc.ui.dialog.UnBindingMobileDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.VersionUpdateDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMbileActivity2;
import com.ixleria.english.donutabc.ui.preference.CourseIntroActivity;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;
import com.ixleria.english.donutabc.ui.preference.MessageBoxDialog;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.view.HeadAndEndHuitanScrollView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40L;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.MusicUtil;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.video.VideoActivityNew;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity40L extends BaseActivity {

    /**
     * Receives one inflated level row per inner list of unitsList. initCourseView only appends
     * rows and never clears them.
     */
    @ViewInject(R.id.home_course_list)
    LinearLayout courseListView;

    /**
     * Set to the current instance in onCreate, so code without a reference can reach the home
     * screen. A later onCreate replaces it with the newer instance.
     */
    public static Activity HomeActivityThis;
    /**
     * Time of the last back press, in epoch milliseconds. onKeyDown opens the exit dialog only
     * when a press comes within 2000 ms of this value. Because the value starts at class-load
     * time, a press in the first two seconds after loading goes straight to the dialog.
     */
    public static long exitdialogtime = System.currentTimeMillis();
    private LayoutInflater inflater;
    /**
     * Filled from AppService in initCourseView. After initFromDB, its getUnitList gives the
     * per-level unit lists.
     */
    CourseManager101 courseManager;
    /**
     * The outer index is the level position passed to setLevelName, where 0 to 5 have title
     * images. Each inner list feeds one CourseUnitAdapterL40.
     */
    private List<List<UnitUIModel>> unitsList;

    /**
     * Kept parallel to coursesAdapters: entry i is the holder of the row whose adapter is
     * coursesAdapters entry i.
     */
    private ArrayList<CourseLevelHolder40> courseLevelHolders;

    @ViewInject(R.id.home40_addcoin)
    Button home40_addcoin;// 添加多纳币

    @ViewInject(R.id.home_usersscore_tv)
    TextView homeUsersscoreTV;// 多纳币显示

    @ViewInject(R.id.home40_me_icon)
    ImageView homeUserHead;// 用户头像

    @ViewInject(R.id.home40_openclass_toallbtn)
    Button home40_openclass_toallbtn;// 查看所有视频按钮

    @ViewInject(R.id.home40_currenopenclass_icon)
    ImageView home40_currenopenclass_icon;//最新开课图标

    //跳转单元动画
    @ViewInject(R.id.home40_tounit_anim_tempcolorview)
    public RevealColorView home40_tounit_anim_tempcolorview;

    // 一级顶部视图
    @ViewInject(R.id.current_unit40_icon)
    public ImageView current_unit40_icon;//专门用于跳转单元时的图标

    // 二级顶部视图
    @ViewInject(R.id.home40_current_sotry_limit_layout)
    PercentRelativeLayout home40_current_sotry_limit_layout;// 当前限时短期

    @ViewInject(R.id.home40l_current_story_limit_icon)
    ImageView home40l_current_story_limit_icon;// 限时短期
    @ViewInject(R.id.home40l_current_story_limit_title)
    AutoAjustSizeTextView home40l_current_story_limit_title;// 当前书籍名称
    @ViewInject(R.id.home40l_current_story_limit_describe)
    TextView home40l_current_story_limit_describe;// 当前书籍描述
    @ViewInject(R.id.home40l_current_story_r1)
    ImageView home40l_current_story_r1;// 阅读r1
    @ViewInject(R.id.home40l_current_story_r2)
    ImageView home40l_current_story_r2;// 阅读r2
    @ViewInject(R.id.home40l_current_story_r3)
    ImageView home40l_current_story_r3;// 阅读r3
    @ViewInject(R.id.home40l_current_story_r4)
    ImageView home40l_current_story_r4;// 阅读r4
    @ViewInject(R.id.home40l_current_story_lock_r1)
    ImageView home40l_current_story_lock_r1;// 阅读r1lock
    @ViewInject(R.id.home40l_current_story_lock_r2)
    ImageView home40l_current_story_lock_r2;// 阅读r2lock
    @ViewInject(R.id.home40l_current_story_lock_r3)
    ImageView home40l_current_story_lock_r3;// 阅读r3lock
    @ViewInject(R.id.home40l_current_story_lock_r4)
    ImageView home40l_current_story_lock_r4;// 阅读r4lock
    /**
     * book_ivs and book_iv_ids are parallel lists. onCreate stores the featured icon id followed
     * by r1 to r4 and looks up each view. onResume writes each id back, because
     * toStoryBookAnimation renames the tapped view to storybook_book before opening the story
     * screen. Without the restore, onBookClick's switch would no longer recognise that view after
     * returning.
     */
    private List<ImageView> book_ivs;
    private List<Integer> book_iv_ids;

    /**
     * Last list received with HomePageEvent type 8. refreshPictureState replays it on MSG_UPDATE,
     * so lock icons follow purchases or shares made on other screens without waiting for a new
     * fetch.
     */
    List<AVPictureBookList> picList;


    @ViewInject(R.id.home40l_current_story_limit_icon_layout)
    PercentRelativeLayout home40l_current_story_limit_icon_layout;//限时阅读图标

    @ViewInject(R.id.bottom_menu_layout)
    private LinearLayout bottom_menu_layout;

    @ViewInject(R.id.home40_gift_icon)
    private ImageView giftBox;
    @ViewInject(R.id.home40_gift_name)
    private TextView home40_gift_name;//活动名称


    /**
     * Bound to the same view id as the static achievement_star_anima below, so once injection
     * fills them both names refer to the star overlay.
     */
    @ViewInject(R.id.achievement_star_anima)
    private ImageView menu_buttom_btn2;

    //四级结束布局 :bottom
    @ViewInject(R.id.home40_achivement)
    private ImageView menu_buttom_btn2_iv;//奖杯图标
    /**
     * Static so that playAchievementStarAnimation and showAchievementStar can reach the star
     * overlay without an instance. Both methods check it for null first.
     */
    @ViewInject(R.id.achievement_star_anima)
    public static ImageView achievement_star_anima;// 奖杯环绕星

    //临时短暂存放课程图标View引用
    public View tappedUnitTile;

    @ViewInject(R.id.home_scrollview)
    private HeadAndEndHuitanScrollView mScrollView;

    /**
     * Holds one adapter per level, added in initCourseView. MSG_UPDATE refreshes each adapter and
     * onDestroy unregisters each one.
     */
    private List<CourseUnitAdapterL40> coursesAdapters = new ArrayList<CourseUnitAdapterL40>();

    @ViewInject(R.id.home_layout_head)
    PercentRelativeLayout home_layout_head;// scrollview布局

    /**
     * Indices of achievements found complete but not yet shown. The checking thread adds to it and
     * the Timer thread removes from it, so every access happens inside achievementListLock.
     * showAchievement replaces the list on each resume, which drops any indices still waiting.
     */
    private ArrayList<Integer> achievementCompletedList;// 奖杯完成列表
    private final Object achievementListLock = new Object();
    /**
     * Created in onCreate and cancelled in onDestroy. showAchievement schedules the once-a-second
     * dialog poll on it.
     */
    private Timer achievementTimer;

    /**
     * Message codes handled by mHandler: course creation, coin and avatar refresh, app exit, and
     * the full refresh sent when returning to this screen.
     */
    public static final int MSG_INITCOURSE = 1;
    public static final int MSG_UPDATE_COIN = 2;
    public static final int TO_EXIT_APP = 3;
    public static final int MSG_UPDATE = 4;
    /**
     * Copied from the home page record in onThemeEvent. While it is true, fansServiveOnclick only
     * shows a maintenance toast instead of opening the community link.
     */
    boolean bbsShutDown = false;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the UI thread. Event and callback code sends messages here
     * instead of touching views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INITCOURSE:
                    initCourseView();// 初始化课程视图
                    break;
                case MSG_UPDATE_COIN:// 更新多纳币视图
                    updateUserCoin();
                    updateUserHead();
                    break;
                case TO_EXIT_APP:// 用户退出
                    // Reports the process end to the analytics library before handing over to
                    // App.cloaseAppActivity, so the session end is recorded first.
                    MobclickAgent.onKillProcess(HomeActivity40L.this);
                    App.getInstance().cloaseAppActivity();
                    break;

                // Sent by onResume only when reEnter is set, that is, after this screen was
                // paused. It refreshes what another screen may have changed: coins, avatar, unit
                // progress, book locks, and the once-a-day phone-binding prompt.
                case MSG_UPDATE:// 更新各视图
                    updateUserCoin();//更新多纳币
                    updateUserHead();//更新用户头像
                    refreshCourseView();// 更新课程视图
                    //更新绘本
                    refreshPictureState();
                    //检测是否需要三方登录绑定手机号
                    checkShowThridPartyBindingMobileDialog();
                    break;
            }
        }

    };

    private boolean isClicked; // 按钮点击检测
    //私有的按钮点击判断方法
    public boolean chickClicked() {
        //设置定时重置isClicked 更改布尔值
        boolean isReturn = false;
        // Returns true when a tap should be ignored. The first call sets the flag, returns false
        // and schedules a reset 1000 ms later on mHandler; calls inside that window return true.
        // The flag is shared by every click handler, so one tap locks all of them. Example: taps
        // at 0 ms and 400 ms let only the first through, and a tap at 1100 ms proceeds again.
        if (!isClicked) {
            isClicked = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 1000);
            isReturn = false;
        } else {
            isReturn = true;
        }
        return isReturn;
    }

    //私有底部导航栏展示隐藏动画
    private void downBoardShowAnim() {
        float height = AppUtils.getDisPlayHeight(App.ctx);
        // Slides the bottom menu from one full display height below up to its resting place in 600
        // ms. It is called when scrolling settles, and its end starts an achievement check, so
        // each scroll stop can queue newly earned trophies.
        ViewAnimator.animate(bottom_menu_layout).translationY(height, 0).duration(600).interpolator(new DecelerateInterpolator()).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                checkAchievementCompleteState();
            }
        }).start();
    }

    //私有的底部导航栏的隐藏动画嗯
    private void downBoardHideAnim() {
        // A translation above 2 px means the menu is already hidden or sliding down. Returning
        // here keeps each ACTION_MOVE event from restarting the 200 ms hide animation.
        if (bottom_menu_layout.getTranslationY() > 2) {
            return;
        }
        float height = AppUtils.getDisPlayHeight(App.ctx);
        ViewAnimator.animate(bottom_menu_layout).translationY(0, height).duration(200).start();
    }

    /**
     * 初始化用户提交进来的动画效果
     */
    private void downBoardInAnim() {
        float height = AppUtils.getDisPlayHeight(App.ctx);
        // Entry animation played from onWindowFocusChanged after a resume. onCreate leaves the
        // menu at alpha 0, so this chain is what first makes it visible: the menu is snapped below
        // the screen and faded in, then slides up over 600 ms after a 500 ms delay. The end of the
        // chain runs the achievement check.
        ViewAnimator.animate(bottom_menu_layout)
                .translationY(0, height)
                .alpha(0, 1)
                .duration(0)
                .translationY(height, 0)
                .duration(600)
                .startDelay(500)
                .interpolator(new DecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        checkAchievementCompleteState();
                    }
                })
                .start();
    }

    //奖杯展示的动画
    private void downBoardOutAnim() {
        float height = AppUtils.getDisPlayHeight(App.ctx);
        // Places the menu one display height below its resting spot with no visible motion, after
        // a 100 ms delay. onWindowFocusChanged calls this once after a pause.
        ViewAnimator.animate(bottom_menu_layout)
                .translationY(0, height)
                .alpha(0, 1)
                .startDelay(100)
                .duration(0)
                .start();
    }

    /**
     * 坐标信息 有关数据的获取操作
     */
    public void initData() {
        // 判断网络
        if (!AppUtils.checkNetWork()) {
            // With no network nothing is fetched and the cards keep their last content. Otherwise
            // the calls below start, in turn, the recommended-book fetch, the newest-theme fetch,
            // App.setShowBuy and a coin sync, and none of them is awaited. HomePageEvent type 3,
            // posted by taps that find missing data, leads back here as a retry.
            return;
        }

        // 获取书籍
        PictureBookService.findTuiJianPictureBook();
        // 获取最新开课
        HomePageService.getNewTheme();
        //设置显示购买 vip
        App.getInstance().setShowBuy();
        // 同步多纳币
        new SyncUserCoin(HomeActivity40L.this, false) {
            // onPost is empty, so a failed coin sync is silent. The displayed balance changes only
            // when a refresh reads the local user row again.
            @Override
            protected void onPost(Exception e) {

            }
        }.execute();
    }

    /**
     * 视图view 加载数据 课程单元视图
     */
    public void initUser() {
        // Called once from onCreate. It shows the coin count from the local user row and picks the
        // avatar. No user or an anonymous user gets the default image. Otherwise the cached photo
        // file is cut to a 300x300 thumbnail with rounded corners and a 14-width border. A missing
        // file requests a download and shows the default; an exception only requests the download
        // and leaves the current image.
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        // 多纳币
        int coinNumber = userDBModel.getIntCoinNumber();
        homeUsersscoreTV.setText(coinNumber + "");
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            homeUserHead.setImageResource(R.drawable.user_image_default_parents);
        } else {
            try {
                String savepath = PathUtils.getPhotoPath() + "childphoto.temp";

                if (ImageUtils.isFileExists(savepath)) {
                    Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300,
                            300);
                    bitmap = PhotoUtils.toRoundCornerwithLine(bitmap,
                            Color.parseColor("#ffc600"), 14);
                    homeUserHead.setImageBitmap(bitmap);
                } else {
                    UserService.downUserAndChildHead();
                    homeUserHead.setImageResource(R.drawable.user_image_default_parents);
                }
            } catch (Exception e) {
                UserService.downUserAndChildHead();
            }

        }
    }

    /**
     * 用户头像设置
     */
    public void updateUserHead() {
        // Uses the same avatar logic as initUser, but checks storage permission first. Without
        // permission, the permission is requested. A denial shows the explanation and the default
        // image, while a grant does nothing here, so the photo appears on the next refresh.
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            homeUserHead.setImageResource(R.drawable.user_image_default_parents);
        } else {
            if (!AppUtils.requesetSDPermission()) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {
                                AppUtils.showSDCardPermission(HomeActivity40L.this);
                                homeUserHead.setImageResource(R.drawable.user_image_default_parents);
                            }
                        });
            } else {
                try {
                    String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
                    if (ImageUtils.isFileExists(savepath)) {
                        Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                        bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffc600"), 14);
                        homeUserHead.setImageBitmap(bitmap);
                    } else {
                        UserService.downUserAndChildHead();
                        homeUserHead.setImageResource(R.drawable.user_image_default_parents);
                    }
                } catch (Exception e) {
                    UserService.downUserAndChildHead();
                }
            }
        }
    }


    /**
     * 多纳币估值 多纳币更新
     */
    public void updateUserCoin() {
        // Re-reads the balance from the local database row, so it shows whatever the last sync
        // wrote there rather than asking the server.
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        //u 多纳币更新
        int coinNumber = userDBModel.getIntCoinNumber();
        //显示多纳币数目
        homeUsersscoreTV.setText(coinNumber + "");
    }

    //通知多纳币更新的方法
    public void onEventMainThread(UpdateCoinEvent event) {
        // EventBus calls methods named onEventMainThread on the main thread. The update is skipped
        // unless this class name matches the foreground activity, so the literal string must
        // follow any rename or move. When it does run, it goes through mHandler as
        // MSG_UPDATE_COIN, which also refreshes the avatar.
        if (AppUtils.isForeground(App.ctx,
                "com.ixleria.english.donutabc.ui.home.HomeActivity40L")) {
            mHandler.sendEmptyMessage(MSG_UPDATE_COIN);
        }
    }

    //onEventMainThread的方法一
    public void onEventMainThread(HomePageEvent event) {
        // Dispatches server results by event type. Type 2 is the newest theme record; 6 an ad and
        // 7 a community link, both stored as the gift icon's tag, so the later arrival wins. Type
        // 3 refetches through initData, 4 refreshes coins and 8 carries the book list. Type 1 is
        // read and dropped. Events arriving while another screen is in front are also dropped, and
        // onResume fetches again.
        Debug.printline("");
        if (AppUtils.isForeground(App.ctx,
                "com.ixleria.english.donutabc.ui.home.HomeActivity40L")) {
            Debug.printline("");

            int type = event.getType();
            switch (type) {
                case 1:
                    event.getList();
                    break;
                case 2: {
                    AndroidHomePage avhomePage = (AndroidHomePage) event.getObj();
                    Debug.printline("getEvent" + avhomePage.getObjectId());
                    onThemeEvent(avhomePage);
                }
                break;
                case 7: {
                    AVActivityLinking activityLinking = (AVActivityLinking) event
                            .getObj();
                    onBBSEvent(activityLinking);
                }
                break;
                case 6:
                    //广告
                    AVAds avAds = (AVAds) event
                            .getObj();
                    onAdsNewEvent(avAds);
                    break;

                case 3:
                    initData();
                    break;

                case 4:
                    updateUserCoin();
                    break;

                case 8: {
                    Debug.printline("");
                    List<AVPictureBookList> pictureBooks = event.getList();
                    picList = pictureBooks;
                    onPictureBookEvent(pictureBooks);
                }
                break;
            }
        }
    }

    /**
     * 去啪啪去
     */
    private void toPakeGame(View v) {
        // Opens the game scene when its resources are on record, otherwise prepares a download.
        // Without storage permission it only requests it. A new download needs 20 MiB free (20 *
        // 1024 * 1024 = 20,971,520 bytes) and fewer than 3 queued downloads. Then mobile data asks
        // for confirmation, no network shows a dialog and Wi-Fi fetches straight away; other
        // network types do nothing.
        if (!AppUtils.requesetSDPermission()) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied(String permission) {
                            AppUtils.showSDCardPermission(App.ctx);
                        }
                    });
        } else {
            DownloadDBModel downloadDBModel = AppService

                    .getDownloadManager().getDownloadDBModelByClazzAndType(1,
                            "1_1");
            if (downloadDBModel == null) {
                //啪啪去的资源没有下载
                //活动资源查看是否能下载
                long available = AppUtils.getAvailableExternalMemorySize();
                long limet = 20 * 1024 * 1024;
                Debug.printline("available:" + available + "  1024*1024*1024*20:"
                        + limet);
                if (available < limet) {
                    Utils.toastCenter("手机内存不足，建议您清理内存。");
                } else {
                    // 判断下载队列已经满了
                    int downloadlistsize = AppService.getDownloadManager()
                            .getDownloadInfoListCount();

                    if (downloadlistsize >= 3) {
                        Utils.toastCenter("当前已有3个课程在同时下载，\n请稍候再下载新的课程。");
                    } else {
                        int networktype = NetWorkUtils.getNetWorkType(this);
                        Debug.printline("" + networktype);
                        if (networktype == NetWorkUtils.NETWORKTYPE_2G
                                || networktype == NetWorkUtils.NETWORKTYPE_3G
                                || networktype == NetWorkUtils.NETWORKTYPE_4G) {
                            // 当前非wifi网络
                            final MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(
                                    this);
                            dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {

                                @Override
                                public void onClick(
                                        MobileNetworkInUseDialog dialog) {
                                    todoGetMSGAboutPackGame();
                                }
                            });
                            dialog.show();
                        } else if (networktype == NetWorkUtils.NETWORKTYPE_NONE) {
                            Debug.printline("");
                            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                                    this);
                            dialog.show();
                        } else if (networktype == NetWorkUtils.NETWORKTYPE_WIFI) {
                            todoGetMSGAboutPackGame();
                        }
                    }
                }
            } else {
                toEnterPackGame(downloadDBModel);
            }

        }

    }

    /**
     * 获取啪啪去资源信息并准备下载
     */
    private void todoGetMSGAboutPackGame() {
        // Looks up level 1 unit 1 and registers its zipfile with the download manager under a
        // fixed file name in the unit resource folder, with type "1_1". The returned record goes
        // to toEnterPackGame. Only the first result is used; on error the stack trace is printed
        // and nothing is shown.
        UnitService.getOneUnitInfoByLevelAndUnit(1, 1,
                new FindCallback<AVUnit>() {

                    @Override
                    public void done(List<AVUnit> list, AVException e) {
                        if (e == null) {
                            AVFile zipfileAvFile = list.get(0).getAVFile(
                                    "zipfile");
                            long l = zipfileAvFile.getSize();
                            String url = zipfileAvFile.getUrl();
                            String fileName = "src_level_1_unit_1.donut";
                            String target = PathUtils.getUnitResPath()
                                    + fileName;
                            String type = 1 + "_" + 1;
                            DownloadManager downloadManager = AppService
                                    .getDownloadManager(App.ctx);
                            DownloadDBModel downloadDBModel = downloadManager
                                    .isCanDownThisDownloadInfo(url, 1, type,
                                            fileName, target,
                                            zipfileAvFile.getSize());
                            toEnterPackGame(downloadDBModel);
                        } else {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * 进入包游戏场景
     *
     * @param downloadDBModel
     */
    private void toEnterPackGame(DownloadDBModel downloadDBModel) {
        // A local state of 5 is the only value that launches the game straight away. Any other
        // state shows the download dialog; its refresh callback launches the game and its cancel
        // does nothing.
        if (downloadDBModel.getLocalstate() == 5) {
            Intent intent = new Intent(HomeActivity40L.this,
                    ParkGameActivity.class);
            startActivity(intent);
        } else {

            final AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(
                    this, downloadDBModel,
                    new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

                        @Override
                        public void refresh(Object object) {
                            Intent intent = new Intent(HomeActivity40L.this, ParkGameActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
            audioTestZipDownDialog.show();
        }
    }

    /**
     * 刷新图片书籍
     */
    private void refreshPictureState() {
        // Does nothing until the first book list has arrived through event type 8.
        if (picList != null)
            onPictureBookEvent(picList);
    }


    /**
     * 更新推荐绘本视图
     *
     * @param books
     */
    private void onPictureBookEvent(List<AVPictureBookList> books) {
        // Fills the book cards from one list. The bought and shared order strings, comma-separated
        // order numbers with null read as empty, are loaded once. A book with isTuiJian 5 goes to
        // the large featured card with its title and description. Values 1 to 4 go to slots r1 to
        // r4, each with its lock icon set. A later book for the same slot overwrites an earlier
        // one.
        Debug.printline("" + books.size());

        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        //查询本地已购买书籍
        String hasByBook = userDBModel.getHasBuyBookOrderUI();
        if (hasByBook == null)
            hasByBook = "";
        //查询分享书籍
        String hasShareBook = userDBModel.getHasShareBookOrderUI();
        if (hasShareBook == null)
            hasShareBook = "";
        int i = 0;
        for (AVPictureBookList book : books) {

            // The featured card caps its image at 420x420. A bitmap already cached under the URL
            // is used first. Otherwise BitmapUtils loads the image, and the completion callback
            // stores it in that cache for next time.
            if (book.getInt("isTuiJian") == 5) {// 最新的书籍
                BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
                bitmapUtils.configMemoryCacheEnabled(true);
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(420, 420);
                bitmapUtils
                        .configDefaultLoadFailedImage(R.drawable.home40l_book_default);
                bitmapUtils
                        .configDefaultLoadingImage(R.drawable.home40l_book_default);
                AVFile file = book.getAVFile("image");

                // With no image file the card keeps its old picture. The tag, title and
                // description below are still set, so a tap can open the book.
                if (file != null) {
                    final String url = file.getUrl();
                    final Bitmap bitmap = PhotoUtils.getcachePhoto(url);
                    if (bitmap != null) {
                        home40l_current_story_limit_icon.setImageBitmap(bitmap);
                    } else {
                        bitmapUtils.display(home40l_current_story_limit_icon, url,
                                new BitmapLoadCallBack<View>() {

                                    @Override
                                    public void onLoadFailed(View container,
                                                             String uri, Drawable drawable) {
                                        home40l_current_story_limit_icon
                                                .setImageResource(R.drawable.home40l_book_default);

                                    }

                                    @Override
                                    public void onLoadCompleted(View container,
                                                                String uri, Bitmap bitmap,
                                                                BitmapDisplayConfig config,
                                                                BitmapLoadFrom from) {
                                        home40l_current_story_limit_icon
                                                .setImageBitmap(bitmap);
                                        PhotoUtils
                                                .cachePhoto(url, bitmap);
                                    }
                                });
                    }
                }
                // 设置标签的书籍
                home40l_current_story_limit_icon.setTag(book);
                home40l_current_story_limit_title.setText(book
                        .getString("name"));
                home40l_current_story_limit_describe
                        .setText(book.getString("describe"));
            } else if (book.getInt("isTuiJian") == 1) {
                //设置图片 本地图片的引用
                setPictureBookImg(book, home40l_current_story_r1);
                //已购买或已分享则隐藏锁
                if (checkIsBuyOrShareBook(book, hasByBook)
                        || checkIsBuyOrShareBook(book, hasShareBook)) {
                    // Bought or shared books hide the lock. Example: bought string "3,7" and a
                    // book with orderNumber 7 and isLock 1; the bought check matches, so the lock
                    // is hidden.
                    home40l_current_story_lock_r1.setVisibility(View.INVISIBLE);
                } else {
                    if (book.getInt("isLock") == 1) {
                        home40l_current_story_lock_r1
                                .setImageResource(R.drawable.storybook_lock);
                    } else if (book.getInt("isLock") == 2) {
                        home40l_current_story_lock_r1
                                .setImageResource(R.drawable.storybook_lock_share);
                    }
                    // With neither string matching, isLock 1 selects the plain lock and 2 the
                    // share lock. Any other value keeps the lock's previous image but still shows
                    // it.
                    home40l_current_story_lock_r1.setVisibility(View.VISIBLE);
                }
            } else if (book.getInt("isTuiJian") == 2) {

                setPictureBookImg(book, home40l_current_story_r2);
                if (checkIsBuyOrShareBook(book, hasByBook)
                        || checkIsBuyOrShareBook(book, hasShareBook)) {
                    home40l_current_story_lock_r2.setVisibility(View.INVISIBLE);
                } else {
                    if (book.getInt("isLock") == 1) {
                        home40l_current_story_lock_r2
                                .setImageResource(R.drawable.storybook_lock);
                    } else if (book.getInt("isLock") == 2) {
                        home40l_current_story_lock_r2
                                .setImageResource(R.drawable.storybook_lock_share);
                    }
                    home40l_current_story_lock_r2.setVisibility(View.VISIBLE);
                }
            } else if (book.getInt("isTuiJian") == 3) {

                setPictureBookImg(book, home40l_current_story_r3);
                if (checkIsBuyOrShareBook(book, hasByBook)
                        || checkIsBuyOrShareBook(book, hasShareBook)) {
                    home40l_current_story_lock_r3.setVisibility(View.INVISIBLE);
                } else {
                    if (book.getInt("isLock") == 1) {
                        home40l_current_story_lock_r3
                                .setImageResource(R.drawable.storybook_lock);
                    } else if (book.getInt("isLock") == 2) {
                        home40l_current_story_lock_r3
                                .setImageResource(R.drawable.storybook_lock_share);
                    }
                    home40l_current_story_lock_r3.setVisibility(View.VISIBLE);
                }
            } else if (book.getInt("isTuiJian") == 4) {

                setPictureBookImg(book, home40l_current_story_r4);
                if (checkIsBuyOrShareBook(book, hasByBook)
                        || checkIsBuyOrShareBook(book, hasShareBook)) {
                    home40l_current_story_lock_r4.setVisibility(View.INVISIBLE);
                } else {
                    if (book.getInt("isLock") == 1) {
                        home40l_current_story_lock_r4
                                .setImageResource(R.drawable.storybook_lock);
                    } else if (book.getInt("isLock") == 2) {
                        home40l_current_story_lock_r4
                                .setImageResource(R.drawable.storybook_lock_share);
                    }
                    home40l_current_story_lock_r4.setVisibility(View.VISIBLE);
                }

            }
            i++;// 集合递进
        }

    }

    //检查书籍是否在已购买或已分享的序号列表中
    private boolean checkIsBuyOrShareBook(AVPictureBookList book,
                                          String hasByBook) {

        // Answers whether a slot needs no lock. isTuiJian 5 and isLock 0 return true without
        // looking at the list. Otherwise the orderNumber, turned into a string, must equal one
        // comma-separated entry exactly. Example: list "2,15" matches orderNumber 15 but not 1 or
        // 5. An empty list splits into one empty entry and matches nothing.
        Debug.e("orderNumber" + book.getNumber("orderNumber"));

        if (book.getInt("isTuiJian") == 5) {

            Debug.e("11111");
            return true;
        } else if (book.getInt("isLock") == 0) {

            Debug.e("22222");
            return true;
        } else {

            String orderNumberStr = book.getNumber("orderNumber") + "";
            boolean found = false;
            if (hasByBook.compareTo("") == 0) {

                Debug.e("33333");
            }
            //查询本地图书
            String[] split = hasByBook.split(",");
            for (String str : split) {
                if (str.compareTo(orderNumberStr) == 0) {
                    Debug.e("44444");
                    found = true;
                    break;
                }
            }
            Debug.e("55555");
            Debug.printline("检测是否存在：" + orderNumberStr + "----" + hasByBook);
            return found;
        }
    }

    /**
     * 设置图片书籍
     *
     * @param book
     * @param view
     */
    private void setPictureBookImg(AVPictureBookList book, final ImageView view) {
        // Loads the card image for slots r1 to r4, capped at 400x400, cache first like the
        // featured card. The tag is set whether or not the book has an image, so a tap still opens
        // it.
        BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.configDefaultBitmapMaxSize(400, 400);
        bitmapUtils
                .configDefaultLoadFailedImage(R.drawable.home40l_book_default);
        bitmapUtils.configDefaultLoadingImage(R.drawable.home40l_book_default);
        AVFile file = book.getAVFile("image");

        if (file != null) {
            final String url = file.getUrl();
            final Bitmap bitmap = PhotoUtils.getcachePhoto(url);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                bitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadFailed(View container, String uri,
                                             Drawable drawable) {
                        view.setImageResource(R.drawable.home40l_book_default);

                    }

                    @Override
                    public void onLoadCompleted(View container, String uri,
                                                Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        view.setImageBitmap(bitmap);
                        PhotoUtils.cachePhoto(url, bitmap);
                    }
                });
            }
        }
        view.setTag(book);
    }

    /**
     * BBS事件
     */
    private void onBBSEvent(AVActivityLinking activityLinking) {
        // Stores the community link on the gift icon. The gift tap checks the tag's type to choose
        // between this link and an ad.
        Debug.d("onBBSEvent");
        giftBox.setTag(activityLinking);
    }

    /**
     * 广告事件
     */
    private void onAdsNewEvent(AVAds avAds) {
        // Stores the ad on the gift icon, replacing any community link set earlier.
        giftBox.setTag(avAds);
    }

    /**
     * Null until a theme event arrives. The newest-theme tap posts HomePageEvent type 3 while it
     * is null.
     */
    AVTheme newEastTheme;// 最新开课

    /**
     * 最新开课事件处理
     *
     * @param avhomePage
     */
    private void onThemeEvent(AndroidHomePage avhomePage) {
        // Applies the home page record only when it carries themeNew. The theme is stored in App
        // as both current and newest, with its push week, and its 792x446 card image is loaded.
        // Its videos are requested. showBBSFlag2, bbsShutDown, the gift image and the gift label
        // are then read. Without themeNew none of this runs, and those values keep their previous
        // state.
        newEastTheme = (AVTheme) avhomePage.getAVObject("themeNew");
        if (newEastTheme != null) {
            App.getInstance().setCurrentAVTheme(newEastTheme);
            App.getInstance().setNewEastTheme(newEastTheme);
            App.getInstance().setPushWeek(avhomePage.getInt("pushWeek"));
            BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDefaultAutoRotation(true);
            bitmapUtils.configDefaultBitmapMaxSize(792, 446);
            bitmapUtils
                    .configDefaultLoadFailedImage(R.drawable.home40l_movie_board);
            bitmapUtils
                    .configDefaultLoadingImage(R.drawable.home40l_movie_board);
            // 先找主题图片
            AVFile file = newEastTheme.getAVFile("pageImgNew");
            if (file != null) {
                final String url = file.getUrl();
                final Bitmap bitmap = PhotoUtils.getcachePhoto(url);
                if (bitmap != null) {
                    home40_currenopenclass_icon.setImageBitmap(bitmap);
                } else {
                    bitmapUtils.display(home40_currenopenclass_icon, url,
                            new BitmapLoadCallBack<View>() {

                                @Override
                                public void onLoadFailed(View container,
                                                         String uri, Drawable drawable) {
                                    home40_currenopenclass_icon
                                            .setImageResource(R.drawable.home40l_movie_board);

                                }

                                @Override
                                public void onLoadCompleted(View container,
                                                            String uri, Bitmap bitmap,
                                                            BitmapDisplayConfig config,
                                                            BitmapLoadFrom from) {
                                    home40_currenopenclass_icon
                                            .setImageBitmap(bitmap);
                                    PhotoUtils.cachePhoto(url, bitmap);
                                }
                            });
                }
            }
            //根据最新开课获取视频
            VideoService.getVadioByTheme(newEastTheme,
                    new FindCallback<AVVideo>() {

                        @Override
                        public void done(List<AVVideo> list, AVException e) {
                            if (e == null && list.size() > 0) {
                                currentVideo = list.get(0);

                            }
                        }
                    });

            // True starts the community-link lookup and false the ad lookup. The gift tap later
            // handles whichever object ends up in the icon's tag.
            boolean showBBSFlag2 = avhomePage.getBoolean("showBBSFlag2"); // 是否展示BBS还是广告
            if (showBBSFlag2) {
                // 查询最新添加
                ActivityLinkingService.findNavigatioBBS();
            } else {
                AdsService.findFansAds();
            }

            bbsShutDown = avhomePage.getBoolean("bbsShutDown"); // 是否关闭BBS


            // The gift image is loaded with disk cache on and capped at 170x118. A failure falls
            // back to the default gift button image.
            AVFile FansGiftIcon = avhomePage.getAVFile("FansGiftIcon");
            if (FansGiftIcon != null) {

                String imageUrl = FansGiftIcon.getUrl();
                BitmapUtils bitmapUtils1 = new BitmapUtils(App.ctx);
                bitmapUtils1.configMemoryCacheEnabled(true);
                bitmapUtils1.configDiskCacheEnabled(true);
                bitmapUtils1.configDefaultAutoRotation(true);
                bitmapUtils1.configDefaultBitmapMaxSize(170, 118);
                bitmapUtils1
                        .configDefaultLoadingImage(R.drawable.btn_bg_home40_gift);
                bitmapUtils1
                        .configDefaultLoadFailedImage(R.drawable.btn_bg_home40_gift);
                bitmapUtils1.display(giftBox, imageUrl,
                        new BitmapLoadCallBack<View>() {

                            @Override
                            public void onLoadFailed(View container, String uri,
                                                     Drawable drawable) {
                                giftBox.setImageResource(R.drawable.btn_bg_home40_gift);
                            }

                            @Override
                            public void onLoadCompleted(View container, String uri,
                                                        Bitmap bitmap, BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                giftBox.setImageBitmap(bitmap);
                            }
                        });
            }

            // A missing label falls back to the fixed text used for events.
            String s = avhomePage.getString("AdsIconName");
            if (s == null) {
                s = "活动";
            }
            home40_gift_name.setText(s);

        }

    }

    // 到主界面的Activity
    public static void goMainActivityFromActivity(Activity fromActivity) {
        // Opens the home screen with a fade and finishes the caller, so the caller leaves the back
        // stack.
        Intent intent;
        intent = new Intent(fromActivity, HomeActivity40L.class);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        fromActivity.finish();
    }

    // 由注册界面进去的 记录信息
    @Deprecated
    public static void goMainActivityFromActivity(Activity fromActivity,
                                                  boolean setChild) {
        // Older entry used after registration. It passes the register flag and finishes the
        // caller. It then makes sure a local user row exists, saving an empty one with 0 coins
        // when the table is empty. The new activity is created later on the main thread, so the
        // row is present before its onCreate reads it.
        Intent intent;
        intent = new Intent(fromActivity, HomeActivity40L.class);
        intent.putExtra("register", setChild);
        fromActivity.startActivity(intent);
        fromActivity.finish();
        //插入用户信息
        UserDBControl userDBControl = UserDBControl.getInstanc();
        int numOfUser = userDBControl.getNumOfUser();
        if (numOfUser == 0) {
            UserDBModel userDBModel = new UserDBModel("", 0);
            userDBControl.save(userDBModel);
        }
    }

    /**
     * 当前视频
     */
    AVVideo currentVideo;

    // 设置转场动画
    private void setUpWindowTrisience() {
        if (Build.VERSION.SDK_INT >= 21) {
            TransitionSet mtransitionset = new TransitionSet();
            mtransitionset.addTransition(new ChangeBounds());
            mtransitionset.addTransition(new ChangeImageTransform());
            mtransitionset.setDuration(250);
            getWindow().setEnterTransition(mtransitionset);
            getWindow().setExitTransition(mtransitionset);
            getWindow().setSharedElementEnterTransition(mtransitionset);
            getWindow().setSharedElementExitTransition(mtransitionset);
            getWindow().setAllowEnterTransitionOverlap(false);
        }
    }

    /**
     * Order matters here. Window features must be requested before setContentView, and injection
     * must follow setContentView. Offline, a stored blacklist flag shows the blacklist dialog
     * after 1 s. Online and not blacklisted, a notice counter of 1 runs the version check and any
     * other value runs the bulletin check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** 启动Activity转场动画 **/
        super.onCreate(savedInstanceState);

        // Both requests must come before setContentView, because the platform rejects feature
        // requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_home40);

        // Collected right after setContentView, while each view still has its layout id. onResume
        // uses these lists to restore ids that toStoryBookAnimation changes.
        book_ivs = new ArrayList<ImageView>();
        book_iv_ids = new ArrayList<Integer>();
        book_iv_ids.add(R.id.home40l_current_story_limit_icon);
        book_iv_ids.add(R.id.home40l_current_story_r1);
        book_iv_ids.add(R.id.home40l_current_story_r2);
        book_iv_ids.add(R.id.home40l_current_story_r3);
        book_iv_ids.add(R.id.home40l_current_story_r4);
        for (int i : book_iv_ids) {
            book_ivs.add((ImageView) findViewById(i));
        }
        ViewUtils.inject(this);
        inflater = LayoutInflater.from(this);
        // A delay of 0 still queues the message, so the course rows are built on a later pass of
        // the main loop, after the rest of onCreate has run.
        mHandler.sendEmptyMessageDelayed(MSG_INITCOURSE, 0);
        courseLevelHolders = new ArrayList<CourseLevelHolder40>();
        //引入查看奖杯的定时器
        achievementTimer = new Timer();
        HomeActivityThis = HomeActivity40L.this;
        //设置监听滑动
        mScrollView.setOnTouchListener(mScrollViewListener);
        mScrollView.home_layout_head = home_layout_head;
        //设置奖杯背景为透明
        bottom_menu_layout.setAlpha(0.0f);
        // This view's clickable flag doubles as the unit-transition lock. toUnitAnimation starts
        // only while the flag is false and then sets it to true. The end of the reveal close sets
        // it back to false.
        home40_tounit_anim_tempcolorview.setClickable(false);
        initUser();
        //如果当前网络连接为0用户的黑名单得去dialog
        if (NetWorkUtils.getNetWorkType(getApplicationContext()) == NetWorkUtils.NETWORKTYPE_NONE) {
            if (SystemSettingHelper.getIsInBlacklist(getApplicationContext())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BlackListDialog ulD = new BlackListDialog(
                                HomeActivity40L.this);
                        ulD.show();
                    }
                }, 1000);
            }
        } else if (!getBlackListMessage()) {
            //非黑名单用户 显示版本更新或公告
            int noticeNum = SystemSettingHelper
                    .getNoticeNum(HomeActivity40L.this);
            // Trace: the bulletin path always raises the counter, and the version path raises it
            // when it shows an update or else falls into the bulletin path. With a stored counter
            // of 1, the version check runs on this launch and the counter becomes 2, so later
            // launches go to the bulletin check. On a server error the counter stays 1 and the
            // version check repeats on the next launch.
            if (noticeNum == 1) {
                showVersionUpadteDialog();
            } else {
                getBulletinDialogMessage();

            }
        }
    }

    //有关数据统计服务
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        AVAnalytics.trackAppOpened(intent);
    }

    /**
     * Compares the server's paid version number with the local version code. A newer server
     * version shows the update dialog with the download URL and raises the notice counter. The
     * same or an older version falls through to the bulletin check. On a query error nothing is
     * shown.
     */
    private void showVersionUpadteDialog() {
        GetCallback callback = new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    AVUpdateInfo avUpdateInfo = (AVUpdateInfo) avObject;
                    int serviceVersionName = avUpdateInfo.getInt(AVUpdateInfo.VERSION_PAID);
                    int localVersionNum = UpdateService.getVersionCode(HomeActivity40L.this);
                    Debug.d("version", "localVersionNum==" + localVersionNum
                            + "serviceVersionName" + serviceVersionName);
                    if (serviceVersionName > localVersionNum) {
                        String downUrl = avUpdateInfo.getString(AVUpdateInfo.DOWN_URL_PAID);
                        avUpdateInfo.getInt(AVUpdateInfo.DOWNNUMBER_PAID);
                        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(HomeActivity40L.this, downUrl, serviceVersionName, avUpdateInfo);
                        versionUpdateDialog.show();

                        int noticeNum = SystemSettingHelper.getNoticeNum(HomeActivity40L.this);
                        noticeNum++;
                        SystemSettingHelper.setNoticeNum(HomeActivity40L.this, noticeNum);
                    } else {
                        getBulletinDialogMessage();
                    }
                }
            }
        };
        //显示各种diaog
        UpdateService.getNewVersionNum(callback);
    }

    /**
     * Returns true only for a signed-in, non-anonymous user whose REJECT field is negative.
     * Otherwise a signed-in user's stored blacklist flag is cleared. With no user or an anonymous
     * one, the flag is left as it is. Setting the flag to true is done by onResume.
     */
    private boolean getBlackListMessage() {
        boolean isBlack = false;
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            int reject = user.getInt(User.REJECT);
            if (reject < 0) {
                isBlack = true;
            } else {
                SystemSettingHelper.setIsInBlacklist(getApplicationContext(),
                        false);
            }

        }
        return isBlack;
    }


    /**
     * Raises the notice counter first, then reads the first home page record. ShutDown true shows
     * the shutdown dialog and stops. Otherwise the first AnnounceData announcement is shown when
     * its AnnounceNo differs from the stored one, which is then saved. An unchanged number shows
     * it only when the show-notice setting is on. Example: stored 4 and server 5 shows it and
     * saves 5.
     */
    private void getBulletinDialogMessage() {
        int noticeNum = SystemSettingHelper
                .getNoticeNum(HomeActivity40L.this);
        noticeNum++;
        SystemSettingHelper.setNoticeNum(HomeActivity40L.this, noticeNum);
        AVQuery query = AVQuery.getQuery(AndroidHomePage.class);
        query.getFirstInBackground(new GetCallback() {

            @Override
            public void done(final AVObject ah, AVException e) {
                if (e == null) {
                    final AndroidHomePage avandroidhomePage = (AndroidHomePage) ah;
                    boolean shutDown = avandroidhomePage
                            .getBoolean("ShutDown");
                    if (shutDown) {
                        ShutDownDialog sdg = new ShutDownDialog(
                                HomeActivity40L.this);
                        sdg.show();
                    } else {
                        AVRelation<AVObject> relation = avandroidhomePage
                                .getRelation("AnnounceData");
                        AVQuery<AVObject> ahp = relation.getQuery();
                        ahp.getFirstInBackground(new GetCallback<AVObject>() {

                            @Override
                            public void done(AVObject avObject, AVException e) {
                                // 没有公告时不处理
                                if (e != null || avObject == null) {
                                    return;
                                }
                                int type;
                                AVAnnounce announce;
                                boolean needShowNotice = SystemSettingHelper
                                        .getNeedShowNotice(getApplicationContext());
                                int announceNum;
                                announce = (AVAnnounce) avObject;
                                type = announce.getInt("type");
                                announceNum = announce.getInt("AnnounceNo");
                                if (announceNum != SystemSettingHelper
                                        .getAnnounecNo(getApplicationContext())) {
                                    showNoticeDialog(type, announce,
                                            avandroidhomePage);
                                    SystemSettingHelper
                                            .setAnnounecNumber(
                                                    getApplicationContext(),
                                                    announceNum);
                                } else {
                                    if (needShowNotice) {
                                        showNoticeDialog(type, announce,
                                                avandroidhomePage);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Types 1 and 2 pick between the two bulletin dialog layouts; any other type shows nothing.
     */
    private void showNoticeDialog(int type, AVAnnounce announce,
                                  AndroidHomePage avandroidhomePage) {
        if (type == 1) {
            BulletinBoardDialog1 board = new BulletinBoardDialog1(
                    HomeActivity40L.this, announce, avandroidhomePage);
            board.show();
        } else if (type == 2) {
            BulletinBoardDialog2 board = new BulletinBoardDialog2(
                    HomeActivity40L.this, announce, avandroidhomePage);
            board.show();
        }
    }

    // 广告转向
    public void adsOnClick(AVAds avAds) {
        // Opens an ad. No network shows a dialog. A null ad registers this screen with EventBus if
        // needed and posts type 3 to refetch. Ads whose newType is not 2 open the details screen.
        // Type 2 opens a web page in DonutActivity after its placeholders are filled.
        if (!AppUtils.checkNetWork()) {
            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                    HomeActivity40L.this);
            dialog.show();
        } else {
            if (avAds == null) {
                // 如果失败重新开始获取链接
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                EventBus.getDefault()
                        .post(new HomePageEvent(3));
            } else {
                // 非h5类型的广告进入详情页
                if (avAds.getInt("newType") != 2) {
                    ViewDetailsActivity.goViewDetailsActivity(HomeActivity40L.this,
                            avAds, "纳粉福利");
                } else {
                    String url = avAds.getString("hrefUrl_paid");
                    // Each placeholder is replaced only when its key word is present: #1 becomes
                    // the user object id for userid, #2 becomes android for plated, and #3 becomes
                    // the fixed label for from. Example: a query part userid=#1&plated=#2 turns
                    // into userid=<objectId>&plated=android. A URL that needs the user id with no
                    // one signed in stops at a login prompt.
                    if (url.contains("userid")) {
                        AVUser user = AVUser.getCurrentUser();
                        if (user == null || user.isAnonymous()) {
                            Utils.toast("当前网页需要登录 "
                                    + "请登录后继续");
                            UnLoginDialog unLogin = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {
                                @Override
                                public void done() {

                                }
                            });
                            unLogin.show();
                            return;
                        }
                        String userid = user.getObjectId();
                        url = url.replace("#1", userid);
                    }
                    if (url.contains("plated")) {
                        url = url.replace("#2", "android"); // 固定android
                    }
                    if (url.contains("from")) {
                        url = url.replace("#3", "纳粉福利");
                    }
                    Intent i = new Intent(HomeActivity40L.this,
                            DonutActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                    // 跳转到H5页面
                }
            }
        }
    }

    /**
     * All five ids share the one-second tap lock. The coin board and the add-coin button open the
     * task screen at index 1. The message and see-all buttons bounce first and check the network
     * when the bounce ends. The newest-theme card needs the network and a loaded theme before it
     * animates.
     */
    @OnClick({R.id.home_tomessage_btn,
            R.id.home40_currenopenclass_layout,
            R.id.home40_openclass_toallbtn,
            R.id.home40l_coin_board,
            R.id.home40_addcoin})
    public void onOpenClassClick(final View v) {
        // 防止重复点击 首先得判断用户是否点击了按钮
        if (chickClicked()) {
            return;
        }
        // 获取视图id
        switch (v.getId()) {
            case R.id.home40l_coin_board:// 签到板
            case R.id.home40_addcoin:// 添加多纳币
                MobclickAgent.onEvent(HomeActivity40L.this, "home_coinbar");
                TaskActivity.toTaskActivityByIndex(HomeActivity40L.this, 1);
                break;
            case R.id.home_tomessage_btn:// 消息盒子
                ViewAnimator.animate(v).scale(0.7f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        if (AppUtils.checkNetWork()) {
                            MobclickAgent.onEvent(HomeActivity40L.this,
                                    "home_messagebox");
                            MessageBoxDialog messageBoxDialog = new MessageBoxDialog(
                                    HomeActivity40L.this);
                            messageBoxDialog.show();
                        } else {
                            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                                    HomeActivity40L.this);
                            dialog.show();
                        }
                    }
                }).start();

                break;
            case R.id.home40_openclass_toallbtn:// 到全部开课
                ViewAnimator.animate(findViewById(R.id.home40_openclass_toallbtn)).scale(0.5f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        if (AppUtils.checkNetWork()) {
                            MobclickAgent.onEvent(HomeActivity40L.this,
                                    "home_video_seeall");
                            AllOpenCourseActivity
                                    .goAllOpenCourseActivity(HomeActivity40L.this);
                        } else {
                            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                                    HomeActivity40L.this);
                            dialog.show();
                        }
                    }
                }).start();

                break;

            case R.id.home40_currenopenclass_layout: {// 最新开课

                Debug.printline("to  current theme");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                            HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                // 最新开课 先获取最新开课
                if (newEastTheme == null) {
                    Debug.d("newEastTheme == null");
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                    return;
                }
                // 动画效果
                findViewById(R.id.home40_currenopenclass_layout).clearAnimation();

                // Scales 1 to 0 to 1.2 to 1 over 400 ms. The video screen opens only after the
                // animation stops, so the tap feedback finishes first.
                ViewAnimator.animate(findViewById(R.id.home40_currenopenclass_layout)).scale(1.0f, 0.0f, 1.2f, 1.0f).duration(200 * 2).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        MobclickAgent.onEvent(HomeActivity40L.this,
                                "home_video");
                        toWatchVideo();// 点击前往视频
                    }
                }).start();
            }
            break;
        }

    }

    /**
     * Needs both the theme and its first video; if either is missing, type 3 is posted to refetch.
     * The id "-1" is a marker that starts a refetch and shows a not-yet-open toast instead of
     * launching. Any other id opens the video screen with the video and the theme.
     */
    private void toWatchVideo() {
        // 前往视频 首先获取该课的状态
        if (newEastTheme == null || currentVideo == null) {
            EventBus.getDefault().post(
                    new HomePageEvent(3));
        } else {
            String vodeoId = "-1";
            if (currentVideo != null) {
                vodeoId = currentVideo.getObjectId();
            }
            if (vodeoId.equals("-1")) {
                initData();
                Utils.toastCenter("本期看视频环节尚未开启  ，敬请期待。");
            } else {
                VideoActivityNew.goCurrentVideoActivity(HomeActivity40L.this,
                        currentVideo, newEastTheme);
            }
        }
    }

    /**
     * The see-all button disables itself during its bounce and is re-enabled 500 ms after the next
     * screen starts. Each book slot needs the network, then reads its tag. A null tag means no
     * book list yet, so type 3 is posted to refetch. A book logs its title to two analytics events
     * and goes through toStoryBookAnimation.
     */
    @OnClick({R.id.home40l_current_story_all_btn,
            R.id.home40_current_sotry_limit_layout, R.id.home40l_current_story_r1,
            R.id.home40l_current_story_r2, R.id.home40l_current_story_r3,
            R.id.home40l_current_story_r4})
    public void onBookClick(final View v) {

        // 防止重复点击
        if (chickClicked()) {
            return;
        }
        switch (v.getId()) {
            case R.id.home40l_current_story_all_btn: {
                Debug.print("查看全部阅读");
                // 阅读按钮关闭就好
                v.setClickable(false);
                ViewAnimator
                        .animate(findViewById(R.id.home40l_current_story_all_btn))
                        .scale(0.5f, 1.0f)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                if (AppUtils.checkNetWork()) {
                                    MobclickAgent.onEvent(HomeActivity40L.this,
                                            "home_book_seeall");
                                    startActivity(new Intent(HomeActivity40L.this,
                                            AllStoryBookActivity.class));
                                } else {
                                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                                            HomeActivity40L.this);
                                    dialog.show();
                                }

                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        v.setClickable(true);

                                    }
                                }, 500);
                            }
                        }).start();

            }

            break;

            case R.id.home40_current_sotry_limit_layout: {
                Debug.print("限时阅读点击");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                            HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                // 限时阅读动画
                Object object = home40l_current_story_limit_icon.getTag();
                // The featured card's layout has no tag of its own; onPictureBookEvent stores the
                // book on the icon inside it.
                if (object == null) {
                    // 如果失败重新开始获取链接
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                } else if (object != null && object instanceof AVPictureBookList) {

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("bookname",
                            ((AVPictureBookList) object).getString("title"));
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name", data);
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name_pad", data);
                    toStoryBookAnimation(home40_current_sotry_limit_layout,
                            (AVPictureBookList) object);
                    // 跳转到书籍的页面
                }
            }
            break;
            case R.id.home40l_current_story_r1: {

                Debug.print("阅读1");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                            HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                Object object = home40l_current_story_r1.getTag();
                if (object == null) {
                    // 如果失败重新开始获取链接
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                } else if (object != null && object instanceof AVPictureBookList) {

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("bookname",
                            ((AVPictureBookList) object).getString("title"));
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name", data);
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name_pad", data);
                    toStoryBookAnimation(home40l_current_story_r1,
                            (AVPictureBookList) object);
                    // 跳转到书籍的页面
                }
            }
            break;
            case R.id.home40l_current_story_r2: {
                Debug.print("阅读2");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                Object object = home40l_current_story_r2.getTag();
                if (object == null) {
                    // 如果失败重新开始获取链接
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                } else if (object != null && object instanceof AVPictureBookList) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("bookname",
                            ((AVPictureBookList) object).getString("title"));
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name", data);
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name_pad", data);
                    toStoryBookAnimation(home40l_current_story_r2,
                            (AVPictureBookList) object);
                    // 跳转到书籍的页面
                }
            }
            break;
            case R.id.home40l_current_story_r3: {

                Debug.print("阅读3");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                Object object = home40l_current_story_r3.getTag();
                if (object == null) {
                    // 如果失败重新开始获取链接
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                } else if (object != null && object instanceof AVPictureBookList) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("bookname",
                            ((AVPictureBookList) object).getString("title"));
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name", data);
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name_pad", data);
                    toStoryBookAnimation(home40l_current_story_r3,
                            (AVPictureBookList) object);
                    // 跳转到书籍的页面
                }
            }
            break;
            case R.id.home40l_current_story_r4: {
                Debug.print("阅读4");
                if (!AppUtils.checkNetWork()) {
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40L.this);
                    dialog.show();
                    return;
                }
                Object object = home40l_current_story_r4.getTag();
                if (object == null) {
                    // 如果失败重新开始获取链接
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    EventBus.getDefault().post(
                            new HomePageEvent(3));
                } else if (object != null && object instanceof AVPictureBookList) {

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("bookname",
                            ((AVPictureBookList) object).getString("title"));
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name", data);
                    MobclickAgent.onEvent(HomeActivity40L.this,
                            "home_book_name_pad", data);
                    toStoryBookAnimation(home40l_current_story_r4,
                            (AVPictureBookList) object);
                    // 跳转到书籍的页面
                }
            }
            break;
        }
    }

    /**
     * Bounces the detail button from 1 to 0.7 to 1 over 200 ms and opens the course introduction.
     * The button is re-enabled 500 ms later, so taps during the animation are not received.
     */
    @OnClick({R.id.home40l_lesson_detail_btn})
    public void onlessonClick(final View v) {

        // 防止重复点击
        if (chickClicked()) {
            return;
        }
        switch (v.getId()) {
            case R.id.home40l_lesson_detail_btn: {
                v.setClickable(false);
                ViewAnimator.animate(v).scale(1.0f, 0.7f, 1.0f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        Debug.printline("前往详情");
                        // 查看详情
                        HomeActivity40L.this.startActivity(new Intent(HomeActivity40L.this, CourseIntroActivity.class));
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                v.setClickable(true);
                            }
                        }, 500);
                    }
                }).start();
            }
            break;
        }

    }

    /**
     * Back never finishes the screen directly. A press more than 2000 ms after the previous one
     * shows a toast, and a press inside that window opens the exit dialog. Each press resets the
     * timestamp. Example: presses at 0 ms and 1500 ms open the dialog, while presses at 0 ms and
     * 3000 ms show the toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currenttime = System.currentTimeMillis();
            if (currenttime - exitdialogtime < 2000) {
                exitdialogtime = System
                        .currentTimeMillis();
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("退出提示").setMessage("确定要退出？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Exit goes through mHandler, so analytics and activity shutdown
                                // run from the message loop after the dialog is dismissed.
                                mHandler.sendEmptyMessage(TO_EXIT_APP);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();

                            }
                        }).create();
                // Consumes back key events with repeat count 0, so back presses do not dismiss the
                // exit dialog.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0;
                    }
                });
                dialog.show();

            } else {
                exitdialogtime = System.currentTimeMillis();
                Utils.toast("再次点击退出");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelling the Timer stops the once-a-second dialog poll. Each level adapter is unregistered
     * after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        achievementTimer.cancel();
        for (int i = 0; i < coursesAdapters.size(); i++) {
            coursesAdapters.get(i).unregister();
        }
    }

    /**
     * ispause makes the next focus change place the bottom menu off-screen, and reEnter makes the
     * next onResume send MSG_UPDATE. The home music stops while another screen is shown.
     */
    @Override
    protected void onPause() {
        Debug.printline("onPause...");
        super.onPause();
        ispause = true;
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
        // 关闭音乐
        MusicUtil.getInstance(this).stopBackgroundMusic();
        reEnter = true;
    }

    /**
     * False on the first resume, when onCreate has just built everything, so the full refresh is
     * skipped then.
     */
    private boolean reEnter = false;

    /**
     * Runs on the first show and on every return. It restores book view ids, arms the focus entry
     * animation, restarts the fetches and checks the message badge. A blacklisted user has the
     * flag stored and sees the dialog after 1 s. That user skips the sign-in reward, the music,
     * the return refresh and the achievement poll.
     */
    @Override
    protected void onResume() {
        Debug.printline("onResume...");
        super.onResume();

        for (int i = 0; i < book_iv_ids.size(); i++) {
            book_ivs.get(i).setId(book_iv_ids.get(i));
        }

        isresume = true;
        MobclickAgent.onPageStart("首页");
        MobclickAgent.onResume(this);
        // 设置默认值，有关创建的数据 缺省值
        initData();

        checkHaveNewMessage();
        //首先查看本地是否保存着黑名单用户的value
        if (getBlackListMessage()) {
            // The stored flag lets a later offline onCreate still show the blacklist dialog
            // without asking the server.
            SystemSettingHelper.setIsInBlacklist(getApplicationContext(), true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BlackListDialog ulD = new BlackListDialog(
                            HomeActivity40L.this);
                    ulD.show();
                }
            }, 1000);
        } else {
            // 签到
            signIn();
            // 播放音乐
            MusicUtil.getInstance(this).playBackgroundMusic(R.raw.home_bgmusic,
                    true);

            if (reEnter) {
                reEnter = false;
                // 刷新各个数据
                mHandler.sendEmptyMessage(MSG_UPDATE);
            }

            // 奖牌初始化逻辑
            showAchievement();
        }

    }


    // 奖杯的数据显示
    private void showAchievement() {
        // Starts the dialog poll on the shared Timer, running at once and then every 1000 ms. On
        // each tick with no trophy dialog open, it takes the oldest index. It sets the showing
        // flag before handing the index to showCompleteDialog, so the next tick waits. Nothing
        // here clears the flag; while it stays set, queued indices wait.
        synchronized (achievementListLock) {
            achievementCompletedList = new ArrayList<Integer>();// 完成任务列表
        }
        // 每秒检查一次是否有待展示的奖杯
        achievementTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (achievementListLock) {
                    if (DialogCompleteAchievement_new.isShowing) { // 正在展示
                    } else if (achievementCompletedList != null
                            && achievementCompletedList.size() > 0
                            && !DialogCompleteAchievement_new.isShowing) {
                        int index = achievementCompletedList.get(0);
                        achievementCompletedList.remove(0);// 移除
                        DialogCompleteAchievement_new.isShowing = true;
                        showCompleteDialog(index);

                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * 签到 注册当天领取注册奖励，其余时间领取每日登录奖励
     */
    private void signIn() {
        // Requests the sign-in reward for signed-in users with a working network. On the calendar
        // day of account creation, by server time, it looks for an existing registration reward
        // and earns TASK_EARN4 if there is none. On other days it looks for today's daily-login
        // reward and earns TASK_EARN1 if there is none. Query errors grant nothing, and the next
        // resume tries again.
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            if (!NetWorkUtils.theNetIsOK(HomeActivity40L.this)) {
                return;
            }
            if (isSameDate(App.getInstance().getServerTime(),
                    user.getCreatedAt())) {
                // 注册后第一天
                UserService.getDonutCoinRecordByInfo(user, "注册多纳账号",
                        new FindCallback<AVDonutCoin>() {
                            @Override
                            public void done(List<AVDonutCoin> list,
                                             AVException e) {
                                if (e == null
                                        && (list == null || list.size() == 0)) {
                                    TaskEarnService
                                            .doEarnTask(
                                                    HomeActivity40L.this,
                                                    mHandler,
                                                    TaskEarnService.TASK_EARN4);
                                }
                            }
                        });
            } else {
                // 每天的登录时间
                UserService.getDonutCoinRecordByInfoOfToday(user, "每日登录", 0,
                        1, new FindCallback<AVDonutCoin>() {
                            @Override
                            public void done(List<AVDonutCoin> list,
                                             AVException e) {
                                if (e == null
                                        && (list == null || list.size() == 0)) {
                                    TaskEarnService
                                            .doEarnTask(
                                                    HomeActivity40L.this,
                                                    mHandler,
                                                    TaskEarnService.TASK_EARN1);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Each call starts a new thread. check is synchronized on the activity, so overlapping calls
     * run one after another rather than together.
     */
    private void checkAchievementCompleteState() {
        Debug.e("checkAchievementCompleteState");
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();

            }
        }).start();
    }

    /**
     * Builds the unit groups behind achievements 1 to 4 and 10 as (level, unit) pairs, then checks
     * all 16 indices. Group n-1 belongs to achievement n for 1 to 4. Group 5 lists all 36 units of
     * levels 1 to 6 and belongs to achievement 10. Indices 5 to 16 other than 10 go to
     * checkTaskCompleteNum. Example: achievement 3 needs only level 1 unit 1.
     */
    private synchronized void check() {
        List<ArrayList<int[]>> coursesIndexs = new ArrayList<ArrayList<int[]>>();
        ArrayList<int[]> coursesIndex1 = new ArrayList<int[]>();
        coursesIndex1.add(new int[]{6, 1});
        coursesIndex1.add(new int[]{3, 4});
        coursesIndex1.add(new int[]{1, 2});
        coursesIndex1.add(new int[]{2, 3});
        coursesIndex1.add(new int[]{6, 2});
        coursesIndexs.add(coursesIndex1);
        ArrayList<int[]> coursesIndex2 = new ArrayList<int[]>();
        coursesIndex2.add(new int[]{1, 4});
        coursesIndex2.add(new int[]{4, 1});
        coursesIndex2.add(new int[]{5, 2});
        coursesIndex2.add(new int[]{6, 3});
        coursesIndexs.add(coursesIndex2);
        ArrayList<int[]> coursesIndex3 = new ArrayList<int[]>();
        coursesIndex3.add(new int[]{1, 1});
        coursesIndexs.add(coursesIndex3);
        ArrayList<int[]> coursesIndex4 = new ArrayList<int[]>();
        coursesIndex4.add(new int[]{2, 2});
        coursesIndex4.add(new int[]{3, 2});
        coursesIndexs.add(coursesIndex4);
        ArrayList<int[]> coursesIndex5 = new ArrayList<int[]>();
        for (int i = 1; i <= 6; i++) {
            for (int j = 1; j <= 6; j++) {
                coursesIndex5.add(new int[]{i, j});
            }
        }
        coursesIndexs.add(coursesIndex5);
        // 只需要检测未完成的
        for (int i = 1; i <= 16; i++) {

            if (i <= 4 || i == 10) {
                Debug.e("check achievement", "check achievement" + i);
                checkPartCourseCompleteState(i, coursesIndexs);
            } else {
                checkTaskCompleteNum(i);

            }
        }
    }

    /**
     * Skips achievements already complete in the local record, looked up by the original index
     * before 10 is mapped to group 5. Every pair in the group needs a completion count of at least
     * 7, and the first pair below that returns at once. When all pass, 5 maps back to 10 and
     * completeAchievement runs. Example: achievement 4 needs level 2 unit 2 and level 3 unit 2
     * both at 7 or more.
     */
    private void checkPartCourseCompleteState(int i,
                                              List<ArrayList<int[]>> coursesIndexs) {

        AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                .getInstanc();
        AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                .findAchievementByIndex(i);
        if (achievementLCDBModel == null
                || achievementLCDBModel.getIsComplete() != 1) {
            Debug.e("check achievement", "check achievement 本地未完成" + i);
            if (i == 10) {
                i = 5;
            }
            boolean isComplete = true;
            ChildUnitDBControl childUnitDBControl = ChildUnitDBControl
                    .getInstanc();
            ArrayList<int[]> coursesIndex = coursesIndexs.get(i - 1);
            Debug.e("check achievement", "check achievement toString"
                    + coursesIndex.toString());
            Debug.e("check achievement", "check achievement size"
                    + coursesIndex.size());

            for (int j = 0; j < coursesIndex.size(); j++) {
                Debug.e("check achievement", "check achievement "
                        + coursesIndex.get(j)[0] + " "
                        + coursesIndex.get(j)[1]);
                if (childUnitDBControl.getCompleteNumByLevelAndUnit(
                        coursesIndex.get(j)[0], coursesIndex.get(j)[1]) < 7) {// 未全完成
                    Debug.e(
                            "check achievement",
                            "check achievement " + coursesIndex.get(j)[0] + " "
                                    + coursesIndex.get(j)[1] + "<7");
                    return;
                } else {
                    Debug.e(
                            "check achievement",
                            "check achievement " + coursesIndex.get(j)[0] + " "
                                    + coursesIndex.get(j)[1] + ">=7");

                }
            }

            Debug.e("check achievement", "check achievement after for");
            if (isComplete) {
                if (i == 5) {
                    i = 10;
                }
                Debug.e("check achievement", "check achievement 这次完成完成" + i);
                completeAchievement(i);

            }
        } else {
            return;
        }

    }

    /**
     * For counted achievements, the threshold taskNums[i - 5] is compared with the completed count
     * in the counting record. Example: achievement 6 completes at 15 or more and achievement 9 at
     * 20. Achievement 7 reads counting record 5 with a threshold of 20. A missing counting record
     * leaves the achievement open.
     */
    private void checkTaskCompleteNum(int i) {

        AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                .getInstanc();
        AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                .findAchievementByIndex(i);
        if (achievementLCDBModel == null
                || achievementLCDBModel.getIsComplete() != 1) {// 本地未记录完成
            int[] taskNums = {1, 15, 20, 10, 20, 0, 1, 1, 1, 1, 1, 20};
            AchievementDBControl achievementDBControl = AchievementDBControl
                    .getInstanc();
            if (i == 7) {
                AchievementDBModel achievementDBModel = achievementDBControl
                        .findAchievementByIndex(5);
                if (achievementDBModel != null) {
                    if (achievementDBModel.getIsAchievementCompletedNum() >= taskNums[i
                            - 5]) {
                        completeAchievement(i);
                    }
                }
            } else {
                AchievementDBModel achievementDBModel = achievementDBControl
                        .findAchievementByIndex(i);
                if (achievementDBModel != null) {
                    if (achievementDBModel.getIsAchievementCompletedNum() >= taskNums[i
                            - 5]) {
                        completeAchievement(i);
                    }
                }
            }
        }

    }

    /**
     * Runs on the checking thread, using service calls that return their result directly. With no
     * user or an anonymous one, the local record is marked complete and the index queued. For a
     * signed-in user, the first element of the service result picks the path. 1 means the server
     * already has the achievement. 0 means an open server record exists and is saved as complete,
     * and 2 means none exists and one is added. A failed call returns before the local mark, so
     * the next check retries.
     */
    private void completeAchievement(int index) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            // 未登录
            Debug.e("check achievement", "check achievement 未登录完成" + index);
            AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                    .getInstanc();
            AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                    .findAchievementByIndex(index);
            if (achievementLCDBModel == null) {
                AchievementLCDBModel temp = new AchievementLCDBModel(index, 1);
                achievementLCDBControl.save(temp);
            } else {
                achievementLCDBModel.setIsComplete(1);
                achievementLCDBControl.update(achievementLCDBModel);
            }
            addToAchievementCompletedList(index);
            return;
        } else {
            // 登录
            Object[] object = null;
            try {
                object = AchievementService.isAchievemenyCompletedByIndex(user,
                        index);
            } catch (AVException e) {
                e.printStackTrace();
                return;
            }

            // Reaching here means the local record was not complete, so the dialog is queued even
            // though the server already had the achievement. The local mark then stops later
            // checks from repeating it.
            if (((Integer) object[0]) == 1) {// 完成服务器已经记录
                Debug.e("check achievement", "check achievement 登录服务器已完成"
                        + index);
                AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                        .getInstanc();
                AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                        .findAchievementByIndex(index);
                if (achievementLCDBModel == null) {
                    AchievementLCDBModel temp = new AchievementLCDBModel(index,
                            1);
                    achievementLCDBControl.save(temp);
                } else {
                    achievementLCDBModel.setIsComplete(1);
                    achievementLCDBControl.update(achievementLCDBModel);
                }
                addToAchievementCompletedList(index);
                return;
            } else {// 服务器未记录完成
                Debug.e("check achievement", "check achievement 登录服务器未完成"
                        + index);

                if (((Integer) object[0]) == 0) {// 服务器记录是未完成
                    Debug.e("check achievement",
                            "check achievement 登录服务器记录是未完成" + index);
                    // For state 0, the second element of the result is the server record. It is
                    // updated in place and saved before the local mark.
                    AVAchievement achievement = (AVAchievement) object[1];
                    achievement.put("isComplete", 1);
                    try {
                        Debug.e("check achievement",
                                "check achievement 更新服务器记录" + index);
                        achievement.save();
                    } catch (AVException e) {
                        e.printStackTrace();
                        Debug.e(
                                "check achievement",
                                "check achievement 更新服务器记录失败" + index
                                        + e.getMessage());
                        return;
                    }
                    Debug.e("check achievement", "check achievement 更新服务器记录成功"
                            + index);
                    // 更新本地记录
                    AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                            .getInstanc();
                    AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                            .findAchievementByIndex(index);
                    if (achievementLCDBModel == null) {
                        AchievementLCDBModel temp = new AchievementLCDBModel(
                                index, 1);
                        achievementLCDBControl.save(temp);
                    } else {
                        achievementLCDBModel.setIsComplete(1);
                        achievementLCDBControl.update(achievementLCDBModel);
                    }
                    addToAchievementCompletedList(index);
                    return;
                } else if (((Integer) object[0]) == 2) {// 服务器没有记录
                    Debug.e("check achievement", "check achievement 登录服务器没有记录"
                            + index);
                    try {
                        Debug.e("check achievement",
                                "check achievement 添加服务器记录" + index);
                        AchievementService.addCompletedAchievemetByIndex(user,
                                index);
                    } catch (AVException e) {
                        e.printStackTrace();
                        Debug.e(
                                "check achievement",
                                "check achievement 添加服务器记录失败" + index
                                        + e.getMessage());
                        return;
                    }
                    Debug.e("check achievement", "check achievement 添加服务器成功"
                            + index);
                    // 添加
                    AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl
                            .getInstanc();
                    AchievementLCDBModel achievementLCDBModel = achievementLCDBControl
                            .findAchievementByIndex(index);
                    if (achievementLCDBModel == null) {
                        AchievementLCDBModel temp = new AchievementLCDBModel(
                                index, 1);
                        achievementLCDBControl.save(temp);
                    } else {
                        achievementLCDBModel.setIsComplete(1);
                        achievementLCDBControl.update(achievementLCDBModel);
                    }
                    addToAchievementCompletedList(index);
                    return;
                }
            }
        }
    }

    /**
     * The list is null before the first showAchievement, and indices added then are dropped.
     */
    private void addToAchievementCompletedList(int index) {
        synchronized (achievementListLock) {
            if (achievementCompletedList != null) {
                achievementCompletedList.add(index);
            }
        }
    }

    // 弹出奖杯的dialog
    private void showCompleteDialog(final int index) {
        // Called on the Timer thread, so it only builds a message. arg1 carries the index and obj
        // the colour string at position index - 1 of the shared colour table; index 1 reads
        // position 0. showDialogHandler then opens the dialog on the UI thread.
        int[] bgs = {R.drawable.achive1, R.drawable.achive2, R.drawable.achive3,
                R.drawable.achive4, R.drawable.achive5, R.drawable.achive6,
                R.drawable.achive7, R.drawable.achive8, R.drawable.achive9,
                R.drawable.achive10, R.drawable.achive11, R.drawable.achive12,
                R.drawable.achive13, R.drawable.achive14, R.drawable.achive15,
                R.drawable.achive16,};
        String[] bgcolors = AchievementConstant.achievementBgcolors;
        Message m = showDialogHandler.obtainMessage();
        m.arg1 = index;
        m.obj = bgcolors[index - 1];
        showDialogHandler.sendMessage(m);
    }

    /**
     * Created on the main thread along with the activity, so the dialog is built on the UI thread.
     * It reads the trophy icon's window position and passes it, with the index, to the dialog.
     */
    private Handler showDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int[] location = new int[2];
            menu_buttom_btn2_iv.getLocationInWindow(location);
            DialogCompleteAchievement_new dia = new DialogCompleteAchievement_new(
                    HomeActivity40L.this, msg.arg1, location);
            dia.show();
        }
    };

    /**
     * Shows the phone-binding prompt at most once per server day, to signed-in third-party
     * accounts. A stored time of 0 means the user was never prompted: the server time is saved and
     * the prompt's button opens the binding screen. Otherwise the year, month and day of both
     * times are compared with the Date getters in the local time zone. A different day saves the
     * new time and shows the prompt without a callback. Example: saved 23:50, server 00:05 the
     * next day, prompt shown.
     */
    private void checkShowThridPartyBindingMobileDialog() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            return;
        }
        Date serverDate = App.getInstance().getServerTime();
        final long tempMillionSeconds = TimePreferences.getTimeOfToDay(App.ctx);
        if (tempMillionSeconds == 0) {
            long millionSeconds = serverDate.getTime();
            TimePreferences.setTimeOfToDay(App.ctx, millionSeconds);
            //首先判断用户是否绑定手机号 没有的话直接绑定
            if (UserService.checkUserIsThridParty()) {
                MobclickAgent.onEvent(App.ctx, "bindingmobilepad_home_dialog");
                UnBindingMobileDialog u = new UnBindingMobileDialog(HomeActivity40L.this,
                        new UnBindingMobileDialog.UnLoginCallBack() {
                            @Override
                            public void done() {
                                Intent intent = new Intent(HomeActivity40L.this,
                                        EntryBindingMbileActivity2.class);
                                startActivity(intent);
                            }
                        });
                u.show();
            }


        } else {
            Date tempDate = new Date(tempMillionSeconds);
            if (serverDate.getYear() != tempDate.getYear() || serverDate.getMonth() != tempDate.getMonth() ||
                    serverDate.getDate() != tempDate.getDate()) {
                // 显示登录 且保存当前时间 不是同一天
                long millionSeconds = serverDate.getTime();
                TimePreferences.setTimeOfToDay(App.ctx, millionSeconds);
                if (UserService.checkUserIsThridParty()) {
                    MobclickAgent.onEvent(App.ctx, "bindingmobilepad_home_dialog");
                    UnBindingMobileDialog u = new UnBindingMobileDialog(
                            HomeActivity40L.this, null);
                    u.show();
                }
            }
        }

    }

    /**
     * Asks each level adapter to refresh, picking up unit progress made on other screens.
     */
    private void refreshCourseView() {
        for (int i = 0; i < coursesAdapters.size(); i++) {
            CourseUnitAdapterL40 adapter = coursesAdapters.get(i);
            if (adapter != null) {
                adapter.refresh();
            }
        }

    }

    /**
     * Compares year, month and day of month in the default time zone and ignores the time of day.
     * Example: 23:59 and 00:01 of the next day count as different dates.
     */
    private static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Creates one row per level. It inflates the level layout, injects its holder, sets the title
     * image by position, attaches a CourseUnitAdapterL40 and widens the grid for 6 tiles. Rows are
     * appended without clearing, so this must run once; MSG_INITCOURSE from onCreate is its caller
     * here.
     */
    public void initCourseView() {
        courseManager = AppService.getUnitManager();
        courseManager.initFromDB();
        unitsList = courseManager.getUnitList();
        Debug.printline("");
        for (int i = 0; i < unitsList.size(); i++) {
            View convertView;
            convertView = inflater.inflate(R.layout.home_course_level_item40, null);
            CourseLevelHolder40 holder = new CourseLevelHolder40();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.setLevelName(i);
            List<UnitUIModel> oneUnitList = unitsList.get(i);
            CourseUnitAdapterL40 courseUnitAdapter = new CourseUnitAdapterL40(
                    HomeActivity40L.this, oneUnitList);
            holder.groupItemGridView.setAdapter(courseUnitAdapter);
            holder.setGridView(6);
            courseListView.addView(convertView);
            coursesAdapters.add(courseUnitAdapter);
            courseLevelHolders.add(holder);
        }

    }

    /**
     * onResume sets isresume and onPause sets ispause. onWindowFocusChanged consumes each flag on
     * the first focus change after it is set.
     */
    boolean isresume = true;
    boolean ispause = false;

    /**
     * hasFocus is not checked, so either gaining or losing focus consumes the flags. After a
     * resume, the menu entry animation plays, and 50 ms later the unit reveal closes if a unit
     * screen was opened. After a pause, the menu is placed off-screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isresume) {
            isresume = false;
            //分级底部的进入动画
            downBoardInAnim();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ColorViewHideAnimation();
                }
            }, 50);

        }

        if (ispause)

        {
            ispause = false;
            downBoardOutAnim();// 底部的动画
        }
    }

    // 填充颜色矩阵
    private void setColorFilterMatrix(float[] m) {
        m[0] = 1.0f;
        m[4] = -50.0f;
        m[6] = 1.0f;
        m[9] = -50.0f;
        m[12] = 1.0f;
        m[14] = -50.0f;
        m[19] = 1.0f;
    }

    /**
     * The resource must be an animation list, because the drawable is cast to AnimationDrawable
     * and started right after it is set.
     */
    public static void playAchievementStarAnimation() {

        if (achievement_star_anima != null) {
            Debug.e("achievement_star_anima", "achievement_star_anima!=null");
            achievement_star_anima
                    .setImageResource(R.drawable.achievement_star_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) achievement_star_anima
                    .getDrawable();
            animationDrawable.start();
        }

    }

    public static void showAchievementStar() {
        if (achievement_star_anima != null) {
            achievement_star_anima.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The trophy tap calls this before its bounce, so the star disappears as soon as it is tapped.
     * INVISIBLE keeps the view's space in the layout.
     */
    public void hideAchievementStar() {
        if (achievement_star_anima != null) {
            achievement_star_anima.setVisibility(View.INVISIBLE);
        }
    }

    // 粉丝服务点击方法
    private void fansServiveOnclick(final AVActivityLinking avActivityLinking) {
        // The shutdown flag is checked before the link, so during maintenance even a loaded link
        // only shows a toast. A null link posts type 3 to refetch. Otherwise the webUrl opens in
        // BBSActivity, marked as coming from home.
        Debug.d("fansServiveOnclick");
        if (bbsShutDown) {
            // 点击无效
            Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
        } else if (avActivityLinking == null) {
            Debug.d("fansServiveOnclick");
            // 如果失败重新开始获取链接
            EventBus.getDefault().post(
                    new HomePageEvent(3));
        } else {
            String url = avActivityLinking.getString("webUrl");
            Debug.d("url");
            Intent i = new Intent(HomeActivity40L.this, BBSActivity.class);
            i.putExtra("url", url);
            i.putExtra("isFromHome", true);
            startActivity(i);
        }
    }

    /**
     * Each tapped view is disabled, its case runs, and a 500 ms timer re-enables it whatever the
     * case did; the one-second tap lock also applies. The gift icon opens what its tag holds, and
     * the trophy hides the star then opens achievements. The avatar opens the profile, the game
     * button goes through toPakeGame and the parent button opens the parent screen. Each screen
     * opens after its bounce ends.
     */
    @OnClick({2131755351, 2131755353, 2131755356, 2131755358, 2131755349, 2131755355})
    public void bottomMenuOnClick(final View v) {
        Debug.d("bottomMenuOnClick");
        // 防止重复点击
        if (chickClicked()) {
            return;
        }
        v.setClickable(false);
        // 获取视图id
        switch (v.getId()) {
            case R.id.home40_gift_icon: // 福利中心
                ViewAnimator
                        .animate(v)
                        .scale(0.7f, 1.0f)
                        .duration(200)
                        .interpolator(
                                new BounceInterpolator())
                        .onStop(
                                new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        if (AppUtils.checkNetWork()) {
                                            MobclickAgent
                                                    .onEvent(
                                                            HomeActivity40L.this,
                                                            "home_fanscenter");
                                            MobclickAgent
                                                    .onEvent(
                                                            HomeActivity40L.this,
                                                            "home_fanscenter_pad");
                                            Object object = v.getTag();
                                            if (object == null) {
                                                EventBus.getDefault()
                                                        .post(
                                                                new HomePageEvent(
                                                                        3));
                                            } else {
                                                // The tag holds whichever object the last gift event
                                                // stored. For an ad, the cast to AVActivityLinking
                                                // fails and the ClassCastException path treats it as
                                                // AVAds.
                                                try { // 如果是AVActivityLinking
                                                    AVActivityLinking avActivityLinking = (AVActivityLinking) v
                                                            .getTag();
                                                    fansServiveOnclick(avActivityLinking);
                                                } catch (ClassCastException e) { // 如果是广告
                                                    AVAds ads = (AVAds) v
                                                            .getTag();
                                                    adsOnClick(ads);
                                                }
                                            }
                                        } else {
                                            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(
                                                    HomeActivity40L.this);
                                            dialog.show();
                                        }
                                    }
                                }).start();

                break;
            case R.id.home40_achivement: // 奖杯
                hideAchievementStar();
                ViewAnimator.animate(v).scale(0.7f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        HomeActivity40L.this.startActivity(new Intent(HomeActivity40L.this, AchievementActivityL_new.class));
                        MobclickAgent
                                .onEvent(HomeActivity40L.this, "home_achievement");
                    }
                }).start();

                break;
            case R.id.home40_me_icon:
                ViewAnimator.animate(v).scale(0.7f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {// 个人信息
                        Intent intent = new Intent(HomeActivity40L.this, MyActivity.class);
                        HomeActivity40L.this.startActivity(intent);
                        MobclickAgent.onEvent(HomeActivity40L.this, "home_image");

                    }
                }).start();
                break;
            case R.id.home40_game_center://去游戏中心
                // After the bounce, it runs toPakeGame and re-enables itself; the shared 500 ms
                // timer below also re-enables it.
                v.setClickable(false);
                ViewAnimator.animate(v).scale(0.7f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        MobclickAgent.onEvent(HomeActivity40L.this, "home_leyuan");
                        toPakeGame(v);
                        v.setClickable(true);
                    }
                }).start();
                break;
            case R.id.home40_game_parents://去家长
                ViewAnimator.animate(v).scale(0.7f, 1.0f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        //切换到家长页面
                        Intent intent = new Intent(HomeActivity40L.this, MeActivity20.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(HomeActivity40L.this, "home_parent");
                    }
                }).start();
                break;

            default:
                break;
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500);

    }

    /**
     * Badge on the message button, created on first need and reused. Later calls only show or hide
     * it, so its colours come from whichever query created it.
     */
    BadgeView bv;

    /**
     * Offline it returns at once and the badge keeps its state. First, any public message whose
     * order is above the stored highest order shows the badge. Failing that, a signed-in user's
     * own messages are checked, and any with haveRead false shows it; otherwise the badge is
     * hidden. Example: stored highest 12 and messages with order 10 and 13 give a badge because of
     * 13.
     */
    public void checkHaveNewMessage() {
        if (!AppUtils.checkNetWork()) {
            return;
        }
        MessageService.checkHaveRed(new FindCallback<AVMessage>() {

            @Override
            public void done(List<AVMessage> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        int order = list.get(i).getInt("order");
                        if (order > SystemSettingHelper
                                .getMessageBoxMaxOrder(HomeActivity40L.this)) {
                            if (bv == null) {
                                bv = new BadgeView(HomeActivity40L.this,
                                        findViewById(R.id.home_tomessage_btn));
                                bv.setTextColor(Color.RED);
                                bv.setText("!");
                                bv.setTextSize(8);
                                bv.setBadgeBackgroundColor(Color.WHITE);
                                bv.setBadgeMargin(0, 0);
                                bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                bv.show();
                            } else {
                                bv.show();
                            }
                            return;
                        }
                    }
                }
                final String userid;
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    userid = user.getObjectId();
                    MessageService.checkHaveRedWithUserid(userid,
                            new FindCallback<AVMessage>() {
                                @Override
                                public void done(List<AVMessage> list,
                                                 AVException e) {
                                    if (e == null && list != null
                                            && list.size() > 0) { // 用户是否还有信息
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).getBoolean(
                                                    "haveRead") == false) {
                                                if (bv == null) {
                                                    bv = new BadgeView(
                                                            HomeActivity40L.this,
                                                            findViewById(R.id.home_tomessage_btn));
                                                    bv.setTextColor(Color.WHITE);
                                                    bv.setText("!");
                                                    bv.setTextSize(8);
                                                    bv.setBadgeMargin(0, 0);
                                                    bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                                    bv.show();
                                                } else {
                                                    bv.show();
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    // 都未找到隐藏即可
                                    if (bv != null) {
                                        bv.hide();
                                    }
                                }
                            });
                } else {
                    if (bv != null) {
                        bv.hide();
                    }
                }

            }
        });
    }

    /**
     * An inner, non-static class, so setGridView can call the activity's getResources and
     * getWindowManager. Its two views are injected from each inflated level row.
     */
    class CourseLevelHolder40 {
        @ViewInject(R.id.home40l_course_level_iv)
        public ImageView groupName;
        @ViewInject(R.id.home40l_course_level_layout)
        GridView groupItemGridView;

        /**
         * Positions 0 to 5 get the level 1 to 6 title image; any other position keeps the layout's
         * image.
         */
        public void setLevelName(int page) {
            switch (page) {
                case 0:
                    groupName.setImageResource(R.drawable.home40l_title_level1);
                    break;
                case 1:
                    groupName.setImageResource(R.drawable.home40l_title_level2);
                    break;
                case 2:
                    groupName.setImageResource(R.drawable.home40l_title_level3);
                    break;
                case 3:
                    groupName.setImageResource(R.drawable.home40l_title_level4);
                    break;
                case 4:
                    groupName.setImageResource(R.drawable.home40l_title_level5);
                    break;
                case 5:
                    groupName.setImageResource(R.drawable.home40l_title_level6);
                    break;
                default:
                    break;
            }
        }

        /**
         * Sets the grid width to size times the tile-width dimension, which is already in pixels,
         * with the density factor fixed at 1. Example: a 150 px dimension and size 6 give 900 px.
         * The height wraps its content.
         */
        public void setGridView(int size) {
            int length = getResources().getDimensionPixelSize(
                    R.dimen.homeactivity20l_course_item_roots_w);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float desity = 1.0f;
            // 设置大小
            int gridviewWith = (int) (size * (length) * desity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridviewWith, ViewGroup.LayoutParams.WRAP_CONTENT); // 设置

            groupItemGridView.setLayoutParams(params);

        }
    }

    @OnClick({R.id.home40_tounit_anim_tempcolorview})
    public void onColorViewClick(View v) {
        // 防止重复点击
        if (chickClicked()) {
            return;
        }
        switch (v.getId()) {
            case R.id.home40_tounit_anim_tempcolorview:

                break;

            default:
                break;
        }

    }

    //隐藏彩色动画
    private void ColorViewHideAnimation() {

        // 点击中isEnterUnit则进入动画
        if (isEnterUnit) {
            // Reached only after a unit screen was opened from here. The floating icon is put back
            // on the tapped tile, or stays on itself when no tile is stored, and the flag is
            // cleared. The reveal then closes toward the icon's centre, fading to a transparent
            // colour in 300 ms. Its end hides the icon, parks it at -500, -500 and makes the color
            // view unclickable, which re-arms toUnitAnimation.
            if (tappedUnitTile == null && isEnterUnit) {
                tappedUnitTile = this.current_unit40_icon;
            }
            if (isEnterUnit) {
                isEnterUnit = false;

            }

            int[] l1 = new int[2];
            tappedUnitTile.getLocationOnScreen(l1);
            current_unit40_icon.setX(l1[0]);
            current_unit40_icon.setY(l1[1]);

            Point p = getLocationInView(home40_tounit_anim_tempcolorview,
                    current_unit40_icon);
            home40_tounit_anim_tempcolorview.hide(p.x, p.y,
                    Color.parseColor("#00ffffff"), 0, 300,
                    new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            current_unit40_icon.setVisibility(View.INVISIBLE);
                            current_unit40_icon.setX(-500);
                            current_unit40_icon.setY(-500);
                            home40_tounit_anim_tempcolorview.setClickable(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
        }

    }

    /**
     * 到故事页面 Activity动画
     *
     * @param v
     */
    public void toStoryBookAnimation(final View v,
                                     final AVPictureBookList avPictureBook) {
        // Bounces the tapped view from 1 to 0.8 to 1 in 300 ms; for the featured card, its icon
        // layout bounces instead. The view passed to the story screen is then renamed to
        // storybook_book, and the tapped view is re-enabled 500 ms later. The scroll to the top
        // starts at once, during the bounce.
        if (v.getId() == R.id.home40_current_sotry_limit_layout) {

            v.setClickable(false);
            ViewAnimator
                    .animate(home40l_current_story_limit_icon_layout)
                    .scale(1.0f, 0.8f, 1.0f)
                    .duration(100 * 3)
                    .onStop(
                            new AnimationListener.Stop() {

                                @Override
                                public void onStop() {// 图标动画
                                    View vs = home40l_current_story_limit_icon;
                                    vs.setId(R.id.storybook_book);
                                    StoryBookActivity.toStoryBookActivity(
                                            HomeActivity40L.this, vs, avPictureBook,
                                            true);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setClickable(true);
                                        }
                                    }, 500);
                                }
                            }).start();
        } else {
            // 点击按钮
            v.setClickable(false);

            ViewAnimator.animate(v).scale(1.0f, 0.8f, 1.0f).duration(100 * 3)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            v.setId(R.id.storybook_book);
                            StoryBookActivity.toStoryBookActivity(
                                    HomeActivity40L.this, v, avPictureBook, true);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 500);
                        }
                    }).start();

        }
        mScrollView.smoothScrollTo(0, 0);

    }

    /**
     * Set when the reveal finishes and the unit screen is launched. ColorViewHideAnimation acts
     * only while it is true and then clears it.
     */
    boolean isEnterUnit = false;

    //到单元接口动画
    public void toUnitAnimation(View v, final UnitUIModel unitUIModel) {
        // Starts a unit transition unless one is under way. A copy of the tile, with the same
        // drawable and size, is placed at its screen position and a sound plays. The reveal grows
        // from the tile's centre in the level's colour, starting at half the tile height, over 250
        // ms. Levels are 1-based, so level 1 uses colour entry 0. When the reveal ends, the unit
        // screen opens with the floating icon. The tile must be an ImageView.
        if (!home40_tounit_anim_tempcolorview.isClickable()) {
            MobclickAgent.onEvent(HomeActivity40L.this, "home_courseall");
            home40_tounit_anim_tempcolorview.setClickable(true);
            // Remembered so that ColorViewHideAnimation can put the floating icon back on this
            // tile when the user returns from the unit screen.
            tappedUnitTile = v;
            final int level = unitUIModel.getLevel();//动画是第几级的资源
            int[] l1 = new int[2];
            v.getLocationOnScreen(l1);
            current_unit40_icon.setX(l1[0]);
            current_unit40_icon.setY(l1[1]);
            ViewGroup.LayoutParams lp = current_unit40_icon.getLayoutParams();
            lp.width = v.getWidth();
            lp.height = v.getHeight();
            current_unit40_icon.setLayoutParams(lp);

            Drawable drawable = ((ImageView) v).getDrawable();

            current_unit40_icon.setImageDrawable(drawable);
            // 设置动画
            SoundUtil.getInstance().playSound(R.raw.moveto_course);
            Point p = getLocationInView(home40_tounit_anim_tempcolorview, v);
            home40_tounit_anim_tempcolorview.reveal(p.x, p.y,
                    CourseUnitAdapterL40.LEVEL_BOARD_COLOR[level - 1],
                    v.getHeight() / 2, 250, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            current_unit40_icon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isEnterUnit = true;
                            UnitItemAcitvity40L.toUnitItemActivity40(
                                    HomeActivity40L.this, HomeActivity40L.this.current_unit40_icon, unitUIModel);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
        }

    }

    /**
     * 获取target中心点相对于src的坐标
     *
     * @param src
     * @param target
     * @return
     */
    private Point getLocationInView(View src, View target) {
        // Subtracts the two screen positions and adds half the target's size. Example: src at (0,
        // 100) and a target at (200, 300) sized 80x60 give (240, 230).
        final int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        final int[] l1 = new int[2];
        target.getLocationOnScreen(l1);

        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;

        return new Point(l1[0], l1[1]);
    }

    // 滑动时隐藏底部菜单，停止时显示，顶部下拉时放大头部
    private View.OnTouchListener mScrollViewListener = new View.OnTouchListener() {
        // Holds the scroll-stop polling state and the header zoom state. onTouch returns false, so
        // the scroll view keeps scrolling normally.
        float mFirstPosition = 0;
        Boolean mScaling = false;


        private int lastY = 0;
        // Message code used only by the inner handler below.
        private int touchEventId = -9983761;
        private int scrollY = 0;
        // Detects the end of a fling. After ACTION_UP it polls every 5 ms and compares scrollY
        // with the value from the previous poll. Example: 400, 340, 310, 300, 300; the repeated
        // 300 means scrolling has stopped, so the menu slides back and achievements are checked.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                View scroller = (View) msg.obj;
                if (msg.what == touchEventId) {

                    if (lastY == scroller.getScrollY()) {
                        downBoardShowAnim();
                        handleStop(scroller);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(
                                touchEventId, scroller), 5);
                        int scrollY = scroller.getScrollY();
                        lastY = scrollY;
                    }
                }

            }

        };

        // The header's measured size is captured as the zoom base on the first touch that finds it
        // unset. ACTION_MOVE hides the menu. Pull zoom starts only while the scroll view is at the
        // top, uses that touch's Y as the origin and grows by 0.6 of the finger movement. Example:
        // a finger moving from 200 to 300 gives distance 60 and setZoom(61). ACTION_UP starts the
        // stop poll and animates the header back.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (dropZoomViewWidth <= 0 || dropZoomViewHeight <= 0) {
                dropZoomViewWidth = HomeActivity40L.this.home_layout_head
                        .getMeasuredWidth();
                dropZoomViewHeight = HomeActivity40L.this.home_layout_head
                        .getMeasuredHeight();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    handler.sendMessageDelayed(handler.obtainMessage(
                            touchEventId, v), 5);
                    mScaling = false;
                    replyImage();
                    break;
                case MotionEvent.ACTION_MOVE:
                    downBoardHideAnim();
                    if (!mScaling) {
                        if (HomeActivity40L.this.mScrollView.getScrollY() == 0) {
                            mFirstPosition = event.getY();

                        } else {
                            // Scrolled away from the top and not zooming, so the switch is left
                            // and normal scrolling is untouched.
                            break;

                        }
                    }
                    int distance = (int) ((event.getY() - mFirstPosition) * 0.6);
                    if (distance >= 0) {
                        mScaling = true;
                        setZoom(distance + 1);
                    }
                    break;
            }
            return false;

        }

        private void handleStop(Object whatObject) {
            ScrollView scroller = (ScrollView) whatObject;
            scrollY = scroller.getScrollY();
        }

        private int dropZoomViewWidth;
        private int dropZoomViewHeight;

        // Shrinks the header from its current extra width back to 0, taking 0.7 ms per pixel.
        // Example: 100 px of extra width gives a 70 ms animation that runs setZoom from 100 down
        // to 0.
        public void replyImage() {
            final float distance = HomeActivity40L.this.home_layout_head
                    .getMeasuredWidth() - dropZoomViewWidth;
            // 设置动画
            ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f)
                    .setDuration((long) (distance * 0.7));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    setZoom(distance - distance * cVal);
                }
            });
            anim.start();

        }

        // Keeps the header's aspect ratio: the width is the base plus s, and the height grows by
        // the same factor. Example: a base of 1000x400 and s of 100 give 1100x440. Does nothing
        // until a base size is known.
        public void setZoom(float s) {
            if (dropZoomViewHeight > 0 && dropZoomViewWidth > 0) {
                ViewGroup.LayoutParams lp = HomeActivity40L.this.home_layout_head
                        .getLayoutParams();
                lp.width = (int) (dropZoomViewWidth + s);
                lp.height = (int) (dropZoomViewHeight * ((dropZoomViewWidth + s) / (float) dropZoomViewWidth));
                HomeActivity40L.this.home_layout_head.setLayoutParams(lp);
            }
        }
    };


}
