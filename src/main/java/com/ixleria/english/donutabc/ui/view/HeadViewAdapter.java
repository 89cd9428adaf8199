/*
 * A ViewPager adapter that shows a fixed list of prebuilt header views and handles clicks on them.
 * When an ad list is supplied, each page is tagged with the ad at the same index. A click reads
 * that ad's "action" string to open a web activity, a video, the more-apps screen, or the
 * login/share flow. Untagged pages post a HomePageEvent instead.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HeadViewAdapter extends PagerAdapter implements View.OnClickListener {

    Context context;
    ArrayList<View> myViewList;
    List<AVAds> madsList;


    public HeadViewAdapter(Context context, List<View> mViewList) {
        this.context = context;
        // The caller's list must really be an ArrayList, or this cast throws.
        this.myViewList = (ArrayList<View>) mViewList;
    }

    public HeadViewAdapter(Context context, List<View> mViewList, List<AVAds> adsList) {
        this.context = context;
        this.myViewList = (ArrayList<View>) mViewList;
        this.madsList = adsList;
    }

    @Override
    public int getCount() {
        return myViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instances are added and removed again as pages are paged in and out, never
        // recreated.
        container.addView(myViewList.get(position));
        View v = myViewList.get(position);
        v.setOnClickListener(this);
        if (madsList != null) {
            // madsList needs an entry for every view position, or get throws.
            v.setTag(madsList.get(position));
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(myViewList.get(position));
    }


    @Override
    public void onClick(View v) {
        // Without network the click is ignored entirely.
        if (AppUtils.checkNetWork()) {//判断一下有没有联网
            AVAds mAdsItem = (AVAds) v.getTag();
            if (mAdsItem == null) {
                // Pages without an ad tag signal the home page through the event bus with code 3.
                EventBus.getDefault().post(new HomePageEvent(3));
            } else {
                String action = mAdsItem.getString("action");
                // An analytics event named after the action is logged before dispatch, including
                // for unrecognised actions, which do nothing more.
                MobclickAgent.onEvent(context, action);

                if (action.equals("activity")) {
                    // Both "activity" and "video" ads take their target from the same hrefUrl_paid
                    // field.
                    String url = mAdsItem.getString("hrefUrl_paid");
                    Intent i = new Intent(context, DonutActivity.class);
                    i.putExtra("url", url);
                    context.startActivity(i);
                } else if (action.equals("video")) {
                    String url = mAdsItem.getString("hrefUrl_paid");
                    VideoActivity.goCurrentVideoActivity(context, url);
                } else if (action.equals("more")) {
                    Intent intent = new Intent(context, MoreActivity.class);
                    context.startActivity(intent);
                } else if (action.equals("register")) {
                    // Logged-out users are sent to login; logged-in users share the app.
                    AVUser avUser = AVUser.getCurrentUser();
                    if (avUser == null) {
                        Intent intent = new Intent(context, EntryLoginActivity.class);
                        context.startActivity(intent);

                    } else {

                        Debug.e("HeadViewAdapter shareApp");
                        // Falls back to an empty id when the user has no UUID.
                        String userid = "";
                        if (avUser != null) {
                            if (avUser.getUuid() != null) {
                                userid = avUser.getUuid();
                            }
                        }

                        ShareCenter.getShareCenter().shareApp(context, null, userid);

                    }

                }
            }
        }

    }


}
