/*
 * Shows one course unit's detail screen, which holds the unit's step buttons, its earned stars and
 * a download layer that covers the screen until the unit can be used. The screen is started by
 * screenTransitAnimByPair with the unit model and a board colour in the Intent, and it plays a
 * shared-element transition against the calling home activity. The unit's numeric state (0 locked,
 * 1 unlocked but not downloaded, 2 waiting, 3 downloading, 4 ready) is set by initState and
 * refresh, and updateFace renders it. A tap on the download icon branches on that state into a
 * coin purchase, a download or hiding the layer. Download progress comes in as DownloadEvent on
 * the main thread, and onResume repaints the step buttons and stars from the unit's progress
 * record.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;
import com.kale.activityoptions.anim.ViewAnimationListenerAdapter;
import com.kale.activityoptions.transition.TransitionCompat;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.UnitUpdateEvent;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeDialog40;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseUnLockOkDialog;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.CourseUnitAdapterL40;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.ui.view.RotateImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unit model, its step list, its download record and its progress record as shared
 * mutable fields that the click, event and purchase callbacks read and rewrite. initState must run
 * before updateFace so that the state it renders is current. The static homeActivity40L field must
 * be set by the launcher before the transition callbacks dereference it.
 */
@SuppressLint("NewApi")
public class UnitItemAcitvity40L extends BaseActivity implements View.OnClickListener {

    // 当前单元图标
    View current_unit_item_icon;
    @ViewInject(R.id.current_unit40_close)
    private Button current_unit40_close;
    /**
     * Slides off the screen together with the download icon when the unit reaches state 4.
     */
    @ViewInject(R.id.activity_current_unit40_progresslayout)
    private PercentRelativeLayout activity_current_unit40_progresslayout;
    /**
     * Receives an integer percentage from updateFace; it is reset to 0 for states 0 and 1.
     */
    @ViewInject(R.id.current_course40_down_progress)
    private ProgressBar current_course40_down_progress;
    @ViewInject(R.id.current_course40_down_icon)
    private ImageView current_course40_down_icon;
    @ViewInject(R.id.current_course40_down_info)
    private TextView current_course40_down_info;
    @ViewInject(R.id.current_unit40_centerlayout)
    private PercentRelativeLayout current_unit40_centerlayout;
    @ViewInject(R.id.course_unit40_bg_huawen)
    private ImageView course_unit40_bg_huawen;
    /**
     * Parent layout that receives the temporary star views that fly in during addStarAnimeation.
     */
    @ViewInject(R.id.course_root_layout)
    private PercentRelativeLayout rootlayout;
    /**
     * These views are looked up with findViewById in onCreate rather than injected.
     */
    private AutoAjustSizeTextView describe;
    private AutoAjustSizeTextView tip;
    private ImageView adsPic;
    private ImageView icon;
    private TextView titleEN;
    private ImageView current_unit40_bg;
    /**
     * The three stars exist only if initData meets a step of type 4. refreshDisPlay and setStart
     * use them directly, so the step list must contain such a step.
     */
    private RotateImageView star1;
    private RotateImageView star2;
    private RotateImageView star3;
    // 容纳item的第一个Layout
    private PercentLinearLayout itemlayout_1;
    // 容纳item的第二个Layout
    private PercentLinearLayout itemlayout_2;
    // 下层Layout
    private PercentRelativeLayout downLayout;
    private PercentLinearLayout bottomLayout;

    /**
     * Enabled step icons, indexed by step - 1; with ten entries they accept steps 1 to 10.
     */
    public static final int[] STEP_BTN_ICON = new int[]{R.drawable.btn_bg_current_lesson40_memory, R.drawable.btn_bg_current_lesson40_memory, R.drawable.btn_bg_current_lesson40_game, R.drawable.btn_bg_current_lesson40_song, R.drawable.btn_bg_current_lesson40_listening, R.drawable.btn_bg_current_lesson40_spelling, R.drawable.btn_bg_current_lesson40_reading, R.drawable.btn_bg_current_lesson40_speaking1, R.drawable.btn_bg_current_lesson40_speaking2, R.drawable.btn_bg_current_lesson40_test};

    /**
     * Disabled step icons, using the same step - 1 indexing as STEP_BTN_ICON.
     */
    public static final int[] STEP_BTN_ICON_DISABLE = new int[]{R.drawable.lesson40_memory2, R.drawable.lesson40_memory2, R.drawable.lesson40_game2, R.drawable.lesson40_song2, R.drawable.lesson40_listen2, R.drawable.lesson40_spell2, R.drawable.lesson40_read2, R.drawable.lesson40_speak1_2, R.drawable.lesson40_speak2_2, R.drawable.lesson40_test2};

    /**
     * English step captions, indexed by step - 1 in initData, so step 1 gets the empty first
     * entry.
     */
    public static final String[] ITEM_NAME_EN = new String[]{
            "",
            "Memory",
            "Game",
            "Song",
            "Listening",
            "Spelling",
            "Reading",
            "Speaking 1",
            "Speaking 2",
            "Test"
    };

    /**
     * Chinese step captions, using the same step - 1 indexing as ITEM_NAME_EN.
     */
    public static final String[] ITEM_NAME_CH = new String[]{
            "",
            "单词记忆",
            "玩游戏",
            "听歌曲",
            "听力练习",
            "拼写练习",
            "句型练习",
            "说单词",
            "说句子",
            "做测试"
    };


    // 课程内单元功能按钮
    List<ImageButton> buttonList = new ArrayList<>();

    // 当前单元的所有步骤
    List<UnitStepDBModel> list;

    // 当前单元信息
    UnitUIModel unitDBModel;

    // 子单元数据库控制
    ChildUnitDBControl control;

    // 子单元数据库实体
    ChildUnitDBModel childUnitDBModel;

    // 进入当前单元的首页Activity
    public static HomeActivity40L homeActivity40L;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables such as
     * the delayed setStart run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Copied from the Intent's unit model in onCreate; refreshDisPlay, setStart, the DownloadEvent
     * filter and purchaseUnitInUnit read these fields rather than the model.
     */
    int level;    //虚拟关卡
    int unit;    //虚拟单元
    /**
     * Taken from the "color" extra; when the extra is missing the default 0 is the fully
     * transparent colour.
     */
    int bgcolor; // 背景颜色
    UnitDBControl101 unitDBControl;
    ChildUnitDBControl childUnitDBControl;
    /**
     * Created in the SyncUserCoin onPreExecute inside purchaseUnit; purchaseUnitInUnit dismisses
     * it on each of its paths, so it must exist before that method runs.
     */
    ProgressDialog progressDialog;
    DownloadDBModel downloadDBModel;


