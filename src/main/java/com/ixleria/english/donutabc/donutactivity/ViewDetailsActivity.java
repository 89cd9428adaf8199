/*
 * Shows the detail page for one AVAds record: a loading dialog, a remote background image, and a
 * back button plus an action button. The static launchers put the record and a source label into
 * the intent. onCreate reads both, loads the image, and sets the button by the record's newType.
 * On a button click, placeholders in the record's link are filled in and the newType value picks
 * the action: type 0 or 6 opens the link in DonutActivity, type 1 shares an invite after login and
 * a home page check, type 4 opens a feedback email, and type 5 jumps to the task screen. Type 3
 * hides the button. onResume and onPause bracket the page for analytics.
 */
package com.ixleria.english.donutabc.donutactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.AboutUsDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class ViewDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ViewDetailLoadingDialog dialog;
    private Display display;
    private ImageView bgImg_IV;
    private Button btn;
    private ImageButton backBtn;
    public static final String NOW_ADS = "nowAds";
    public static final String FROM_WHERE = "fromWhere";
    private AVAds avAds;
    /**
     * Time of the last accepted action-button click, used with MIN_CLICK_DELAY_TIME to drop rapid
     * repeat clicks.
     */
    private long lastClickTime = 0;
    // 两次点击间隔不能少于1000ms
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * The record's newType, read in onCreate and used by onClick to pick the action.
     */
    private int type;
    /**
     * Raw link from hrefUrl_paid. Placeholders are replaced in this field at click time, so later
     * clicks see the already-filled link.
     */
    private String hrefUrl;
    private String fromWhere;

    public static void goViewDetailsActivity(Context activity, AVAds avAds, String fromWhere) {
        Intent i = new Intent(activity, ViewDetailsActivity.class);
        i.putExtra(NOW_ADS, avAds);
        i.putExtra(FROM_WHERE, fromWhere);
        activity.startActivity(i);
    }


    /**
     * Also puts TYPE and, for some types, BTNTITLE, HREFURL and IMAGEURL into the intent, built
     * from the record's imageScale file. Types other than 0, 1, 3, 4, 5 and 6 get only the record
     * and the source label.
     */
    public static void goViewDetailsActivity(Context activity, AVAds avads, String fromWhere, String extra) {
        Intent i = new Intent(activity, ViewDetailsActivity.class);
        int type = avads.getInt("newType");
        i.putExtra("TYPE", type);
        if (type == 0) {
            String btnTitle = avads.getString("name");
            String hrefUrl = avads.getString("hrefUrl_paid");
            Debug.d("hrefUrl" + hrefUrl);

            Debug.d(hrefUrl);
            // Example: "...?userid=#1&plated=#2&whfrom=#3" for signed-in user id "abc" and
            // fromWhere "home" becomes "...?userid=abc&plated=android&whfrom=home". An anonymous
            // or absent user leaves "userid=". replace swaps every "#1" in the string, not only
            // the one after userid=.
            if (hrefUrl.contains("userid=#1")) {
                AVUser user = AVUser.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    String userid = user.getObjectId();
                    hrefUrl = hrefUrl.replace("#1", userid);
                } else {
                    hrefUrl = hrefUrl.replace("#1", "");
                }
            }
            if (hrefUrl.contains("plated=#2")) {
                hrefUrl = hrefUrl.replace("#2", "android");
            }
            if (hrefUrl.contains("whfrom=#3")) {
                hrefUrl = hrefUrl.replace("#3", fromWhere);
            }
            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("BTNTITLE", btnTitle);
            i.putExtra("HREFURL", hrefUrl);
            i.putExtra("IMAGEURL", imageUrl);

        } else if (type == 1) {
            String btnTitle = avads.getString("name");

            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("BTNTITLE", btnTitle);
            i.putExtra("IMAGEURL", imageUrl);
        } else if (type == 3) {
            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("IMAGEURL", imageUrl);
        } else if (type == 4) {
            String btnTitle = avads.getString("name");
            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("BTNTITLE", btnTitle);
            i.putExtra("IMAGEURL", imageUrl);
        } else if (type == 5) {
            String btnTitle = avads.getString("name");
            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("BTNTITLE", btnTitle);
            i.putExtra("IMAGEURL", imageUrl);
        } else if (type == 6) {
            String btnTitle = avads.getString("name");
            String hrefUrl = avads.getString("hrefUrl_paid");
            AVFile file = avads.getAVFile("imageScale");
            String imageUrl = file.getUrl();
            i.putExtra("BTNTITLE", btnTitle);
            i.putExtra("HREFURL", hrefUrl);
            i.putExtra("IMAGEURL", imageUrl);
        }
        i.putExtra(NOW_ADS, avads);
        i.putExtra(FROM_WHERE, fromWhere);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_details_notice);
        dialog = new ViewDetailLoadingDialog(this);
        // The loading dialog is dismissed in onLoadCompleted or onLoadFailed of setImage.
        dialog.show();
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        bgImg_IV = (ImageView) findViewById(R.id.view_details_bg_img);
        btn = (Button) findViewById(R.id.view_details_btn);
        btn.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.view_details_backbtn);
        backBtn.setOnClickListener(this);
        Intent intent = getIntent();
        avAds = (AVAds) intent.getParcelableExtra(NOW_ADS);
        fromWhere = intent.getStringExtra(FROM_WHERE);
        Debug.d("fromwhere" + fromWhere);

        if (avAds != null) {

            // onCreate uses the record's "image" file here, while the extended launcher uses
            // "imageScale".
            type = avAds.getInt("newType");
            AVFile file = avAds.getAVFile("image");
            String imageUrl = file.getUrl();
            String btnTitle = avAds.getString("name");
            setImage(imageUrl);
            if (type == 0) {
                btn.setText(btnTitle);
            } else if (type == 1) {
                btn.setText(btnTitle);
            } else if (type == 3) {
                // Type 3 has no action: the button is hidden, and onClick has no branch for it.
                btn.setVisibility(View.INVISIBLE);
            } else if (type == 4) {
                btn.setText(btnTitle);
            } else if(type == 5){
                btn.setText(btnTitle);
            }else if(type == 6){

                btn.setText(btnTitle);
            }
            hrefUrl = avAds.getString("hrefUrl_paid");
        }

    }

    private void setImage(String imageUrl) {
        if (bgImg_IV != null) {
            display.getWidth();
            display.getHeight();
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            // 加载网络图片
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDefaultAutoRotation(true);
            // Loaded bitmaps are limited to 1024 by 768 before display.
            bitmapUtils.configDefaultBitmapMaxSize(1024, 768);
            bitmapUtils.configDefaultLoadingImage(R.drawable.donut_activity_default40);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.donut_activity_default40);
            bitmapUtils.display(bgImg_IV, imageUrl,
                    new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View container, String uri,
                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            bgImg_IV.setImageBitmap(bitmap);
                            dialog.dismiss();
                        }

                        @Override
                        public void onLoadFailed(View container, String uri,
                                                 Drawable drawable) {
                            // On failure a solid background color is shown in place of the image,
                            // and the dialog is still dismissed so the page is usable.
                            bgImg_IV.setBackgroundColor(0xffffffe0);
                            dialog.dismiss();
                        }

                    });
        }
    }

    /**
     * Returns false and shows UnLoginDialog when there is no user or the user is anonymous,
     * otherwise returns true. The dialog's callback does nothing.
     */
    private boolean checkIsLogin() {
        boolean isLogin = true;
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            UnLoginDialog dialog = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {
                @Override
                public void done() {

                }
            });
            dialog.show();
            isLogin = false;
        }
        return isLogin;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.view_details_backbtn:
                finish();
                break;
            case R.id.view_details_btn:

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The comparison is strict. With the last accepted click at 5000 ms, a click at
                // 5800 (gap 800) or at 6000 (gap exactly 1000) is ignored, and one at 6100 (gap
                // 1100) is accepted. Only accepted clicks update lastClickTime.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    Debug.d(hrefUrl);
                    // A link with a userid placeholder needs a signed-in user. Otherwise a toast
                    // and the login dialog are shown and the click ends. lastClickTime is already
                    // updated, so a retry within a second is ignored.
                    if (hrefUrl != null && hrefUrl.contains("userid=#1")) {
                        AVUser user = AVUser.getCurrentUser();
                        if (user == null || user.isAnonymous()) {
                            Utils.toast("当前网页需要登录 请登录后继续");
                            checkIsLogin();
                            return;
                        } else {
                            String userid = user.getObjectId();
                            hrefUrl = hrefUrl.replace("#1", userid);
                        }
                    }
                    if (hrefUrl != null && hrefUrl.contains("plated=#2")) {
                        hrefUrl = hrefUrl.replace("#2", "android");
                    }
                    if (hrefUrl != null && hrefUrl.contains("whfrom=#3")) {
                        hrefUrl = hrefUrl.replace("#3", fromWhere);
                    }

                    if (type == 0) {
                        Intent i = new Intent(this, DonutActivity.class);
                        i.putExtra("url", hrefUrl);
                        startActivity(i);
                    } else if (type == 1) {
                        AVUser user = AVUser.getCurrentUser();
                        if (user == null || user.isAnonymous()) {
                            Utils.toast("当前网页需要登录 请登录后继续");
                            checkIsLogin();
                            return;
                        }
                        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                            @Override
                            public void done(AndroidHomePage androidHomePage, AVException e) {

                                // e is checked first so androidHomePage is read only on success.
                                // Sharing happens only when inviteCoin is nonzero, and every other
                                // outcome shows a retry toast.
                                if (e == null && androidHomePage.getInt("inviteCoin") != 0) {
                                    ShareCenter shareCenter = ShareCenter.getShareCenter();
                                    shareCenter.shareInvite(ViewDetailsActivity.this, AVUser.getCurrentUser().getObjectId());
                                } else {
                                    Toast.makeText(ViewDetailsActivity.this, "服务器获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else if (type == 4) {
                        // ACTION_SENDTO with a mailto URI targets mail apps. If startActivity
                        // throws, for example when no app handles it, AboutUsDialog is shown
                        // instead.
                        try {
                            Intent data = new Intent(Intent.ACTION_SENDTO);
                            data.setData(Uri
                                    .parse("mailto:support@mail.example"));
                            data.putExtra(Intent.EXTRA_SUBJECT,
                                    "《多纳学英语》问题反馈");
                            data.putExtra(Intent.EXTRA_TEXT,
                                    "你好，我正在使用《多纳学英语》，我使用的设备型号是"
                                            + Build.MODEL + "，系统版本是"
                                            + Build.VERSION.RELEASE
                                            + "，我有一些问题，希望得到帮助。详情如下：");
                            startActivity(data);
                        } catch (Exception e) {
                            AboutUsDialog dialog = new AboutUsDialog(this);
                            dialog.show();
                        }

                    } else if (type == 5) {

                        // Opens the task screen at index 1, logs an analytics event, and closes
                        // this page.
                        TaskActivity.toTaskActivityByIndex(this, 1);
                        MobclickAgent.onEvent(App.ctx,"parentscenter_pruchasecoin");
                        finish();
                    } else if (type == 6) {
                        Intent i = new Intent(this, DonutActivity.class);
                        i.putExtra("url", hrefUrl);
                        startActivity(i);
                    }
                }
                break;
        }
    }


    public void onEventMainThread(HomePageEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart("活动"); //统计页面
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd("活动"); // 保持 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
