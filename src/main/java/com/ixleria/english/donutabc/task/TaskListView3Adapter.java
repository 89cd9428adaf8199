/*
 * Renders the coin-earning task list and sends each row's button tap to its own action. The seven
 * rows are daily login, daily share, the theme's video task, registration reward, rating the app,
 * inviting friends and completing the profile. Every tap first requires a logged-in, non-anonymous
 * user and a working network. Each row then starts its own action: a reward request through
 * TaskEarnService, a share, an activity launch, or a background profile check, with results
 * reported through the caller's handler. A per-instance two-second lock throttles the login and
 * profile rows, and a static flag stops overlapping video lookups.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskListView3Adapter extends BaseAdapter {


    /**
     * Values stored in earn_states; any state other than NOTGETED replaces the button text with a
     * status label and disables the button.
     */
    public static final int EARN_STATE_NOTGETED = 0;
    public static final int EARN_STATE_GETED = 1;
    public static final int EARN_STATE_NETNOTOK = -1;
    public static final int EARN_STATE_LOADING = -2;
    public static final int EARN_STATE_GETFAIL = -3;

    /**
     * Public constants numbered by suffix; the methods in this class read none of these coin
     * amounts or INFO_EARN_COIN descriptions.
     */
    public static final int CHANGE_NUMBER_EARN_COIN1 = 1;
    public static final int CHANGE_NUMBER_EARN_COIN2 = 3;
    public static final int CHANGE_NUMBER_EARN_COIN3 = 25;
    public static final int CHANGE_NUMBER_EARN_COIN4 = 50;
    public static final int CHANGE_NUMBER_EARN_COIN5 = 10;
    public static final int CHANGE_NUMBER_EARN_COIN6 = 50;
    public static final int CHANGE_NUMBER_EARN_COIN7 = 10;


    public static final String INFO_EARN_COIN1 = "每日登录";
    public static final String INFO_EARN_COIN2 = "每日分享";
    public static final String INFO_EARN_COIN3 = "每日任务";
    public static final String INFO_EARN_COIN4 = "注册多纳账号";
    public static final String INFO_EARN_COIN5 = "给多纳评分4.3";
    public static final String INFO_EARN_COIN6 = "邀请好友注册";
    public static final String INFO_EARN_COIN61 = "受邀注册奖励";
    public static final String INFO_EARN_COIN7 = "完善资料";


        /**
         * These three strings are computed once, when the class is initialized, from whatever
         * theme App holds at that moment; they fall back to plain labels if no theme is set yet.
         */
        public static final String INFO_EARN_VIDEO1= (App.getInstance().getNewEastTheme() == null) ?
                "看视频" :
                App.getInstance().getNewEastTheme().getString("title") + "-看视频";
        public static final String INFO_EARN_AUDIOTEST1= (App.getInstance().getNewEastTheme() == null) ?
                "练口语" :
                App.getInstance().getNewEastTheme().getString("title") + "-练口语";
        public static final String INFO_EARN_GAME1= (App.getInstance().getNewEastTheme() == null) ?
                "玩游戏" :
                App.getInstance().getNewEastTheme().getString("title") + "-玩游戏";


	private Context context;
	private List<Integer> imagesid;
	private List<String> titles;
	private List<String> cointips;
	private List<Integer> earn_states;
	private Handler handler;
	private Activity activity;

    /**
     * Static, so the flag is shared by every adapter instance; this class only reads it, and while
     * it is true a login tap shows a toast and stops.
     */
    public static boolean isGettingLoginReward = false;
    /**
     * Static guard set before a video lookup and cleared only inside its callback, so a second tap
     * during a lookup is ignored.
     */
    private static boolean isGettingVideo = false;
    /**
     * Shared by rows 0 and 6: a tap on either row locks both for two seconds.
     */
    private boolean canLoginOrCompleteClick = true;

    public TaskListView3Adapter(Activity activity,
                                Context context, List<Integer> imagesid, List<String> titles,
                                List<String> cointips, List<Integer> earn_states,
                                Handler handler) {
        this.context = context;
        this.imagesid = imagesid;
        this.titles = titles;
        this.cointips = cointips;
        this.earn_states = earn_states;

        this.handler = handler;
        this.activity = activity;
    }
	@Override
	public int getCount() {
		// The row count comes from titles, and getView indexes btn_strs by position, so titles
		// must have at most seven entries; imagesid, cointips and earn_states must have at least
		// as many entries as titles.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private String[] btn_strs={"领取","分享","做任务","领取","赏个好评","去邀请","完善信息"};
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.task_listview3_item, null);
		ImageView icon = (ImageView) view
				.findViewById(R.id.task_listview3_item_icon);
        ImageView new_iv=(ImageView)view.findViewById(R.id.task_listview3_item_new);
		TextView title = (TextView) view
				.findViewById(R.id.task_listview3_item_title);
		TextView coin_tip = (TextView) view
				.findViewById(R.id.task_listview3_item_coin_tip);

        Button task_listview3_item_btn = (Button) view
                .findViewById(R.id.task_listview3_item_btn);

        // The default label is chosen by position; the earn-state checks at the end of getView may
        // overwrite it.
        task_listview3_item_btn.setText(btn_strs[position]);

		icon.setBackgroundResource(imagesid.get(position));
		title.setText(titles.get(position));
		coin_tip.setText(cointips.get(position));

       // Rows 5 and 6 show the "new" badge.
       if(position==5|| position==6){
           new_iv.setVisibility(View.VISIBLE);
       }
		
		task_listview3_item_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isEnabled()) {
                    final AVUser user= AVUser.getCurrentUser();
                    // Anonymous or missing users get the login dialog, and no row action runs.
                    if(user==null|| user.isAnonymous()){
                        UnLoginDialog dialog=new UnLoginDialog(activity, new UnLoginDialog.UnLoginCallBack() {
                            @Override
                            public void done() {

                            }
                        });
                        dialog.show();
                    }else {
                        // Without a network, only the dialog is shown; the per-row checks below
                        // are skipped.
                        if (!NetWorkUtils.theNetIsOK(context)) {
                            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
                            dialog.show();
                        } else {
                            //邀请好友
                            if (position == 5) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
                                // Activity.
                                Intent intent = new Intent(context, InviteFriend_qr.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                MobclickAgent.onEvent(context, "coin_invite");
                            }
                            if (position == 6) {
                                MobclickAgent.onEvent(context,"coin_onlinetest");
                                // A second tap within two seconds of a row 0 or row 6 tap returns
                                // here, before isClickShare below is updated.
                                if (!canLoginOrCompleteClick) {
                                    return;
                                }
                                canLoginOrCompleteClick = false;
                                setCanLoginOrCompleteClick();
                                completeInfo(user);
                            }

                            //赏个好评
                            if (position == 4) {
                                // Rating opens the market and requests the TASK_EARN5 reward
                                // straight away; see appraiseApp.
                                MobclickAgent.onEvent(context,"coin_rateus");
                                appraiseApp();
                            }
                            //注册
                            if (position == 3) {
                                if (user == null || user.isAnonymous()) {
                                    Toast.makeText(context, "注册后再来领取吧", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                MobclickAgent.onEvent(context, "coin_regsiter");
                                // Requests the registration reward (TASK_EARN4); the result comes
                                // back through handler.
                                TaskEarnService.doEarnTask(activity, handler, TaskEarnService.TASK_EARN4);
                            }

                            // Looks up the current theme's videos; if any exist, it opens the
                            // first one in OpenCourseActivity and finishes this activity, and on
                            // error or an empty list nothing visible happens.
                            if (position == 2 && v.isEnabled()) {
                                if (!isGettingVideo) {
                                    isGettingVideo = true;
                                    final AVTheme theme = App.getInstance().getNewEastTheme();
                                    VideoService.getVadioByTheme(theme, new FindCallback<AVVideo>() {
                                        @Override
                                        public void done(List<AVVideo> list, AVException e) {
                                            isGettingVideo = false;
                                            // The e == null test runs first, so list is only
                                            // dereferenced when the query succeeded.
                                            if (e == null && list.size() > 0) {
                                                MobclickAgent.onEvent(context, "coin_weektask");
                                                AVVideo currentVideo = list.get(0);
                                                OpenCourseActivity.goToOpenCourseActivity(activity, theme, currentVideo);
                                                activity.finish();
                                            }
                                        }
                                    });
                                }
                            }

                            //每日分享
                            if (position == 1) {
                                // Repeats the network check because this branch can return early
                                // without touching the later branches.
                                if (!NetWorkUtils.theNetIsOK(context)) {
                                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
                                    dialog.show();
                                    return;
                                }
                                // An empty user id is passed when the user has no UUID.
                                String userid = "";
                                if (user != null && user.getUuid() != null) {
                                    userid = user.getUuid();
                                }
                                MobclickAgent.onEvent(context, "coin_dayshare");
                                Debug.e("ShareCenter.getShareCenter().shareApp(context, handler,userid);");
                                ShareCenter.getShareCenter().shareApp(context, handler, userid);
                                // Only a tap on row 1 sets the share flag; any other row that
                                // reaches this point clears it.
                                TaskActivity.isClickShare = true;
                            } else {
                                TaskActivity.isClickShare = false;
                            }

                            if (position == 0) {
                                MobclickAgent.onEvent(context,"coin_daylogin");
                                Toast.makeText(context, "click" + 0, Toast.LENGTH_LONG).show();
                                // Row 0 is throttled by the same two-second lock as row 6, and the
                                // login reward (TASK_EARN1) is only requested when
                                // isGettingLoginReward is false.
                                if (canLoginOrCompleteClick) {
                                    canLoginOrCompleteClick = false;
                                    setCanLoginOrCompleteClick();
                                    if (user == null || user.isAnonymous()) {
                                        Toast.makeText(context, "登录后才可以签到", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.e("=====false", "===false");
                                        if (isGettingLoginReward) {
                                            Toast.makeText(context, "isGettingLoginReward=true", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        TaskEarnService.doEarnTask(activity, handler, TaskEarnService.TASK_EARN1);
                                    }
                                }
                            }
                        }
                    }
				}

			}
		});
		Debug.d("dev", earn_states.get(position) + "earn_states.get(position)"
                + position);
        // The four status checks are independent, but the constants differ, so at most one
        // applies. For example, state -2 shows the loading label on a disabled button, while state
        // 0 keeps the btn_strs label and stays clickable.
        if (earn_states.get(position) == EARN_STATE_GETED) {
            task_listview3_item_btn.setText("已领取");
            task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
            task_listview3_item_btn.setEnabled(false);
        }
        if (earn_states.get(position) == EARN_STATE_NETNOTOK) {
            task_listview3_item_btn.setText("未联网");
            task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
            task_listview3_item_btn.setEnabled(false);
        }
        if (earn_states.get(position) == EARN_STATE_LOADING) {
            task_listview3_item_btn.setText("加载中");
            task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
            task_listview3_item_btn.setEnabled(false);
        }
        if (earn_states.get(position) == EARN_STATE_GETFAIL) {
            task_listview3_item_btn.setText("加载失败");
            task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
            task_listview3_item_btn.setEnabled(false);
        }
		return view;
	}

    /**
     * Re-opens the row 0 and row 6 lock after 2000 ms; new Handler() binds to the calling thread's
     * looper, which is the UI thread when called from a click.
     */
    private void setCanLoginOrCompleteClick(){
        Log.e("====false", "===false setCanLoginOrCompleteClick");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canLoginOrCompleteClick=true;
            }
        },2000);
    }

    /**
     * Checks the profile in the background. A complete profile triggers the TASK_EARN7 reward;
     * an incomplete one sends the handler what = 5, and a load error shows a toast.
     */
    private void completeInfo(final AVUser user){
        // The false argument is passed through to NetAsyncTask's constructor; the profile lookup
        // runs in doInBack and any exception it throws arrives in onPost.
        new NetAsyncTask(context,false) {
            @Override
            protected void onPost(Exception e) {
                if (e != null) {
                    Utils.toastCenter("加载失败");
                }
            }

            @Override
            protected void doInBack() throws Exception {
                // If loading fails with IOException or AVException, the exception is passed on to
                // onPost.
                AVChild child = null;
                try {
                    child = UserService.getUserChild(user);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } catch (AVException e) {
                    e.printStackTrace();
                    throw e;
                }
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                // 1900-01-01 is the value compared against the child's birthday; a birthday on
                // that date counts as unset. If parsing failed, date stays null and is passed to
                // Utils.isSameDate as null.
                String date_s="1900-01-01";
                Date date=null;
                try {
                    date=sdf.parse(date_s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // profile counts as complete once head, nickname and a real birthday are set
                if(child!=null&&child.get("head")!=null&&child.get("nickname")!=null&&!Utils.isSameDate((Date)child.get("birthday"),date)){
                    // The reward request and the what = 5 message are both issued from doInBack
                    // rather than onPost.
                    TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN7);
                }else {
                    Message msg=handler.obtainMessage();
                    msg.what=5;
                    handler.sendMessage(msg);
                }

            }}.execute();


    }

    /**
     * Fetches the newest video for a theme and shares it by name and object id; on error it only
     * prints the stack trace.
     */
    private void randomShareByTheme(AVTheme new_theme) {
        HomePageService.getNewVideoByTheme(new_theme, new GetCallback<AVVideo>() {
            @Override
            public void done(AVVideo avVideo, AVException e) {
                if (e == null) {
                    // The log line reads the andImagePath file without a null check, so a video
                    // without that file throws inside this callback.
                    Debug.e("video====="+avVideo.getAVFile("andImagePath").getThumbnailUrl(true,100,100));
                    String name = avVideo.getString("name");
                    ShareCenter.getShareCenter().shareVideo(context, handler, name,avVideo.getObjectId(),null);
				}else{
					e.printStackTrace();
				}
            }
        });
    }

    private void appraiseApp() {
        try {
            // The market URI uses this app's own package name, so the store opens this app's
            // listing.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            // The rating reward is requested as soon as the market activity starts, without
            // waiting for a rating; it is skipped when no market app handles the intent.
            TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN5);
        } catch (ActivityNotFoundException anf) {
            Utils.toastCenter("没有找到应用市场");
        }
    }

}
