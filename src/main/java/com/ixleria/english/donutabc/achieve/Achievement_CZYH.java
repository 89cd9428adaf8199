/*
 * Screen showing the child's photo, the date the account was created and the landingDays count,
 * with a share button. The picture is the saved child photo's thumbnail if the file exists, else a
 * default image, drawn with a white rounded border. Texts first show the default name and are
 * redrawn once the child's nickname arrives from UserService; sharing uses the same name and
 * count. AVUser.getCurrentUser() is read with no null check, so a logged-in user is a
 * precondition.
 */
package com.ixleria.english.donutabc.achieve;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 成长印记：宝宝哪天来到多纳、已经学习了多少天（用户的 landingDays），可以分享。
 * 只在登录后从成就页打开。
 */
public class Achievement_CZYH extends BaseActivity implements View.OnClickListener {

    private TextView czyh_title;
    private TextView czyh_date_tv;
    private TextView czyh_days_tv;
    /**
     * Default name until the child record loads. It is also used in the share text if sharing
     * happens first.
     */
    private String childName = "宝宝";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_czyh);
        czyh_title = (TextView) findViewById(R.id.czyh_title);
        czyh_date_tv = (TextView) findViewById(R.id.czyh_date_tv);
        czyh_days_tv = (TextView) findViewById(R.id.czyh_days_tv);
        findViewById(R.id.czyh_back_btn).setOnClickListener(this);
        findViewById(R.id.czyh_share_btn).setOnClickListener(this);

        Bitmap bitmap;
        String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
        if (ImageUtils.isFileExists(savepath)) {
            // A 300 by 300 thumbnail keeps a large photo from being decoded at full size.
            bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_image_default_child);
        }
        ((ImageView) findViewById(R.id.czyh_head)).setImageBitmap(PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffffff"), 8));
        showTexts();

        // Asynchronous. Only the first child is used, and only if it has a nickname; otherwise the
        // default name stays.
        UserService.getUserChild(AVUser.getCurrentUser(), new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> list, AVException e) {
                if (e == null && list != null && list.size() > 0 && list.get(0).getString("nickname") != null) {
                    childName = list.get(0).getString("nickname");
                    showTexts();
                }
            }
        });
    }

    private void showTexts() {
        AVUser user = AVUser.getCurrentUser();
        czyh_title.setText(childName + "的成长印记");
        // The date is formatted in the device's time zone with the pattern shown.
        czyh_date_tv.setText(childName + "在" + new SimpleDateFormat("yyyy年MM月dd日").format(createdAt(user)) + "来到《多纳学英语》");
        czyh_days_tv.setText("已经坚持学习了" + user.getInt("landingDays") + "天");
    }

    /**
     * An unsaved user with no creation time shows the current date.
     */
    private Date createdAt(AVUser user) {
        return user.getCreatedAt() == null ? new Date() : user.getCreatedAt();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.czyh_back_btn) {
            finish();
        } else if (v.getId() == R.id.czyh_share_btn) {
            AVUser user = AVUser.getCurrentUser();
            int days = user.getInt("landingDays");
            // Passes the user id, the name, the date as yyyy-MM-dd, the day count as a string and
            // a summary sentence built from the same count.
            ShareCenter.getShareCenter().shareAchievementCZYH(this, user.getObjectId(), childName,
                    new SimpleDateFormat("yyyy-MM-dd").format(createdAt(user)), "" + days,
                    childName + "已经坚持学习了" + days + "天");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears ShareCenter's sharing flag whenever the screen returns to the front, including
        // after a share.
        ShareCenter.getShareCenter().setIsSharing(false);
        MobclickAgent.onPageStart("成长印记");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成长印记");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(NoneEvent event) {
    }
}