    //-----------------------------------下载Layout按钮--------------------------------------//
    @OnClick({R.id.current_course40_down_icon, R.id.current_course40_down_progress, R.id.current_unit40_close})
    public void donwlayoutOnClick(View v) {
        // The close button's id also reaches this switch but has no case here; its click is
        // handled by the listener that initHeader sets.
        switch (v.getId()) {
            case R.id.current_course40_down_icon://显示下载按钮
            case R.id.current_course40_down_progress://显示进度条
                donwIconClick();
                break;
        }
    }

    /**
     * Plays a press animation and branches on the unit state only after the animation stops.
     * States 2 and 3 have no case, so a tap during a download does nothing.
     */
    private void donwIconClick() {
        ViewAnimator.animate(current_course40_down_icon).scale(1F, 0.7F, 1F).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                switch (unitDBModel.getState()) {
                    case 0://本单元未解锁
                        toExChangeUnit();
                        break;
                    case 1://本单元已解锁未下载
                        toDownUnit();
                        break;
                    case 4://已下载立即进入
                        updateFace();
                        break;
                }
            }
        }).start();
    }

    /**
     * Unit 6 is never bought with coins: it opens only when every unit of the level is downloaded
     * and the user record reports the level as unlocked, and otherwise the review dialog appears.
     * Every other unit first syncs the coin balance and then goes to purchaseUnit at a price of
     * 50.
     */
    private void toExChangeUnit() {
        final int level = unitDBModel.getLevel();
        final int unit = unitDBModel.getUnit();
        if (unit == 6) {
            if (!AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel())) {
                CourseReviewDialog dialog = new CourseReviewDialog(UnitItemAcitvity40L.this);
                dialog.show();
            } else {
                UserDBControl userdboperate = UserDBControl.getInstanc();
                UserDBModel userdbmodel = userdboperate.findUserDBModel();
                // Unlocking for free only changes the in-memory state to 4; updateFace then hides
                // the download layer.
                if (userdbmodel.isUnLockLevel(level)) {//可以免费解锁
                    unitDBModel.setState(4);
                    updateFace();
                } else {
                    CourseReviewDialog dialog = new CourseReviewDialog(UnitItemAcitvity40L.this);
                    dialog.show();
                    // Keeps the unit locked, so the next tap returns here.
                    unitDBModel.setState(0);
                }
            }
        } else {
            // onPost receives a null exception when the sync succeeded; only then does the
            // purchase dialog flow start.
            new SyncUserCoin(UnitItemAcitvity40L.this, true) {
                @Override
                public void onPost(Exception e) {
                    if (e == null) {
                        // purchaseUnit checks this price of 50 against the locally stored balance
                        // before showing the exchange dialog.
                        purchaseUnit(level, unit, 50);
                    } else {
                        Toast.makeText(UnitItemAcitvity40L.this, "网络连接异常！", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Only reports whether WRITE_EXTERNAL_STORAGE is already held; it never asks the user for it.
     */
    private boolean requesetSDPermission() {

        boolean has = true;


        if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            has = false;
        }
        return has;
    }

    /**
     * Checks four things in order before downloading: storage permission, at least 20 MiB free,
     * fewer than three active downloads, and the network type. For example, 15 MiB free is
     * 15728640 bytes, which is below 20971520, so only the low-storage toast appears.
     */
    private void toDownUnit() {
        if (!requesetSDPermission()) {
            // onGranted does nothing, so after granting the permission the user must tap the icon
            // again to start the download.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                    AppUtils.showSDCardPermission(UnitItemAcitvity40L.this);
                }
            });
        } else {
            long available = AppUtils.getAvailableExternalMemorySize();
            // 1024 * 1024 * 20 = 20971520 bytes (20 MiB); the product fits in an int before it
            // widens to long.
            long limet = 1024 * 1024 * 20;
            Debug.printline("available:" + available + "  1024*1024*1024*20:" + limet);
            if (available < limet) {
                Utils.toastCenter("手机内存不足，建议您清理内存。");
            } else {
                //检测当前下载列表个数
                int downloadlistsize = AppService.getDownloadManager().getDownloadInfoListCount();
                // Three concurrent downloads is the limit; a fourth request is refused with a
                // toast.
                if (downloadlistsize >= 3) {
                    Utils.toastCenter("当前已有3个课程在同时下载，\n请稍候再下载新的课程。");
                } else {
                    //确定网络状态
                    int networktype = NetWorkUtils.getNetWorkType(this);
                    Debug.printline(networktype + "");
                    // On 2G, 3G or 4G the download starts only from the confirm button of the
                    // mobile-data dialog.
                    if (networktype == NetWorkUtils.NETWORKTYPE_2G || networktype == NetWorkUtils.NETWORKTYPE_3G || networktype == NetWorkUtils.NETWORKTYPE_4G) {
                        MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(this);
                        dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {

                            @Override
                            public void onClick(MobileNetworkInUseDialog dialog) {
                                todoDown();
                            }
                        });
                        dialog.show();

                    } else if (networktype == NetWorkUtils.NETWORKTYPE_NONE) {
                        Debug.printline("");
                        // With no network the user only sees a dialog, and the state stays
                        // unchanged.
                        NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
                        dialog.show();
                    } else if (networktype == NetWorkUtils.NETWORKTYPE_WIFI) {
                        // On Wi-Fi the download starts at once; a network type matching none of
                        // these branches does nothing.
                        todoDown();
                    }
                }
            }
        }
    }

    private void todoDown() {

        // Switches to the waiting state and repaints before any network work, so the layer shows
        // "waiting" while the unit info is fetched.
        unitDBModel.setState(2);
        updateFace();
        int unit = unitDBModel.getUnit();
        final int level = unitDBModel.getLevel();

        // A non-null record here comes from initState, so an interrupted download resumes instead
        // of being registered again.
        if (downloadDBModel != null) {
            // The unit model is passed inside a WeakReference, so the download manager's hold on
            // it does not by itself keep the model reachable.
            AppService.getDownloadManager().resumeDownload(downloadDBModel, new CourseUnitDownloadRequestCallBack(), new WeakReference(unitDBModel));
        } else {
            UnitService.getOneUnitInfoByLevelAndUnit(level, unit, new FindCallback<AVUnit>() {

                @Override
                public void done(List<AVUnit> list, AVException e) {
                    AVFile zipfile;
                    if (e == null) {
                        // Takes the first result; an empty result list would throw
                        // IndexOutOfBoundsException inside this callback.
                        AVUnit currentUnit = list.get(0);
                        zipfile = currentUnit.getAVFile("zipfile");
                        long l = zipfile.getSize();
                        String url = zipfile.getUrl();
                        // For level 2 unit 3 this gives "src_level_2_unit_3.donut" under the unit
                        // resource path.
                        String fileName = "src_" + "level_" + level + "_unit_" + unit + ".donut";
                        String target = PathUtils.getUnitResPath() + fileName;
                        // The key "level_unit", for example "2_3", is the same format that
                        // initState and donwFailure use to find this record.
                        String type = unitDBModel.getLevel() + "_" + unitDBModel.getUnit();
                        DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);
                        DownloadDBModel downloadDBModel = downloadManager.isCanDownThisDownloadInfo(url, 1, type, fileName, target, zipfile.getSize());
                        // A returned record with local state 5 counts as finished in refresh, so
                        // no new download is added for it.
                        if (downloadDBModel.getLocalstate() != 5) {
                            try {
                                DownloadDBModel downloadDBModelTemp = downloadManager.addNewDownload(url, fileName, target, 1, type, new CourseUnitDownloadRequestCallBack(), new WeakReference(unitDBModel));
                                if (downloadDBModelTemp != null) {
                                    // The local variable of the same name shadows the field, hence
                                    // the explicit outer-instance qualifier when storing the new
                                    // record.
                                    UnitItemAcitvity40L.this.downloadDBModel = downloadDBModelTemp;
                                    downloadManager.getDownloadDBControl().update(UnitItemAcitvity40L.this.downloadDBModel);
                                }
                            } catch (Exception e1) {
                                // An exception from addNewDownload is only printed, and the unit
                                // stays in waiting state 2.
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        e.printStackTrace();
                        // A failed unit lookup returns to state 1, so the user can tap again to
                        // retry.
                        unitDBModel.setState(1);
                        updateFace();
                    }
                }
            });
        }
    }

    // ------------------------初始化当前课程------------------------------//
    public void initState() {
        // Derives the state from the user record and the local download record. Unit 6 depends
        // only on the whole level being downloaded and on isUnLockLevel. A unit the user has not
        // bought returns early with state 0 and leaves downloadDBModel as it was.
        int level = unitDBModel.getLevel();
        int unit = unitDBModel.getUnit();
        // The null check on this record is made only in the non-review branch; the unit 6 branch
        // calls isUnLockLevel on it directly.
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        if (unit == 6) {
            if (!AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel())) {
                unitDBModel.setState(0);
            } else {
                if (userDBModel.isUnLockLevel(level)) //可以免费解锁
                    unitDBModel.setState(4);
                else
                    unitDBModel.setState(0);
            }
        } else {
            // A missing user record skips the purchase check and goes straight to the download
            // record.
            if (userDBModel != null) {
                if (!userDBModel.isBuyUnit(level, unit)) {//查看是否已经交换
                    unitDBModel.setState(0);
                    return;
                }
            }
            // Looks up the record by class 1 and the key "level_unit"; for example level 2 unit 3
            // gives "2_3".
            downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
            if (downloadDBModel != null) {
                long downloadProgress = downloadDBModel.getDownloadProgress();
                long fileSize = downloadDBModel.getFileLength();
                int localstate = downloadDBModel.getLocalstate();

                // A length of 0 means the size is not known yet. A live handler counts as waiting;
                // without one the record is reset to local state -1 and saved, and the unit shows
                // as not downloaded.
                if (fileSize == 0) {
                    if (downloadDBModel.getHandler() != null) {
                        unitDBModel.setState(2);
                    } else {
                        unitDBModel.setState(1);
                        downloadDBModel.setLocalstate(-1);
                        AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                    }
                } else if (downloadProgress < fileSize) {
                    if (downloadDBModel.getHandler() != null) {
                        unitDBModel.setState(3);
                    } else {
                        unitDBModel.setState(1);
                    }
                } else if (downloadProgress == fileSize) {
                    if (localstate == 5) {
                        boolean has = AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel);
                        if (!has) {
                            unitDBModel.setState(1);
                            downloadDBModel.setLocalstate(0);
                            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                        } else
                            unitDBModel.setState(4);
                    } else {
                        // A full byte count without the finished mark counts as downloading while
                        // a handler exists; otherwise the record is reset to 0. A progress larger
                        // than the file length matches none of these branches and leaves the state
                        // as it was.
                        if (downloadDBModel.getHandler() != null) {
                            unitDBModel.setState(3);
                        } else {
                            unitDBModel.setState(1);
                            downloadDBModel.setLocalstate(0);
                            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                        }
                    }
                }
            } else {
                // Bought but never downloaded.
                unitDBModel.setState(1);
            }
        }
    }

    // ------------------------更新界面状态------------------------------//
    public void updateFace() {
        // Maps the state onto the layer's caption, icon and progress bar. For example, in state 3
        // with 3000000 of 12000000 bytes, percent is 25.0, so the caption reads "下载中  25.00%" and
        // the bar is set to 25.
        switch (unitDBModel.getState()) {
            case 0://本单元未解锁
                current_course40_down_progress.setProgress(0);
                current_course40_down_info.setText("50纳币解锁本单元");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_lock_icon);
                break;
            case 1://本单元已解锁未下载
                current_course40_down_progress.setProgress(0);
                current_course40_down_info.setText("点击立即下载");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                break;
            case 2://等待下载
                current_course40_down_info.setText("等待下载...");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                if (downloadDBModel != null) {
                    // With a file length and progress of 0, 0f / 0f gives NaN, and casting NaN to
                    // int yields 0, so the bar stays empty instead of throwing.
                    float percent = (((float) downloadDBModel.getDownloadProgress() / (float) downloadDBModel.getFileLength()) * 100);
                    Debug.printline("percent" + percent);
                    current_course40_down_progress.setProgress((int) percent);
                }
                break;
            case 3://下载中
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                if (downloadDBModel != null) {
                    float percent = (((float) downloadDBModel.getDownloadProgress() / (float) downloadDBModel.getFileLength()) * 100);
                    Debug.printline("percent" + percent);
                    current_course40_down_info.setText(String.format("%s%.2f%%", "下载中  ", percent));
                    current_course40_down_progress.setProgress((int) percent);
                }
                break;

            case 4://已下载立即进入
                // Ready units hide the layer; the other states leave it visible.
                downLayoutHideAnima();
                break;
        }
    }

    private void downLayoutHideAnima() {
        // Acts only while the layer is not GONE, so a repeated state 4 does not replay the
        // animation or refresh the display again.
        if (downLayout.getVisibility() != View.GONE) {
            float height = AppUtils.getDisPlayHeight(App.ctx);
            ViewAnimator.animate(current_course40_down_icon).translationY(0, height).duration(500).interpolator(new AnticipateOvershootInterpolator()).start();
            ViewAnimator.animate(activity_current_unit40_progresslayout).translationY(0, height).duration(500).interpolator(new AnticipateOvershootInterpolator()).start();
            // The fade starts after the 500 ms slide, and the layer becomes GONE only when the
            // fade stops, while refreshDisPlay below runs at once.
            ViewAnimator.animate(downLayout).alpha(1.0F, 0.0F).duration(500).startDelay(500).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    downLayout.setVisibility(View.GONE);
                }
            }).start();
            refreshDisPlay();
        }
    }

    /**
     * Casts the caller to HomeActivity40L, so any other caller throws ClassCastException. The
     * reference is kept statically because the transition callbacks move and show icons on that
     * activity.
     */
    public static void toUnitItemActivity40(Activity fromActivity, View v, UnitUIModel unitUIModel) {
        homeActivity40L = (HomeActivity40L) fromActivity;

        // Pairs the tapped view with this screen's icon id as the shared element of the
        // transition.
        screenTransitAnimByPair(fromActivity, unitUIModel, Pair.create(v, R.id.current_unit40_icon));
    }

    public static void screenTransitAnimByPair(Activity fromActivity, UnitUIModel unitUIModel, Pair<View, Integer>... views) {
        ActivityOptionsCompatICS options = ActivityOptionsCompatICS.makeSceneTransitionAnimation(fromActivity, views);

        int level = unitUIModel.getLevel();
        int unit = unitUIModel.getUnit();
        Intent intent = new Intent(fromActivity, UnitItemAcitvity40L.class);
        intent.putExtra("unitdbmodel", unitUIModel);
        // Reads LEVEL_BOARD_COLOR at level - 1, so the level must be at least 1 and within that
        // array.
        intent.putExtra("color", CourseUnitAdapterL40.LEVEL_BOARD_COLOR[(level - 1)]);

        // Builds the analytics event id; for example level 2 unit 3 sends "l2u3".
        String s = "l" + level + "u" + unit;

        MobclickAgent.onEvent(fromActivity, s);

        ActivityCompatICS.startActivity(fromActivity, intent, options.toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_unit40);
        // Must come before any use of the @ViewInject fields.
        ViewUtils.inject(this);
        titleEN = (TextView) findViewById(R.id.current_unit40_name_en);
        current_unit40_bg = (ImageView) findViewById(R.id.current_unit40_bg);
        itemlayout_1 = (PercentLinearLayout) findViewById(R.id.activity_current_unit40_itemlayout1);
        itemlayout_2 = (PercentLinearLayout) findViewById(R.id.activity_current_unit40_itemlayout2);
        describe = (AutoAjustSizeTextView) findViewById(R.id.current_unit40_describe);
        tip = (AutoAjustSizeTextView) findViewById(R.id.current_unit40_tip);
        adsPic = (ImageView) findViewById(R.id.current_unit40_pic);
        icon = (ImageView) findViewById(R.id.current_unit40_icon);

        bottomLayout = (PercentLinearLayout) findViewById(R.id.activity_current_unit40_bottom);
        downLayout = (PercentRelativeLayout) findViewById(R.id.activity_current_unit40_layout_down);

        unitDBControl = UnitDBControl101.getInstanc();
        control = ChildUnitDBControl.getInstanc();

        Intent intent = getIntent();
        // The activity must be started with a "unitdbmodel" extra; without one this returns null
        // and the next line throws.
        unitDBModel = intent.getParcelableExtra("unitdbmodel");
        level = unitDBModel.getLevel();
        unit = unitDBModel.getUnit();

        int colorstr = intent.getIntExtra("color", 0);
        bgcolor = colorstr;

        // The order matters here. initHeader needs unitDBModel and bgcolor. initData must build
        // buttonList, list and the stars before showDownLayer, because updateFace can reach
        // refreshDisPlay. changeAnimation runs last, once the views it hides exist.
        initHeader();
        playTitleName(level, unit);
        initData(level, unit);

        //初始化当前课程状态
        showDownLayer();
        changeAnimation();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 进入与退出的转场动画
     */
    private void changeAnimation() {


        // The same listener serves the enter and the exit transition. isEntered is false during
        // the enter animation and becomes true when it ends, so the later exit through
        // finishAfterTransition takes the isEntered branches.
        TransitionCompat.addViewAnimListener(new ViewAnimationListenerAdapter() {

            @Override
            public void onInitAnimationViews(View fromView, int key) {
                Debug.printline("----初始化");
                String iconpath = unitDBModel.getIcon();
                // Gives the animated view the same white-edged rounded icon that initHeader puts
                // into icon, so both images match during the move.
                Bitmap bitmap = PhotoUtils.LoadingBitmapfromAsset(UnitItemAcitvity40L.this, iconpath);
                bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, Color.WHITE, 10);
                /**
                 * In animation 의 현재 view 셋팅하기
                 */
                ((ImageView) fromView).setImageBitmap(bitmap);
                // On exit, the home icon stays hidden and is placed at tappedUnitTile's screen position.
                // onViewAnimationEnd makes it visible again.
                if (isEntered) {
                    homeActivity40L.current_unit40_icon.setVisibility(View.INVISIBLE);
                    if (homeActivity40L.tappedUnitTile == null)
                        homeActivity40L.tappedUnitTile = homeActivity40L.current_unit40_icon;
                    int[] l = new int[2];
                    homeActivity40L.tappedUnitTile.getLocationOnScreen(l);
                    homeActivity40L.current_unit40_icon.setX(l[0]);
                    homeActivity40L.current_unit40_icon.setY(l[1]);
                } else {
                    // On entry, every view that onViewAnimationStart fades or scales in starts
                    // hidden or at zero scale.
                    ViewHelper.setAlpha(icon, 0.0f);
                    ViewHelper.setScaleX(current_unit40_close, 0.0f);
                    ViewHelper.setScaleY(current_unit40_close, 0.0f);
                    ViewHelper.setAlpha(course_unit40_bg_huawen, 0);
                    ViewHelper.setAlpha(current_unit40_centerlayout, 0);
                    ViewHelper.setAlpha(titleEN, 0);
                    ViewHelper.setAlpha(describe, 0);
                    ViewHelper.setAlpha(tip, 0);

                }

            }

            @Override
            public void onViewAnimationStart(View animView, Animator animation) {
                Debug.printline("----进入动画开始");
                float screenHeight = AppUtils.getDisPlayHeight(App.ctx);
                if (isEntered) {
                    // Exit: the text and pattern fade out, the centre layout drops by one screen
                    // height, and the close button shrinks, all within 200 ms.
                    ViewAnimator.animate(course_unit40_bg_huawen).alpha(0.5f, 0.0F).duration(200).start();
                    ViewAnimator.animate(titleEN).alpha(0.5f, 0.0F).duration(200).start();
                    ViewAnimator.animate(describe).alpha(0.5f, 0.0F).duration(200).start();
                    ViewAnimator.animate(tip).alpha(0.5f, 0.0F).duration(200).start();
                    ViewAnimator.animate(current_unit40_centerlayout).translationY(0
                            , screenHeight).duration(200).interpolator(new AccelerateInterpolator()).start();
                    ViewAnimator.animate(current_unit40_close).scale(1f, 0f).duration(200).interpolator(new AnticipateOvershootInterpolator()).start();
                } else {
                    // Entry is staggered: the centre layout at 300 ms, the texts at 500 ms, and
                    // the pattern and close button at 900 ms, each lasting 340 ms, the same as the
                    // transition duration.
                    ViewAnimator.animate(course_unit40_bg_huawen).alpha(0.0F, 0.5f).duration(340).startDelay(900).start();
                    ViewAnimator.animate(titleEN).alpha(0.0f, 1.0F).duration(340).startDelay(500).start();
                    ViewAnimator.animate(describe).alpha(0.0f, 1.0F).duration(340).startDelay(500).start();
                    ViewAnimator.animate(tip).alpha(0.0f, 1.0F).duration(340).startDelay(500).start();
                    // The first segment, with duration 0, puts the layout one screen height down
                    // and fully visible; the second slides it back to 0.
                    ViewAnimator.animate(current_unit40_centerlayout).translationY(0
                            , screenHeight).alpha(0.0f, 1.0F).duration(0).translationY(screenHeight, 0F).duration(340).startDelay(300).interpolator(new DecelerateInterpolator()).start();
                    ViewAnimator.animate(current_unit40_close).scale(0f, 1f).duration(340).startDelay(900).interpolator(new BounceInterpolator()).start();

                }
            }

            @Override
            public void onViewAnimationUpdate(View animView, ValueAnimator animation, float value) {

            }

            @Override
            public void onViewAnimationEnd(View animView, Animator animation) {
                Debug.printline("----进入动画结束");
                // After the exit, the hidden home icon is shown again. After the entry, isEntered
                // is set so that later callbacks run the exit paths, and this screen's icon
                // becomes visible again.
                if (isEntered) {
                    homeActivity40L.current_unit40_icon.setVisibility(View.VISIBLE);
                } else {
                    isEntered = true;
                    ViewHelper.setAlpha(icon, 255.f);

                }
            }

            @Override
            public void onViewAnimationCancel(View animView, Animator animation) {


            }

        });
        // These settings and the listener must be in place before startTransition, which runs the
        // enter animation.
        TransitionCompat.setAnimDuration(340);
        TransitionCompat.setTimeInterpolator(new AccelerateDecelerateInterpolator());
        TransitionCompat.startTransition(this, R.layout.activity_current_unit40);
    }

    /**
     * Stays false until the enter transition's onViewAnimationEnd.
     */
    boolean isEntered = false;

    private void initHeader() {
        // Fills the header from the unit model; a null description or tip falls back to the
        // placeholder text "describe" or "tips".
        String title_en = unitDBModel.getUnitNameEN();
        unitDBModel.getUnitNameCH();
        String describeText = unitDBModel.getDescribe();
        String tipText = unitDBModel.getTip();
        String iconpath = unitDBModel.getIcon();
        String picpath = unitDBModel.getPic();
        titleEN.setText(title_en);
        describe.setText(describeText == null ? "describe" : describeText);
        tip.setText(tipText == null ? "tips" : tipText);
        current_unit40_bg.setBackgroundColor(bgcolor);

        Bitmap icon = PhotoUtils.LoadingBitmapfromAsset(this, iconpath);
        icon = PhotoUtils.toRoundCornerwithLine(icon, Color.WHITE, 10);
        this.icon.setImageBitmap(icon);
        adsPic.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(this, picpath));

        // The close button bounces first; only when that animation stops does onBackPressed start
        // the exit transition.
        findViewById(R.id.current_unit40_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAnimator.animate(findViewById(R.id.current_unit40_close)).scale(0.5f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        onBackPressed();
                    }
                }).start();
            }
        });

    }

    private void initData(int level, int unit) {
        try {
            // Each step view's button is tagged with its index in list; onClick and refreshDisPlay
            // read that tag back as an index into list.
            list = unitDBControl.findAllUnitItemByType(level, unit);
            LayoutInflater mInflater = getLayoutInflater();

            // The first five steps go into the first row and the rest into the second; with 7
            // steps, indexes 0 to 4 fill row one and 5 and 6 fill row two.
            for (int i = 0; i < list.size(); i++) {
                UnitStepDBModel model = list.get(i);
                View v = mInflater.inflate(R.layout.view_unit_item40, null);
                ImageButton b = (ImageButton) v.findViewById(R.id.current_unit_item_icon);
                b.setTag(i);
                b.setOnClickListener(this);
                TextView tch = (TextView) v.findViewById(R.id.current_unit_item_name_ch);
                tch.setText(ITEM_NAME_CH[model.getStep() - 1]);
                TextView ten = (TextView) v.findViewById(R.id.current_unit_item_name_en);
                ten.setText(ITEM_NAME_EN[model.getStep() - 1]);
                // Every button starts with its disabled icon; refreshDisPlay later sets the final
                // one from the progress record.
                b.setBackgroundResource(STEP_BTN_ICON_DISABLE[model.getStep() - 1]);
                buttonList.add(b);
                if (i < 5)
                    itemlayout_1.addView(v);
                else
                    itemlayout_2.addView(v);

                // A type 4 step gets the star overlay centred on its item. The item's root must be
                // a RelativeLayout for the cast, and its button becomes the target that the star
                // animation pulses. If more than one step has type 4, the last one keeps the star
                // fields.
                if (model.getType() == 4) {
                    View vstar = mInflater.inflate(R.layout.view_unit_item40_str, null);
                    star1 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star1);
                    star2 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star2);
                    star3 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star3);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((RelativeLayout) v).addView(vstar, params);
                    current_unit_item_icon = b;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        childUnitDBControl = ChildUnitDBControl.getInstanc();
    }

    /**
     * 添加星星动画
     */
    private void addStarAnimeation(final View view, final int index) {
        // The end point is the target star's window position, and the flying star starts 200 px
        // above it. Index 0 also starts 200 px to the left with a -43 rotation, index 2 starts 200
        // px to the right with a 43 rotation, and index 1 falls straight down. For example, a star
        // at (500, 300) with index 0 starts at (300, 100).
        int[] startPos = new int[2];
        int[] endPos = new int[2];
        view.getLocationInWindow(endPos);
        startPos[0] = endPos[0];
        startPos[1] = endPos[1] - 200;
        final RotateImageView v = new RotateImageView(this);
        v.setImageResource(R.drawable.lesson40_star2);
        if (index == 0) {
            v.setRotetion(-43);
            startPos[0] = endPos[0] - 200;
        } else if (index == 2) {
            v.setRotetion(43);
            startPos[0] = endPos[0] + 200;
        }
        int width = getResources().getDimensionPixelSize(R.dimen.unit_star_wh);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        rootlayout.addView(v, params);
        ViewHelper.setX(v, startPos[0]);
        ViewHelper.setY(v, startPos[1]);
        ViewHelper.setAlpha(v, 0);
        // The delay index * 400 + 200 gives 200, 600 and 1000 ms, so the stars arrive one after
        // another. Each one pops up to 16 times its size, shrinks back while flying to the target
        // for 400 ms, and then vanishes.
        ViewAnimator.animate(v).alpha(0f, 1f).duration(0).scale(1f, 16f, 15f).interpolator(new BounceInterpolator()).duration(200).startDelay(index * 400 + 200).
                thenAnimate(v).scale(16f, 1f).translationX(startPos[0], endPos[0]).translationY(startPos[1], endPos[1]).interpolator(new DecelerateInterpolator()).duration(400).thenAnimate(v).fadeOut().duration(0).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                // On arrival, the starred step button pulses, the centre layout shakes, a sound
                // plays, and the real star takes its filled image.
                ViewAnimator.animate(current_unit_item_icon).scale(1f, 0.7f, 1f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).start();
                ViewAnimator.animate(current_unit40_centerlayout).shake().duration(200).interpolator(new AccelerateDecelerateInterpolator()).start();
                SoundUtil.getInstance().playSound(R.raw.xxzhexia);
                ((ImageView) view).setImageResource(R.drawable.lesson40_star2);
            }
        }).start();
    }

    public void refreshDisPlay() {
        // Loads this unit's progress record; when none exists, a zero-filled record carrying the
        // unit and level values is saved, so later lookups find it.
        childUnitDBModel = control.findChildUnitByLevelAndUnit(level, unit);

        if (childUnitDBModel == null) {
            childUnitDBModel = new ChildUnitDBModel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, unit, 0, 0, level);
            control.save(childUnitDBModel);
        }
        Debug.printline("currentstep:" + childUnitDBModel.getCurrentStep());
        Debug.printline(childUnitDBModel.getP1() + ":" + childUnitDBModel.getP2() + ":" + childUnitDBModel.getP3() + ":" + childUnitDBModel.getP4() + ":" + childUnitDBModel.getP5() + ":" + childUnitDBModel.getP6() + ":" + childUnitDBModel.getP7() + ":" + childUnitDBModel.getP8() + ":" + childUnitDBModel.getP9() + ":" + childUnitDBModel.getP10());
        ImageButton b;
        // A step shows as enabled when it is completed or when the current step has reached it.
        // For example, with current step 3, steps 2 and 3 are enabled and step 5 stays disabled
        // unless it is completed.
        for (int i = 0; i < buttonList.size(); i++) {
            b = buttonList.get(i);
            int tag = (Integer) b.getTag();
            int step = list.get(tag).getStep();
            if (!childUnitDBModel.isStepCompleted(step)) {
                if (childUnitDBModel.getCurrentStep() >= step) {
                    b.setBackgroundResource(STEP_BTN_ICON[step - 1]);
                } else
                    b.setBackgroundResource(STEP_BTN_ICON_DISABLE[step - 1]);
            } else {
                b.setBackgroundResource(STEP_BTN_ICON[step - 1]);
            }

        }
        // The stars are hidden at once and reappear from setStart after 1000 ms, which gives the
        // layout time to settle before star positions are measured.
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setStart();
            }
        }, 1000);
    }

    public void setStart() {
        // The review unit never shows stars.
        if (unit == CourseManager101.REVIEW_UNIT) {
            star1.setVisibility(View.INVISIBLE);
            star2.setVisibility(View.INVISIBLE);
            star3.setVisibility(View.INVISIBLE);
        } else {
            int star = childUnitDBControl.getStarByLevelAndUnit(level, unit);

            // A count below 1 hides all three stars. Otherwise all three are shown, and star n is
            // filled only when the count is at least n; for example, 2 fills the first two and
            // leaves the third empty.
            if (star < 1) {
                star1.setVisibility(View.INVISIBLE);
                star2.setVisibility(View.INVISIBLE);
                star3.setVisibility(View.INVISIBLE);
            } else {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                // Inside this branch the count is at least 1, so the first star always takes the
                // filled path.
                if (star >= 1) {
                    // While the unit-test setting is true, filled stars fly in through
                    // addStarAnimeation instead of simply switching images.
                    if (SystemSettingHelper.getUnitTest(App.ctx))
                        addStarAnimeation(star1, 0);
                    else
                        star1.setImageResource(R.drawable.lesson40_star2);
                } else
                    star1.setImageResource(R.drawable.lesson40_star);

                if (star >= 2) {
                    if (SystemSettingHelper.getUnitTest(App.ctx))
                        addStarAnimeation(star2, 1);
                    else
                        star2.setImageResource(R.drawable.lesson40_star2);
                } else
                    star2.setImageResource(R.drawable.lesson40_star);

                if (star >= 3) {
                    if (SystemSettingHelper.getUnitTest(App.ctx))
                        addStarAnimeation(star3, 2);
                    else
                        star3.setImageResource(R.drawable.lesson40_star2);
                } else
                    star3.setImageResource(R.drawable.lesson40_star);
                // Clearing the setting means the fly-in plays only once after it is set.
                SystemSettingHelper.setUnitTest(App.ctx, false);
            }
        }
    }


    /*********************************公共方法****************************************/
    private void showDownLayer() {
        // In state 4 the layer is set to GONE before updateFace, so downLayoutHideAnima does
        // nothing here; onResume repaints the buttons in that case.
        initState();
        if (unitDBModel.getState() != 4)// 课程尚不能直接进入时显示下载层
        {
            downLayout.setVisibility(View.VISIBLE);
        } else {
            downLayout.setVisibility(View.GONE);
        }

        updateFace();
    }


    public void playTitleName(int level, int unit) {
        // Builds a raw resource name and resolves it by reflection on R.raw. For example, level 2
        // unit 3 gives "menu_sound_23". A missing name throws, and the exception is caught, so no
        // sound plays.
        String sResID;
        if (unit == CourseManager101.REVIEW_UNIT)// 当前是否为测试单元
            sResID = "pub_title_review";
        else
            sResID = "menu_sound_" + level + "" + unit;

        try {
            Field reType = R.raw.class.getField(sResID);
            int resId = (Integer) reType.get(R.raw.class);
            SoundUtil.getInstance().playSound(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the step's index in list, set in initData.
        int id = (Integer) v.getTag();
        final int level = list.get(id).getLevel();
        final int unit = list.get(id).getUnit();
        final int step = list.get(id).getStep();
        ViewAnimator.animate(v).scale(1f, 0.7f, 1f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {

                Debug.printline("currentstep:" + childUnitDBModel.getCurrentStep());
                Debug.printline("level:" + level + "unit:" + unit + "step:" + step);
                // Uses childUnitDBModel as loaded by refreshDisPlay. For example, with current
                // step 2 a tap on step 5 only plays a sound and opens nothing.
                if (childUnitDBModel.getCurrentStep() < step) {
                    SoundUtil.getInstance().playSound(R.raw.map_luyin_ni);
                } else {
                    // Step 4 opens the video activity, and every other open step opens the game
                    // activity; both receive the level, unit and step of the tapped record.
                    if ((list.get(id).getStep() == 4)) {
                        Intent intent = new Intent(UnitItemAcitvity40L.this, VipVedioActivity.class);
                        intent.putExtra("level", level);
                        intent.putExtra("unit", unit);
                        intent.putExtra("step", step);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UnitItemAcitvity40L.this, CourseGameAcitvity.class);
                        intent.putExtra("level", level);
                        intent.putExtra("unit", unit);
                        intent.putExtra("step", step);
                        startActivity(intent);
                    }
                }

            }
        }).start();
    }

    /**
     * 页面分析监测
     */
    @Override
    public void onResume() {
        super.onResume();
        // Repaints the buttons and stars each time the screen returns to the front, so progress
        // made inside a step activity becomes visible.
        refreshDisPlay();
        MobclickAgent.onPageStart("课程页"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    /**
     * 页面分析监测
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程页");
        MobclickAgent.onPause(this);
    }

    // ------------------------更新界面状态------------------------------//
    public void onEventMainThread(UnitUpdateEvent event) {

    }

    public void onEventMainThread(DownloadEvent event) {
        // Compares against this class's fully qualified name as a string, so renaming or moving
        // the class silently stops these updates.
        if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40L"))//当前页面是否在前台
        {
            switch (event.getType()) {
                case 0://当前单元页面的状态改变
                    UnitUIModel unitUIModel = (UnitUIModel) event.getObj();
                    // Only events for this screen's level and unit trigger a refresh.
                    if (unitUIModel.getLevel() == level && unitUIModel.getUnit() == unit) {
                        refresh();
                    }
                    break;
            }
        }
    }


    public void refresh() {

        // Requires downloadDBModel to be non-null. Nothing changes until its HTTP state exists.
        HttpHandler.State downloadState = downloadDBModel.getState();
        if (downloadState != null) {
            int localState = downloadDBModel.getLocalstate();
            Debug.printline("CourseUnitAdapter refresh:" + localState);
            // Maps the record's local state onto the unit state: 0 to waiting, 1 or 2 to
            // downloading, 3 to unlocked with cleanup, 4 to unlocked, and 5 to ready. Any other
            // value keeps the unit state but still repaints.
            switch (localState) {
                case 0://正在等待下载
                    unitDBModel.setState(2);
                    break;
                case 1://自定义状态下载中
                case 2: //开始下载

                    unitDBModel.setState(3);
                    break;
                case 3: //开始下载出错

                    unitDBModel.setState(1);
                    donwFailure();
                    break;
                case 4: //起始状态、手动暂停、取消下载
                    unitDBModel.setState(1);
                    break;
                case 5: //下载完成
                    unitDBModel.setState(4);
                    break;
            }
            updateFace();
        }
    }

    private void donwFailure() {
        int level = unitDBModel.getLevel();
        int unit = unitDBModel.getUnit();
        // Fetches the record again by its "level_unit" key, which replaces the field, and then
        // deletes the partial file. Progress reset to 0 and local state -1 make the next tap
        // download from the start.
        downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
        String path = downloadDBModel.getFileSavePath();
        File file = new File(path);
        if (file.exists())
            file.delete();
        downloadDBModel.setDownloadProgress(0);
        downloadDBModel.setLocalstate(-1);
        AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
    }

    @Override
    public void onBackPressed() {
        // Runs the exit transition before finishing instead of finishing at once, which drives the
        // isEntered branches of the listener.
        TransitionCompat.finishAfterTransition(this);
    }

    public void purchaseUnitInUnit(final int need_coin_number, final int type) {
        // Checks the stored balance again after the coin sync. For example, 120 coins with a price
        // of 50 leaves 70 and goes on, while 30 coins gives -20 and only shows the shortage toast.
        // The spinner is dismissed on every path.
        final UserDBControl userdboperate = UserDBControl.getInstanc();
        UserDBModel userdbmodel = userdboperate.findUserDBModel();// 读取当前程序用户信息
        int coin_number = userdbmodel.getIntCoinNumber();
        int shengyuCoin = coin_number - need_coin_number;
        if (shengyuCoin < 0) {
            Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
            progressDialog.dismiss();
        } else {
            UserService.PurchaseCallback callback = new UserService.PurchaseCallback() {
                @Override
                public void done() {
                    progressDialog.dismiss();
                    // On success, subscribers are notified with HomePageEvent(4), and the state is
                    // recomputed from the updated user record.
                    EventBus.getDefault().post(new HomePageEvent(4));
                    initState();   //初始化当前课程
                    updateFace();
                    if (unitDBModel.getState() != 4) {
                        CourseUnLockOkDialog dialog = new CourseUnLockOkDialog(UnitItemAcitvity40L.this, level, unit, new CourseUnLockOkDialog.CourseUnLockCallBack() {
                            @Override
                            public void done() {
                                toDownUnit();
                            }
                        });
                        dialog.show();
                    }

                }

                @Override
                public void failure(int status) {
                    Debug.printline("");
                    progressDialog.dismiss();
                    // Status 0 shows the network dialog. Status 1 means the unit was already
                    // exchanged, so the state is recomputed and the coins are synced again. Any
                    // other status only dismisses the spinner.
                    if (status == 0) {
                        NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(UnitItemAcitvity40L.this);
                        dialog.show();
                    } else if (status == 1) {
                        Utils.toastCenter("已经兑换");
                        initState();   //初始化当前课程
                        updateFace();
                        new SyncUserCoin(UnitItemAcitvity40L.this, true) {
                            @Override
                            public void onPost(Exception e) {
                                EventBus.getDefault().post(new HomePageEvent(4));
                            }
                        }.execute();
                    }
                }
            };

            // The purchase request is sent only from onSuccess of the server-time callback.
            App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
                @Override
                public void onSuccess() {
                    if (type == 1)//兑换一个年级
                    {
                        // Type 1 buys the whole level, and its description divides the price by
                        // 50; for example, 200 coins gives "解锁4个单元课程". Any other type buys this
                        // activity's level and unit.
                        UserService.purchaseUnitAll(need_coin_number, "解锁" + need_coin_number / 50 + "个单元课程", callback);
                    } else {
                        UserService.purchaseUnit(level, unit, need_coin_number, callback);
                    }
                }
            });
        }
    }

    public void purchaseUnit(final int level, final int unit, final int need_coin_number) {
        final UserDBControl userdboperate = UserDBControl.getInstanc();
        UserDBModel userdbmodel = userdboperate.findUserDBModel();// 读取当前程序用户信息
        // Compares the locally stored balance with the price before anything is shown. The
        // exchange dialog's onExchangeBtn then supplies the amount and the purchase type.
        int coin_number = userdbmodel.getIntCoinNumber();
        int shengyuCoin = coin_number - need_coin_number;
        if (shengyuCoin < 0) {
            Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
        } else {
            CourseExchangeDialog40 dialog = new CourseExchangeDialog40(UnitItemAcitvity40L.this, need_coin_number, coin_number, new CourseExchangeDialog40.CourseExchangeCallBack() {

                @Override
                public void done() {

                }


                @Override
                public void onExchangeBtn(final int need_coin_number, final int type) {
                    // onPreExecute creates the spinner before the sync runs, so purchaseUnitInUnit
                    // always finds a dialog to dismiss after a successful sync.
                    new SyncUserCoin(UnitItemAcitvity40L.this, false) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = Utils.showSpinnerDialog(UnitItemAcitvity40L.this);
                            progressDialog.setMessage("处理请求中...");
                        }

                        @Override
                        public void onPost(Exception e) {
                            if (e == null) {
                                purchaseUnitInUnit(need_coin_number, type);
                            } else {
                                Toast.makeText(UnitItemAcitvity40L.this, "网络连接异常！", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    }.execute();
                    // 解锁年级(1)，解锁单元(2)
                    AVUser currentUser = AVUser.getCurrentUser();
                    if (currentUser == null || currentUser.isAnonymous()) {
                        UserDBControl.PurchaseCallback callback = new UserDBControl.PurchaseCallback() {
                            @Override
                            public void done() {
                                EventBus.getDefault().post(new HomePageEvent(4));
                                initState();   //初始化当前课程
                                updateFace();
                                if (unitDBModel.getState() != 4) {
                                    CourseUnLockOkDialog dialog = new CourseUnLockOkDialog(UnitItemAcitvity40L.this, level, unit, new CourseUnLockOkDialog.CourseUnLockCallBack() {
                                        @Override
                                        public void done() {
                                            toDownUnit();
                                        }
                                    });
                                    dialog.show();
                                }

                            }

                            @Override
                            public void failure() {
                                Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
                            }
                        };
                        // Type 1 unlocks the whole level for the chosen amount, and type 2 unlocks
                        // this unit at a fixed 50 coins; any other type makes no local purchase.
                        if (type == 1)//兑换一个年级
                        {
                            userdboperate.purchaseUnitAll(need_coin_number, callback);
                        } else if (type == 2) {
                            userdboperate.purchaseUnit(level, unit, 50, callback);
                        }

                    }


                }
            });
            // The dialog only proceeds through onExchangeBtn; its done callback does nothing.
            dialog.show();
        }

    }


}
