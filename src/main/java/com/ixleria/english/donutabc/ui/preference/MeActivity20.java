/*
 * Shows a parent center screen with three parts: a settings list, a header with the parent's and
 * first child's avatars and names, and a learning report with radar, line and progress charts
 * built from local database tables. The settings rows live in `data` as title/summary maps that
 * SettingAdapter draws, and each row's index is the position onItemClick switches on. onCreate
 * injects the views, registers a broadcast receiver that reruns the loaders, and builds the rows
 * once in initView. onResume sizes the list to its full height, refreshes the invite reward,
 * reloads the profile and report data, and restores the scroll offset that onPause saved. Logging
 * out through ExitConfirmDialog resets the local tables and the sync and lock settings.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.download.DownloadCourseActivity20;
import com.ixleria.english.donutabc.download.DownloadPircureBookActivity20;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.personalsetting.DialogChooseAge;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.resultreport.HistoryScoreLineView;
import com.ixleria.english.donutabc.resultreport.HistoryScoreRadarView;
import com.ixleria.english.donutabc.resultreport.LearnProgressDetailActivity;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.InviteFriend_qr;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.dialog.AboutUsDialog;
import com.ixleria.english.donutabc.ui.dialog.ExitConfirmDialog;
import com.ixleria.english.donutabc.ui.dialog.UnBindingMobileDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.VersionInfoDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.AppraisalSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMbileActivity2;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.HeadAndEndHuitanScrollView;
import com.ixleria.english.donutabc.ui.view.LearnProgressChatView;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 家长中心
 */
public class MeActivity20 extends Activity implements AdapterView.OnItemClickListener {


    @ViewInject(R.id.login_btn_back)
    Button login_btn_back;

    //个人信息
    @ViewInject(R.id.me_parent_icon_iv)
    RoundImageView parentIcon;
    @ViewInject(R.id.me_parent_name_tv)
    TextView parentName;

    @ViewInject(R.id.child1_name)
    TextView child1Name;
    @ViewInject(R.id.child1_icon_iv)
    RoundImageView child1Icon;


    /**
     * setListViewHeight sets this list's height to the sum of all rows plus dividers, so every row
     * is drawn at once instead of the list scrolling on its own.
     */
    @ViewInject(R.id.parents_center_lv)
    ListView listview;

    @ViewInject(R.id.parents_center_sv)
    ScrollView parents_center_sv;

    ListPreference timeLimet;
    ListPreference learnModel;
    Preference my_collection;
    Preference to_comment;
    Preference setting_aboutus;


    public static final int REQUESE_CODE = 1;
    public static final int RESULT_CODE = 2;
    public static final String SP_NUM_OF_DOWNLOAD = "num_of_download";
    public static final String SP_CHILD_LIMIT_TIME = "child_limit_time";
    public static final String SP_LEARN_MODE = "learn_mode";


    /**
     * Registered in onCreate for the action string there, and each matching broadcast calls
     * resume(), which reruns initData1 and initData; it is kept in a field so onDestroy can
     * unregister the same instance.
     */
    MeActivityResumeBroadcastReceiver receiver;
    //注销广播接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check only guards the case where onCreate never reached registerReceiver;
        // unregistering an instance that was never registered would throw.
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me20);
        // Must come after setContentView, because xUtils resolves each @ViewInject id against the
        // inflated layout; before this call those fields are null.
        ViewUtils.inject(this);

        receiver = new MeActivityResumeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixleria.english.meactivityresumebr");
        // The receiver is registered on the activity context, so its onReceive runs on the main
        // thread and may touch the views that resume() updates.
        registerReceiver(receiver, filter);

        String[] title = new String[]{
                "单词拼写",
                "实际应用",
                "基础阅读",
                "互动交流",
                "单词认知",
                "听音辩词",
        };
        int[] x = new int[]{ 0, 10, 20, 30, 40, 50};

        // These views are looked up by hand because they have no @ViewInject annotation, and this
        // must happen before onResume, since initData1 writes to all of them.
        result_report_bottom_text = (TextView) findViewById(R.id.result_report_bottom_text);

        ads_scroll = (ScrollView) findViewById(R.id.ads_scroll);

        xxjd_progress_detail = (Button) findViewById(R.id.xxjd_progress_detail);
        xxjd_progress_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //学习进度详情
                startActivity(new Intent(MeActivity20.this, LearnProgressDetailActivity.class));
            }
        });

        xxjd_tip = (TextView) findViewById(R.id.xxjd_tip);
        xxjd_summary = (TextView) findViewById(R.id.xxjd_summary);
        xxjd_progresschat = (LearnProgressChatView) findViewById(R.id.xxjd_progresschat);

        radarView = (HistoryScoreRadarView) findViewById(R.id.radarView);
        lineView = (HistoryScoreLineView) findViewById(R.id.lineView);

        DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
        // A coin record with this info string already present at creation marks the rating reward
        // as handled, which stops onResume from showing AppraisalSuccessRewardDialog; if it only
        // appears later, for example after the user leaves to rate and comes back, onResume sees
        // haveShareApp false and shows the dialog.
        DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo("给多纳评分4.3");
        if (donutCoinDBModel == null)
            haveShareApp = false;
        else
            haveShareApp = true;

        // initView fills `data` and attaches the adapter, so it has to run before onResume calls
        // setListViewHeight and initInviteDate, which both read the rows.
        initView();
        parents_center_sv.smoothScrollTo(0, 0);

        AVUser user = AVUser.getCurrentUser();
        // Missing or anonymous users are treated as already rewarded, so the rating reward dialog
        // never appears for them.
        if (user == null || user.isAnonymous())
            haveShareApp = true;

        if (user == null || user.isAnonymous()) {
            // The callback does nothing, so closing the dialog just leaves this screen showing its
            // logged-out placeholders.
            UnLoginDialog dialog = new UnLoginDialog(this, new UnLoginDialog.UnLoginCallBack() {
                @Override
                public void done() {

                }
            });
            dialog.show();
        }

        for (int i= 0; i < completeUnitNumOfLevel.length; i++){
            completeUnitNumOfLevel[i] = 0;
        }

        //绑定弹框
        showUnBindingMobileDialog();

    }


    /**
     * Waits 200 ms on the shared `handler` before checking the account, and only when UserService
     * reports a third-party login does it log an analytics event and show the binding dialog.
     * Confirming that dialog logs a second event and opens the mobile-binding screen; in every
     * other case nothing is shown.
     */
    private void showUnBindingMobileDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserService.checkUserIsThridParty()) {
                    MobclickAgent.onEvent(App.ctx , "bindingmobilepad_jz_dialog");
                    UnBindingMobileDialog dialog = new UnBindingMobileDialog(MeActivity20.this, new UnBindingMobileDialog.UnLoginCallBack() {
                        @Override
                        public void done() {
                            MobclickAgent.onEvent(App.ctx , "bindingmobilepad_jzzx");
                            Intent intent = new Intent(MeActivity20.this, EntryBindingMbileActivity2.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            }
        }, 200);
    }

    /**
     * Turns the stored limit string into the eye-protection row's summary, for example "30"
     * becomes summary1s[2], "30分钟", at index 4. A stored value outside 0/15/30/45/60 leaves the
     * default "无限制" from summarys. It then appends one title/summary map per title, so `data`
     * index i is row i.
     */
    private void initView() {
            String limit_time = SystemSettingHelper.getLimitTime(getApplicationContext());
            if (limit_time.equals("0")) {
                summarys[time_limit_position] = summary1s[0];
            } else if (limit_time.equals("15")) {
                summarys[time_limit_position] = summary1s[1];
            } else if (limit_time.equals("30")) {
                summarys[time_limit_position] = summary1s[2];
            } else if (limit_time.equals("45")) {
                summarys[time_limit_position] = summary1s[3];
            } else if (limit_time.equals("60")) {
                summarys[time_limit_position] = summary1s[4];
            }

            // Appending in title order is what lets SettingAdapter, time_limit_position,
            // invite_position and the onItemClick cases all use the same index for a row.
            for (int i = 0; i < titles.length + 0; i++) {
                Debug.e("addddddddddd" + i);
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("title", titles[i]);
                info.put("summary", summarys[i]);
                data.add(info);
            }
            String[] printArr = new String[]{
                    "title",
                    "summary",
            };
            // Clearing the flag here stops initInviteDate from appending the rows a second time on
            // the first onResume.
            isFirstIn = false;
            adapter = new SettingAdapter();
            listview.setAdapter(adapter);

            Debug.e("getChildCount()===", "" + listview.getChildCount());

            listview.setOnItemClickListener(this);
            // getView with a null convertView inflates a standalone row that the ListView never
            // displays; SettingAdapter.getView also sets the last displayed row's divider to
            // INVISIBLE itself.
            View event = adapter.getView(data.size() - 1, null, listview);
            View item_divider = (View) event.findViewById(R.id.item_divider);
            Debug.e(event.toString(), item_divider.toString());
            item_divider.setVisibility(View.GONE);

    }

        /**
         * 获取指定位置的View
         *
         * @param pos
         * @param listView
         * @return
         */
        public View getViewByPosition(int pos, ListView listView) {
            // The visible positions run from first to first + childCount - 1; with first 3 and 5
            // children that is 3..7, so pos 5 returns getChildAt(2). Any position outside that
            // range gets a newly built view from the adapter that is not attached to the list.
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        private void resume() {
            // If initData1 throws, initData is skipped, and the exception is swallowed so that a
            // broadcast never crashes the activity; the screen then just keeps its older contents.
            try {
                initData1();
                initData();
            } catch (Exception e) {
            }
        }

        /**
         * The rows are built by initView. The invite row shows the server's inviteCoin value, and
         * keeps "+0纳币" when the lookup fails or the value is 0.
         */
        private void initInviteDate() {
            // Normally false by now, because initView clears it in onCreate; rows are appended
            // here only if initView did not build them, and this guard keeps each resume from
            // adding a duplicate set.
            if (isFirstIn == true) {
                isFirstIn = false;
                for (int i = 0; i < titles.length + 0; i++) {
                    Debug.e("addddddddddd" + i);
                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("title", titles[i]);
                    info.put("summary", summarys[i]);
                    data.add(info);
                }
            }

            HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                @Override
                public void done(AndroidHomePage androidHomePage, AVException e) {
                    // The server value replaces the invite row's summary only on success with a
                    // nonzero inviteCoin; for example 20 gives "+20纳币", and the row must already
                    // exist at invite_position 1.
                    if (e == null && androidHomePage.getInt("inviteCoin") != 0) {
                        HashMap<String, Object> info = data.get(invite_position);
                        info.put("title", titles[invite_position]);
                        info.put("summary", "+" + androidHomePage.getInt("inviteCoin") + "纳币");
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }


        /**
         * Each row is measured with measure(0, 0), an unspecified spec, so it reports its natural
         * height. For example, 11 rows of 60 px with a 2 px divider give 660 + 2 × 10 = 680 px.
         * The divider count comes from listview.getCount() - 1, one divider between each pair of
         * rows.
         */
        private void setListViewHeight() {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listview.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                    View listItem = listAdapter.getView(i, null, listview);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
                ViewGroup.LayoutParams params = listview.getLayoutParams();
                params.height = totalHeight + (listview.getDividerHeight() * (listview.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个ListView完整显示需要的高度
                listview.setLayoutParams(params);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();


            // The order is: size the list to the rows built in onCreate, refresh the invite
            // summary on those rows, then reload the report and profile sections.
            setListViewHeight();
            initInviteDate();
            initData1();
            initData();
            MobclickAgent.onPageStart("家长");
            MobclickAgent.onResume(this);

            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo("给多纳评分4.3");
            // All three must hold: no coin record when onCreate ran, a record exists now, and the
            // dialog has never been shown; the record must have appeared while this activity was
            // alive.
            if (haveShareApp == false && donutCoinDBModel != null && SystemSettingHelper.getHaveShowAppraisal(getApplicationContext()) == false) {
                // This local Handler hides the `handler` field; the dialog appears 300 ms later
                // and the shown flag is saved right away, so the dialog is offered once per
                // install of these settings.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppraisalSuccessRewardDialog dialog = new AppraisalSuccessRewardDialog(MeActivity20.this);
                        dialog.show();
                        SystemSettingHelper.setHaveShowAppraisal(getApplicationContext(), true);
                    }
                }, 300);

            }

            /*
            滑动到上次退出时的位置
             */
            Debug.e("onResume before scroll", "x===" + change_x + ",y===" + change_y);
            // The saved offsets from onPause are applied 200 ms later, after this resume pass has
            // returned and the list height set above has gone through layout.
            Runnable r = new Runnable() {
                public void run() {
                    parents_center_sv.smoothScrollTo(change_x, change_y);
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(r, 200);


        }

        @Override
        protected void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("家长");
            MobclickAgent.onPause(this);
            /*
            在这里保存上次退出时候的滑动距离
             */

            change_x = parents_center_sv.getScrollX();
            // These offsets are read back in onResume, so a return from any screen opened here
            // lands at the same scroll position.
            change_y = parents_center_sv.getScrollY();
            Debug.e("scroll", "x===" + change_x + ",y===" + change_y);

        }

        public void resumeScoll() {
            // Posts `runnable` to the main-thread handler; it scrolls scorllview to the top only
            // when that field is non-null.
            handler.post(runnable);
        }

        /**
         * 获取数据
         */
        @SuppressLint("NewApi")
        private void initData() {
            // A real logged-in user gets their avatar loaded through BitmapUtils with memory and
            // disk caching and a default image while loading, and their nickname passed through
            // filterNumber. The first child's avatar and nickname arrive later through an async
            // query. A missing or anonymous user gets default images with no border and "点击登录" for
            // both names instead.
            AVUser user = AVUser.getCurrentUser();
            if (user != null && !user.isAnonymous()) {
                if (user.getAVFile("head") != null) {
                    String imagePath = user.getAVFile("head").getUrl();
                    BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                    bitmapUtils.configMemoryCacheEnabled(true);
                    bitmapUtils.configDiskCacheEnabled(true);
                    bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_parents);
                    bitmapUtils.display(parentIcon, imagePath);
                    // A border of 4 is drawn only around loaded avatars; the logged-out branch
                    // below sets it to 0 on the default images.
                    parentIcon.setmBorderThickness(4);
                }
                // Only a non-empty nickname is shown, after masking; null or "" falls back to
                // "昵称".
                if (user.getString("nickname") != null &&  !(user.getString("nickname")==null || user.getString("nickname").length() == 0)) {
                    parentName.setText(filterNumber(user.getString("nickname")));
                } else {
                    parentName.setText("昵称");
                }

                UserService.getUserChild(user, new FindCallback<AVChild>() {
                    @Override
                    public void done(List<AVChild> list, AVException e) {
                        // Only the first child in the list is shown; on an error or an empty list
                        // the child header keeps whatever it showed before.
                        if (e == null && list.size() > 0) {
                            AVChild child = list.get(0);
                            if (child.getAVFile("head") != null) {
                                String imagePath = child.getAVFile("head").getUrl();
                                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                                bitmapUtils.configMemoryCacheEnabled(true);
                                bitmapUtils.configDiskCacheEnabled(true);
                                bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                                bitmapUtils.display(child1Icon, imagePath);
                                child1Icon.setmBorderThickness(4);
                            }
                            if (child.getString("nickname") != null &&  !(child.getString("nickname")==null || child.getString("nickname").length() == 0)) {
                                child1Name.setText(child.getString("nickname"));
                            } else {
                                child1Name.setText("宝宝");
                            }
                        }
                    }
                });
            } else {
                parentIcon.setImageResource(R.drawable.user_image_default_parents);
                parentIcon.setmBorderThickness(0);
                parentName.setText("点击登录");

                child1Icon.setImageResource(R.drawable.user_image_default_child);
                child1Icon.setmBorderThickness(0);
                child1Name.setText("点击登录");
            }

        }


        @OnClick({R.id.me_parent_icon_iv,
                R.id.child1_icon_iv,
                R.id.me_parent_name_tv,
                R.id.child1_name,
                R.id.login_btn_back,
                R.id.parents_totask0_ll,
                R.id.parents_totask1_ll,
                R.id.parents_totask2_ll,
        })
        public void onClick(View view) {
            // Avatar and name taps for the parent and for the child each branch on login state,
            // and only a real logged-in user reaches the settings fragments; task rows open
            // TaskActivity at index 1 (unlock), 2 (charge) or 0 (free coins).
            if (view.getId() == R.id.me_parent_icon_iv) {
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    toUserinfoFragment();
                } else {
                    logInOnClick();
                }
            } else if (view.getId() == R.id.child1_icon_iv) {
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    toChildinfoFragment();
                } else {
                    logInOnClick();
                }
            } else if (view.getId() == R.id.login_btn_back) {
                Debug.e("MeActivity back");
                // finish() waits until the bounce animation's onStop, so the 200 ms scale
                // animation plays before the activity closes.
                ViewAnimator
                        .animate(findViewById(R.id.login_btn_back))
                        .scale(0.5f, 1)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                finish();
                            }
                        })
                        .start();
            } else if (view.getId() == R.id.parents_totask0_ll) {
                //解锁课程
                TaskActivity.toTaskActivityByIndex(this, 1);
                MobclickAgent.onEvent(this, "parent_unlockclass");
            } else if (view.getId() == R.id.parents_totask1_ll) {
                //充值纳币
                TaskActivity.toTaskActivityByIndex(this, 2);
                MobclickAgent.onEvent(this, "parent_charge");
            } else if (view.getId() == R.id.parents_totask2_ll) {
                //免费得纳币
                TaskActivity.toTaskActivityByIndex(this, 0);
                MobclickAgent.onEvent(this, "parent_freecoin");
            } else if (view.getId() == R.id.me_parent_name_tv) {
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    toUserinfoFragment();
                } else {
                    logInOnClick();
                }
            } else if (view.getId() == R.id.child1_name) {
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    toChildinfoFragment();
                } else {
                    logInOnClick();
                }

            }
        }

        /**
         * 启动小孩信息管理
         */
        private void toChildinfoFragment() {
            // There is no login check here; onClick calls this only after confirming a
            // non-anonymous current user.
            SettingActivity.goSettingActivityFramActivity(this, "childinfoFragment");
        }

        /**
         * 启动用户信息管理
         */
        private void toUserinfoFragment() {
            // getCurrentUser() is assumed non-null, which holds because onClick calls this only
            // after that same check.
            if (AVUser.getCurrentUser().isAnonymous()) {
                Toast.makeText(this, "请先注册/登录", Toast.LENGTH_SHORT).show();
            } else {
                SettingActivity.goSettingActivityFramActivity(this, "userinfoFragment");
            }
        }

        private void logInOnClick() {
            // 前往登陆页面
            EntryLoginActivity.goLoginActivity(this);
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // `position` is the row index into titles, so each case number must match the title at
        // that index; `ar` holds the stored limit string for case 4.
        String ar;
        switch (position) {
            case 0://个性化设置
                MobclickAgent.onEvent(this, "parent_setting");
                // The static flag is set before the dialog is built so that DialogChooseAge can
                // tell it was opened from this screen.
                DialogChooseAge.isFromMeActivity = true;
                DialogChooseAge chooseAgeDialog = new DialogChooseAge(this,null);
                chooseAgeDialog.show();
                break;
            case 1://好友邀请
                AVUser user = AVUser.getCurrentUser();
                // A missing, anonymous or unsaved user (null object id) only gets a toast, and the
                // invite screen opens only for a saved account.
                if (user == null || user.isAnonymous() || user.getObjectId() == null)
                    Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_SHORT).show();
                else {
                    MobclickAgent.onEvent(this, "parent_invite");
                    Intent intent = new Intent(MeActivity20.this, InviteFriend_qr.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case 2://课程管理
                MobclickAgent.onEvent(this,"parent_courseset");
                startActivity(new Intent(this, DownloadCourseActivity20.class));
                break;
            case 3://绘本管理
                MobclickAgent.onEvent(this, "parent_bookset");
                startActivity(new Intent(this,DownloadPircureBookActivity20.class));
                break;
            case 4://护眼模式
                MobclickAgent.onEvent(this, "parent_sight");
                AlertDialog.Builder breadBuider = new AlertDialog.Builder(this);
                breadBuider.setTitle("选择限制时间");

                //得到现在选择的是哪一个
                int nowChoose = 0;
                // Turns the stored minutes into the checked item, 0/15/30/45/60 to 0..4; any other
                // value leaves item 0 ("无限制") checked.
                ar = SystemSettingHelper.getLimitTime(getApplicationContext());
                if (ar.equals("0"))
                    nowChoose = 0;
                else if (ar.equals("15"))
                    nowChoose = 1;
                else if (ar.equals("30"))
                    nowChoose = 2;
                else if (ar.equals("45"))
                    nowChoose = 3;
                else if (ar.equals("60"))
                    nowChoose = 4;
                breadBuider.setSingleChoiceItems(summary1s, nowChoose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // vs is parallel to summary1s, so choosing item 2 stores "30" and sets the
                        // row to "30分钟", while item 0 stores "0" and shows "无限制"; the row is
                        // changed directly in `data`, so the list updates without rebuilding.
                        int[] vs = new int[]{0, 15, 30, 45, 60};
                        SystemSettingHelper.setLimitTime(getApplicationContext(), "" + vs[which]);

                        if (which == 0) {
                            data.get(time_limit_position).put("summary", "无限制");
                        } else {
                            data.get(time_limit_position).put("summary",vs[which] + "分钟");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                breadBuider.show();
                break;
            case 5://意见反馈
                MobclickAgent.onEvent(this, "parent_feedback");
                // Opens a mail app through ACTION_SENDTO with the subject and a body holding the
                // device model and OS release; if starting it throws, for example because no app
                // handles mailto, AboutUsDialog is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:support@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "《多纳学英语》问题反馈");
                    intent.putExtra(Intent.EXTRA_TEXT, "你好，我正在使用《多纳学英语》，我使用的设备型号是" + Build.MODEL + "，系统版本是" + Build.VERSION.RELEASE + "，我有一些问题，希望得到帮助。详情如下：");
                    startActivity(intent);
                } catch (Exception e) {
                    AboutUsDialog aboutUsDialog = new AboutUsDialog(this);
                    aboutUsDialog.show();
                }
                break;
            case 6://更多产品
                MobclickAgent.onEvent(this, "parent_more");
                Intent moreIntnet = new Intent(this, MoreActivity.class);
                startActivity(moreIntnet);
                break;
            case 7://关于我们
                MobclickAgent.onEvent(this, "parent_about");
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case 8://清理缓存
                MobclickAgent.onEvent(this, "parent_delete");

                cleanCatch();
                break;
            case 9://退出登录
                MobclickAgent.onEvent(this, "parent_logout");
                AVUser user1 = AVUser.getCurrentUser();
                // An anonymous or missing user gets only the analytics event, and no dialog is
                // shown.
                if (user1 != null && !user1.isAnonymous()) {
                    dialog = new ExitConfirmDialog(this, new ExitConfirmDialog.ExitConfirmCallback() {
                        @Override
                        public void onExitConfirmClicked() {
                            // Logout needs a network connection, and the dialog's visible progress
                            // bar marks a logout in progress, so repeated taps only toast instead
                            // of starting it again.
                            if (NetWorkUtils.theNetIsOK(MeActivity20.this)) {
                                if (dialog.getProgressBarVisible() == View.VISIBLE) {
                                    Toast.makeText(getApplicationContext(), "正在退出", Toast.LENGTH_SHORT).show();
                                } else {
                                    // logoutOnClick does its work only while `dialog` is showing,
                                    // and the progress bar is set afterwards as the in-progress
                                    // marker.
                                    logoutOnClick();
                                    if (dialog != null) {
                                        dialog.setProgressBarVisible(View.VISIBLE);
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "为防止数据丢失，请联网后退出", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case 10:    //版本信息
                VersionInfoDialog ve = new VersionInfoDialog(this);
                ve.show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs a SimpleNetTask that shows its progress dialog, which a touch outside cannot dismiss.
     * doInBack deletes the download, theme, temp, park-game and audio-test directories, calls
     * deleteDir on the unit resource path, and removes the recommended picture books through the
     * download manager; onSucceed then shows a centered toast.
     */
    private void cleanCatch() {
        NetAsyncTask netAsyncTask = new SimpleNetTask(this, true) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is obtained after super.onPreExecute(), where SimpleNetTask prepares
                // it, and only its behaviour and message are changed here.
                ProgressDialog dialogtemp = getDialog();
                dialogtemp.setCanceledOnTouchOutside(false);
                dialogtemp.setMessage("清理缓存中...");
            }

            @Override
            protected void doInBack() throws Exception {
                String downloadpath = PathUtils.getDownLoadPath();
                AppUtils.deleteDir(downloadpath);
                String themePath = PathUtils.getThemePath();
                AppUtils.deleteDir(themePath);
                String tempPath = PathUtils.getTempPath();
                AppUtils.deleteDir(tempPath);
                String packgamePath = PathUtils.getparkGamePath();
                AppUtils.deleteDir(packgamePath);

                String testPath = PathUtils.getAudioTestResPath();
                AppUtils.deleteDir(testPath);
                AppUtils.deleteDir(PathUtils.getUnitResPath(), false);
                //清理推荐的5本故事书
                cleanStoryBookTuijian5();
            }

            @Override
            protected void onSucceed() {
                Utils.toastCenter("清理完成");
            }

            private void cleanStoryBookTuijian5() {
                // Errors while removing the recommended books are caught and printed, so they do
                // not escape doInBack; the directory deletions above have already run by then.
                try {
                    MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
                    List<MyPictureBookDBModel> list = myPicturePookDBControl.getTuijian5();

                    for (MyPictureBookDBModel myPictureBookDBModel : list) {
                        Debug.printline("清理的故事书：" + myPictureBookDBModel.getName());
                        AppService.getDownloadManager().removeDownload(myPictureBookDBModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        netAsyncTask.execute();
    }

    /*
    同步结束后的处理
     */
    private void sendToMainHandler(boolean isSyncSuccess) {
        // With isExitSync set, the sync result is ignored and logout runs instead. Otherwise a
        // successful sync records the current time as the last sync, any open sync dialog is
        // dismissed and cleared, and a success or failure toast is shown.
        if (isExitSync == true) {
            logoutOnClick();
        } else {
            if (isSyncSuccess)
                SystemSettingHelper.setTimeOfSync(getApplicationContext(), System.currentTimeMillis());
            if (sync_dialog != null && sync_dialog.isShowing() == true) {
                sync_dialog.dismiss();
                sync_dialog = null;
            }

            if (isSyncSuccess)
                Toast.makeText(MeActivity20.this, "同步成功", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(MeActivity20.this, "同步失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing unless the exit dialog is showing. It logs out on the server with the stored
     * sid, logs out the AVUser and finishes the activity. It then removes the head image, stops
     * all downloads, clears the bitmap disk cache, calls createNewTable on seven local table
     * controls, zeroes the sync, lock and unlock times, clears the purchase-sync flag, and resets
     * learn_time.
     */
    private void logoutOnClick() {
        if (dialog != null && dialog.isShowing()) {
            UserService.ixleriaLogOut(SystemSettingHelper.getIxleriaUserSid(getApplicationContext()), null);
            AVUser.logOut();
            // finish() only schedules the activity to close, so all the cleanup below still runs
            // in this same call.
            this.finish();

            //删除我的数据
            UserService.deleteHead();
            AppService.getDownloadManager().stopAllDownload();
            BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
            bitmapUtils.clearDiskCache();
            ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
            resultReportDBControl.createNewTable();
            ChildCourseDBControl childCourseDBControl = ChildCourseDBControl.getInstanc();
            childCourseDBControl.createNewTable();
            ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
            childUnitDBControl.createNewTable();
            UserDBControl userDBControl = UserDBControl.getInstanc();
            userDBControl.createNewTable();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            donutCoinDBControl.createNewTable();
            AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
            achievementDBControl.createNewTable();
            AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
            achievementLCDBControl.createNewTable();

            //清除上次同步时间
            SystemSettingHelper.setTimeOfSync(getApplicationContext(), 0L);
            SystemSettingHelper.setHaveSyncPurchaseData(getApplicationContext(), false);

            SystemSettingHelper.setTimeOfLock(getApplicationContext(), 0L);
            SystemSettingHelper.setTimeOfUnLock(getApplicationContext(), 0L);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            // commit() writes synchronously, so learn_time is already 0 on disk when this method
            // returns.
            editor.putInt("learn_time",0);
            editor.commit();
        }
    }

    /*
    过滤手机号。过滤规定如下：
    1、如果名字为null，名字设为“用户昵称”
    2、名字中含有数字时，取第一段数字之前的文字，再接上这段数字
    3、这段数字为11位时，其中第5到第8位显示为****
     */
    private String filterNumber(String name) {
        // Some worked cases: "abc13812345678x" has the run "13812345678", whose substring(4, 8)
        // "2345" becomes "****", giving "abc1381****678" with the trailing "x" dropped. "123abc"
        // gives only "123", because split leaves "" before the digits. An all-digit 11-character
        // name gives an empty split array, so the result is just the masked number.
        String finalname;
        if (name == null) {
            finalname = "用户昵称";
        } else {
            String numbers = getNumbers(name);
            if (!numbers.equals("")) {
                // The digit run is used as a regex, which is safe because digits have no special
                // meaning in a pattern; only the text before the first run is kept.
                String[] strarr = name.split(numbers);
                if (numbers.length() == 11) {
                    finalname = numbers.replace(numbers.substring(4, 8), "****");
                } else
                    finalname = numbers;

                if (strarr.length > 0)
                    finalname = strarr[0] + finalname;

            } else
                finalname = name;
        }
        return finalname;
    }

    /**
     * Returns only the first run of one or more digits, for example "ab12cd345" gives "12", or ""
     * when there are no digits or content is null; the loop with break acts as a single find().
     */
    public String getNumbers(String content) {
        if (content == null)
            return "";
        String s = "";
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            s = matcher.group(0);
            break;
        }
        return s;
    }


    // 测量方法的内容 对于 ScrollView
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Works like setListViewHeight on any ListView, except that the divider count is taken
        // from the adapter's count minus one; this class never calls it.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }


    /**
     * getCount returns titles.length (11) while getView reads data.get(i), so `data` must hold at
     * least that many rows, which initView guarantees; getItem and getItemId both return the
     * position itself.
     */
    class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // convertView is reused when the list supplies one, so every property set below has to
            // be set in both branches, not only in the special case.
            if (view == null)
                view = LayoutInflater.from(MeActivity20.this.getApplicationContext()).inflate(R.layout.fragment_me_item,
                        null);
            TextView fragment_me_item_title = (TextView) view.findViewById(R.id.fragment_me_item_title);
            fragment_me_item_title.setText((String) data.get(i).get("title"));
            TextView fragment_me_item_summary = (TextView) view.findViewById(R.id.fragment_me_item_summary);
            fragment_me_item_summary.setText((String) data.get(i).get("summary"));
            View item_divider = (View) view.findViewById(R.id.item_divider);
            // Row 0 gets an orange summary and a visible "new" badge; every other row sets black
            // text and hides the badge, so a recycled row 0 view does not carry the orange style
            // to another row.
            if(i == 0){
                fragment_me_item_summary.setTextColor(Color.parseColor("#fb9530"));
                ImageView fragment_me_item_new = (ImageView)view.findViewById(R.id.fragment_me_item_new);
                fragment_me_item_new.setVisibility(View.VISIBLE);
            }else{
                fragment_me_item_summary.setTextColor(Color.parseColor("#000000"));
                ImageView fragment_me_item_new = (ImageView)view.findViewById(R.id.fragment_me_item_new);
                fragment_me_item_new.setVisibility(View.INVISIBLE);
            }

            // The last row (index data.size() - 1) hides its divider and all other rows show
            // theirs, which again resets state that a recycled view may carry.
            if (i == data.size() - 1){
                item_divider.setVisibility(View.INVISIBLE);
            }else
                item_divider.setVisibility(View.VISIBLE);
            return view;
        }
    }

    //Handler循环修改scrollview
    private ScrollView ads_scroll;
    HeadAndEndHuitanScrollView scorllview;
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            if (ads_scroll != null)
                ads_scroll.scrollTo(0, 0);
        }
    };
    Handler handler1 = new Handler();

    /**
     * Set in onPause from parents_center_sv and applied in onResume, so the scroll position
     * survives going to another screen and back; both start at 0 for the first resume.
     */
    private int change_x = 0;
    private int change_y = 0;

    /**
     * One map per settings row with "title" and "summary" keys, where the list index equals the
     * row position; onItemClick and initInviteDate change the summaries in place.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Point at "护眼模式" (index 4) and "好友邀请" (index 1) in titles, and must change along with any
     * reordering of titles.
     */
    private int time_limit_position = 4;
    private int invite_position = 1;

    /**
     * The order here fixes every row position: onItemClick's cases 0..10, the two position fields
     * and summarys all depend on it.
     */
    private String[] titles = {"个性化设置", "好友邀请", "课程管理", "绘本管理", "护眼模式", "意见反馈", "更多产品", "关于我们", "清理缓存", "退出登录", "版本信息"};
    /**
     * Default summaries parallel to titles; index 1 is replaced by the server invite coin and
     * index 4 by the stored time limit.
     */
    private String[] summarys = {"", "+0纳币", "", "", "无限制", "", "", "", "", "", ""};
    /**
     * Parallel to the limit values 0, 15, 30, 45 and 60 used in initView and in the choice dialog
     * in onItemClick.
     */
    private String[] summary1s = {"无限制", "15分钟", "30分钟", "45分钟", "60分钟"};
    /**
     * Kept in a field so that the dialog's own callback and logoutOnClick can check whether it is
     * showing and read its progress bar.
     */
    private ExitConfirmDialog dialog = null;
    private BaseAdapter adapter;
    private int couseDataCompleteNum = 0;
    private int uploadCourseDataCompleteNum = 0;
    /**
     * Starts true and is cleared by initView; initInviteDate appends rows only while it is still
     * true.
     */
    private boolean isFirstIn = true;
    private int donutCoinCompleteNum = 0;
    private boolean isEveryDataOK = false;
    private boolean isCourseDataOK = false;
    private int[] completeUnitNumOfLevel = new int[20];


    private Handler sync_handler = new Handler();
    private TextView result_report_bottom_text;

    /**
     * Set in onCreate: true when the rating-reward coin record already existed or there is no real
     * login; onResume shows the reward dialog only when this is false.
     */
    private boolean haveShareApp = false;

    /**
     * When true, sendToMainHandler logs out instead of reporting the sync result.
     */
    private boolean isExitSync = false;
    private Dialog sync_dialog = null;

    private SharedPreferences sp;

    private TextView gk_bzlx_day;
    private TextView gk_time1;
    private TextView gk_time2;
    private TextView gk_time3;
    private ImageView[] week_ivs = new ImageView[7];

    private Button xxjd_progress_detail;

    private TextView xxjd_tip;
    private TextView xxjd_summary;
    private LearnProgressChatView xxjd_progresschat;
    private HistoryScoreRadarView radarView;
    private HistoryScoreLineView lineView;

    /**
     * modules[i] names the module behind getModuleScore(i + 1), and therefore behind
     * total_score[i] and average_scores[i]; initData1 picks the strongest and weakest labels from
     * here.
     */
    String[] modules = {"单词认知", "单词拼写", "听音辩词", "基础阅读", "互动交流", "实际应用"};

    /**
     * Starts as "宝宝" and is replaced when the async child query in initData1 returns; any text
     * built before then uses the older value, which changeNameHandler later corrects.
     */
    private String child_name = "宝宝";
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (scorllview != null)
                scorllview.scrollTo(0, 0);
        }
    };
    /**
     * Created on the thread that builds the activity, the main thread, and shared by
     * showUnBindingMobileDialog and resumeScoll.
     */
    Handler handler = new Handler();

    /**
     * Swaps every "宝宝" in the tip and summary texts for the fetched name, correcting texts that
     * initData1 built before the child query returned. A null or empty name stays "宝宝", which
     * leaves the texts unchanged, and text already holding a real name contains no "宝宝" to
     * replace.
     */
    private Handler changeNameHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String child_name = (String) msg.obj;
            if (child_name == null || child_name.length() == 0)
                child_name = "宝宝";

            Debug.e("child num", "child name" + child_name);

            String token = xxjd_tip.getText().toString();
            token = token.replace("宝宝", child_name);
            xxjd_tip.setText(token);

            token = xxjd_summary.getText().toString();
            token = token.replace("宝宝", child_name);
            xxjd_summary.setText(token);


        }
    };

    /**
     * Fills the report section: the tip with days since signup, the module averages for the radar
     * and line charts, the strongest/weakest text, and per-level progress with totals. The child
     * query runs asynchronously, so the texts first use the current child_name, and
     * changeNameHandler patches them when the name arrives.
     */
    private void initData1() {
        AVUser user = AVUser.getCurrentUser();
        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();

        // Any non-null user, anonymous included, starts the child query, while the tip below is
        // only personalised for a real login.
        if (user != null) {
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    if (e == null && list.size() > 0) {
                        Debug.e("child num", "child num>0");
                        AVChild child = list.get(0);
                        String nickname = child.getString("nickname");
                        child_name = (nickname == null || nickname.length() == 0) ? "宝宝" : nickname;

                        Message msg = changeNameHandler.obtainMessage();
                        msg.obj = child_name;
                        changeNameHandler.sendMessage(msg);
                    }
                }
            });
        }

        if (user == null || user.isAnonymous()) {
            xxjd_tip.setText("您尚未注册登录，无法为您储存全部学习数据。为保证您的学习记录不会丢失，建议尽快注册登录。");
        } else{
            Date date = user.getCreatedAt();
            String createDataStr = new SimpleDateFormat("yyyy年MM月dd日").format(date);
            int diff = 0;
            try {
                // dateDiff counts whole days and adds 1, so an account created earlier the same
                // day gives 1 and one created 24 hours ago gives 2; a ParseException leaves diff
                // at 0.
                diff = dateDiff(date, new Date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            xxjd_tip.setText(child_name + "在" + createDataStr + "来到《多纳学英语》，至今已经在多纳的陪伴下学习了"+diff+"天。");
        }

        // The charts get zero scores here; the calculation below keeps this text.
        boolean noReport = resultReportDBControl.getNumOfResultReport() == 0;
        // The two charts list the same six modules in different orders, and each chart's scores
        // are ordered to match its own labels.
        if (noReport){
            String str = "您的孩子至今尚未完成任意单元或级别的完整测试，无法为您生成英语能力指数分析报告。如希望查看该部分报告，请您引导孩子完成每个单元的测试环节（Test）或每个级别的复习单元（Review）。";
            result_report_bottom_text.setText(str);

            int[] scoresOfItems = new int[]{
                    0,0,0,0,0,0,
            };

            String[] stringsOfItems1 = new String[]{
                    "听音辩词", "实际应用", "基础阅读", "互动交流", "单词拼写", "单词认知",
            };
            String[] stringsOfItems2 = new String[]{
                    "听音辩词", "单词认知", "单词拼写", "互动交流", "基础阅读", "实际应用",
            };
            radarView.setStringsOfItems(stringsOfItems1);
            radarView.setScoresOfItems(scoresOfItems);
            lineView.setStringsOfItems(stringsOfItems2);
            lineView.setScoresOfItems(scoresOfItems);
        }

        //学习表现
        ResultReportDBControl control = ResultReportDBControl.getInstanc();

        // Each array holds one module's score for up to 30 reports, where index i holds report i
        // and every slot past the end of the list stays 0.
        int[] p1 = new int[30];
        int[] p2 = new int[30];
        int[] p3 = new int[30];
        int[] p4 = new int[30];
        int[] p5 = new int[30];
        int[] p6 = new int[30];

        Date serverDate = App.getInstance().getServerTime();
        Debug.e("for serverDate","for serverDate"+serverDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverDate);
        // Calendar is lenient, so a day-of-year below 1 rolls into the previous year; January 10
        // (day 10) becomes day −20, which is December 11 of the year before, 30 days earlier.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 30);
        Date daybefor30 = calendar.getTime();

        // The returned list can be shorter than 30, and the loop below copies report i into slot i
        // and zero-fills the rest.
        List<ResultReportDBModel> resultReportDBModels = control.findResultReportByDayLimit(30,daybefor30);
        // resultReportDBModels可能少于30条，不足的部分补0
        for (int i = 30 -1 ; i>=0 ;i--) {
            Debug.e("for======","for===="+i);
            if(i >= resultReportDBModels.size()) {
                Debug.e("for======","for===i>=");
                p1[i] = 0;
                p2[i] = 0;
                p3[i] = 0;
                p4[i] = 0;
                p5[i] = 0;
                p6[i] = 0;
            }else {
                Debug.e("for======","for===i<=");
                ResultReportDBModel resultReportDBModel = resultReportDBModels.get(i);
                p1[i] = resultReportDBModel.getModuleScore1();
                p2[i] = resultReportDBModel.getModuleScore2();
                p3[i] = resultReportDBModel.getModuleScore3();
                p4[i] = resultReportDBModel.getModuleScore4();
                p5[i] = resultReportDBModel.getModuleScore5();
                p6[i] = resultReportDBModel.getModuleScore6();
                Debug.printline("resultReportDBModel createdate"+resultReportDBModel.getCreateDate());
            }
        }


        List<int[]> list = new ArrayList<int[]>();
        list.add(p1);
        list.add(p2);
        list.add(p3);
        list.add(p4);
        list.add(p5);
        list.add(p6);
        //近5次平均分，如果不足5次，那么几次就除以几
        int[] average_scores = new int[]{0,0,0,0,0,0};
        int day = 0;
        // Scans slots from 29 down to 0, skips slots where all six scores are 0, and stops after 5
        // counted reports. For example, with only reports 0..2 present, slots 2, 1 and 0 are
        // counted (day = 3), and scores 80, 70 and 91 average to 241 / 3 = 80 through integer
        // division.
        for(int i = 30 -1 ; i>=0 ;i--){
            if(p1[i]!=0 || p2[i]!=0 || p3[i]!=0 || p4[i]!=0 || p5[i]!=0 || p6[i]!=0) {//同时为0的话,那么不属于有效数据
                day++;
                average_scores[0] = average_scores[0] + p1[i];
                average_scores[1] = average_scores[1] + p2[i];
                average_scores[2] = average_scores[2] + p3[i];
                average_scores[3] = average_scores[3] + p4[i];
                average_scores[4] = average_scores[4] + p5[i];
                average_scores[5] = average_scores[5] + p6[i];
            }
            if(day==5) break;
        }


        for(int i = 0 ; i< average_scores.length;i++){
            // With no non-zero slots, day is 0 and all averages are forced to 0 instead of
            // dividing by zero.
            if(day==0) average_scores[i] = 0;
            else
            average_scores[i] = average_scores[i]/day;
        }
        // average_scores index i is module modules[i], so the radar labels take indices 2, 5, 3,
        // 4, 1 and 0 and the line labels take 2, 0, 1, 4, 3 and 5, giving each label its own
        // module's average.
        String[] stringsOfItems1 = new String[]{
                "听音辩词", "实际应用", "基础阅读", "互动交流", "单词拼写", "单词认知",
        };
        String[] stringsOfItems2 = new String[]{
                "听音辩词", "单词认知", "单词拼写", "互动交流", "基础阅读", "实际应用",
        };

        //展示数据
        int[] scoresOfItems1 = new int[]{
                average_scores[2],
                average_scores[5],
                average_scores[3],
                average_scores[4],
                average_scores[1],
                average_scores[0],
        };
        int[] scoresOfItems2 = new int[]{
                average_scores[2],
                average_scores[0],
                average_scores[1],
                average_scores[4],
                average_scores[3],
                average_scores[5],
        };
        radarView.setStringsOfItems(stringsOfItems1);
        radarView.setScoresOfItems(scoresOfItems1);
        lineView.setStringsOfItems(stringsOfItems2);
        lineView.setScoresOfItems(scoresOfItems2);

        int[] total_score = new int[]{
                0,0,0,0,0,0
        };
        // Unlike the averages, these totals add up all 30 slots for each module, and they only
        // decide which module the text below calls strongest and weakest.
        for (int i = 0; i < total_score.length; i++) {
            for (int j = 0; j < p1.length; j++) {
                total_score[i] += list.get(i)[j];
            }
        }

        //查找最大值和最小值的下标
        int max = 0;
        int min = 0;
        // Both indices start at 0 and change only on a strict > or <, so ties keep the lowest
        // index; when all totals are equal, modules[0] is named as both strongest and weakest.
        for (int i = 1; i < total_score.length; i++) {
            if (total_score[i] > total_score[max]) {
                max = i;
            }
            if (total_score[i] < total_score[min]) {
                min = i;
            }
        }

        String str1 = "      英语能力指数代表孩子在《多纳学英语》中通过综合测试所得出的各项能力指标，该数据提取自每个单元的测试环节（Test）以及每个级别的复习单元（Review）。" +
                "\n" +
                "      通过测试，我们发现" + child_name + "的" + modules[max] + "能力较强，" +
                modules[min] + "能力较弱。" + "针对" + child_name + "的薄弱项，建议接下来多加强" +
                modules[min] + "模块的训练，以提升对应的能力。";


        // With no reports, the explanatory text set earlier stays and this analysis text is not
        // shown.
        if (!noReport)
            result_report_bottom_text.setText(str1);



        //学习进度
        int[] progress = new int[]{
                0,0,0,0,0,0
        };
        int totalCompleteUnit = 0;
        int totalWord = 0;
        int totalSentence = 0;
        // Levels 1..6 are read, and each level's bar is its completed units out of 6 as a
        // truncated percent, for example 4 units giving 66; a level with no model adds 0 to the
        // bar and to the totals.
        for (int i = 0; i < progress.length; i++) {
            ChildCourseDBControl cdc = ChildCourseDBControl.getInstanc();
            ChildCourseDBModel model = cdc.findChildCouseByLevel(i + 1);
            if (model != null) {
                progress[i] = (int) (model.getCompleteUnitNum() *1.0/ 6.0 * 100);

                totalCompleteUnit = totalCompleteUnit + model.getCompleteUnitNum();
                totalSentence = totalSentence + model.getSentenceTotalNum();
                totalWord = totalWord + model.getWordTotalNum();
            }
        }

        xxjd_progresschat.setProgress(progress);

        // The remaining count is 36 minus the completed units, for example 10 completed gives "26"
        // units left.
        xxjd_summary.setText(child_name+"一共完成了"+ totalCompleteUnit +"个单元的学习，共包含" + totalWord + "个核心词汇，" + totalSentence + "个核心句型" +
                "，还有" + (36 - totalCompleteUnit) + "个单元未学习");
    }

    /**
     * 计算两个日期相差的天数（包含当天）
     */
    public static int dateDiff(Date fromDate, Date toDate) throws ParseException { return (int) (Math.abs((toDate.getTime() - fromDate.getTime()) / (1000L * 60 * 60 * 24))) + 1; }

    /**
     * An inner class, so each instance holds this activity; onCreate registers it and onDestroy
     * unregisters it.
     */
    public class MeActivityResumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // resume() catches its own exceptions, so a broadcast that arrives while data is
            // missing leaves the screen as it was without crashing.
            resume();
        }

    }

}
