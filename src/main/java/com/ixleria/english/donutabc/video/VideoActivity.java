/*
 * Plays a video by hosting CurrentVideoFragment inside a landscape activity. Each static launcher
 * stores the calling activity in framActivity and the source mode in witchFram, then starts this
 * activity with extras. onCreate reads those extras and posts TO_CURRENTVIEW to the handler, which
 * calls changeFragment. changeFragment creates the fragment once and shows it. In network mode it
 * also loads the video by id when a connection is available. The back key first leaves full screen
 * if the fragment is in that mode; otherwise it opens the course screen and finishes.
 */
package com.ixleria.english.donutabc.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("CommitTransaction")
public class VideoActivity extends BaseActivity{
	public static final int TO_CURRENTVIEW = 1;
	public static final int FULL_SCREEN_BACK=2;
	/**
	 * Static, so every launcher overwrites it and it stays referenced after this activity ends;
	 * filishframActivity finishes it.
	 */
	public static Activity framActivity;
	public static final String CURRENT_VIDEO_FRAGMENT = "current_video";
	public static final String PREVIOUS_VIDEO_FRAGMENT = "previous_video";
	public static final String AV_THEME = "avtheme";
	public static final String AV_VIDEO = "avvideo";
	public static final String VIDEO_LOCAL_NAME = "video_name";
	public static final String VIDEO_LOCAL_PATH = "video_path";
	public static final String VIDEO_ID = "video_id";
	public static final String FINISH_NUM = "finish_num";
	public static final String CURRENT_CHAPTER ="currentChapter";
	/**
	 * Tags that hideFragments looks up; changeFragment only ever adds a fragment under
	 * CURRENT_VIDEO_FRAGMENT.
	 */
	private static final String[] fragmentTags = {CURRENT_VIDEO_FRAGMENT,PREVIOUS_VIDEO_FRAGMENT};

	//FRAM_VIDEO_ID 从网络上拿VideoID(下载索引) FRAM_LOCAL_VIDEO从本地上拿VideoID(下载索引)
	public static  final int FRAM_VIDEO_ID=1;
	//FRAM_VIDEO_ID 从网络上拿VideoID(下载索引) FRAM_LOCAL_VIDEO从本地上拿VideoID(下载索引)
	public static  final int FRAM_LOCAL_VIDEO=2;

	public static final String  VIDEO_IMG_URL="video_img_url";
	public static final String  VIDEO_TITLE="video_title";
	//哪个fram跳转过来？
	private static int witchFram=FRAM_VIDEO_ID;

	/**
	 * Read from extras in onCreate, so these are null when a network launcher started the
	 * activity.
	 */
	String localName="";
	String localPath="";
	String videoId="";
	String currentFragment = "";
	/**
	 * When present, its object id replaces the VIDEO_ID extra as videoId.
	 */
	AVVideo avVideo=null;


	AVTheme avtheme;
	/**
	 * Created on the first changeFragment to the current view, then reused for later calls.
	 */
	public CurrentVideoFragment currentVideoFragment;
	/**
	 * Defaults to 0 when the launcher did not pass finish_num.
	 */
	int finishNum=0;
	String imgUrl="";
	String videoTitle="";

	public void filishframActivity()
	{
		if(framActivity!=null)
			framActivity.finish();
	}

	public void goLoginActivity() {
		EntryLoginActivity.goLoginActivity(this);
	}
    //本地视频播放
	public static void goCurrentVideoActivityByLocalPath(Context ctx, String localName, String localPath) {
		Debug.printline("");
		// The cast throws ClassCastException if ctx is not an Activity, before any intent is
		// built.
		framActivity= (Activity) ctx;
		// Local mode makes changeFragment show the fragment without loading video data by id.
		witchFram=FRAM_LOCAL_VIDEO;
		Intent intent = new Intent(ctx, VideoActivity.class);
		intent.putExtra(VIDEO_LOCAL_NAME, localName);
		intent.putExtra(VIDEO_LOCAL_PATH, localPath);
		ctx.startActivity(intent);
	}
	//网络视频
	public static void goCurrentVideoActivity(Context ctx, int finishNum, String videoId) {
		Debug.printline("");
		framActivity= (Activity) ctx;
		witchFram=FRAM_VIDEO_ID;
		Intent intent = new Intent(ctx, VideoActivity.class);
		intent.putExtra(VIDEO_ID, videoId);
		// The literal key matches FINISH_NUM, which onCreate also reads as a literal.
		intent.putExtra("finish_num", finishNum);
		ctx.startActivity(intent);
	}
	//avObject视频对象
	public static void goCurrentVideoActivity(Context ctx, AVVideo avVideo, AVTheme avTheme) {
		Debug.printline("");
		framActivity= (Activity) ctx;
		witchFram=FRAM_VIDEO_ID;
		Intent intent = new Intent(ctx, VideoActivity.class);
		// Passed as parcelable extras and read back in onCreate with getParcelableExtra.
		intent.putExtra(AV_VIDEO, avVideo);
		intent.putExtra(AV_THEME, avTheme);
		ctx.startActivity(intent);
	}

	public static void goCurrentVideoActivity(Context ctx,int finishNum, String videoId,String videoTitle,String imgUrl) {
		Debug.printline("");
		framActivity= (Activity) ctx;
		witchFram=FRAM_VIDEO_ID;
		Intent intent = new Intent(ctx, VideoActivity.class);
		intent.putExtra(VIDEO_ID, videoId);
		intent.putExtra("finish_num", finishNum);
		intent.putExtra(VIDEO_TITLE, videoTitle);
		intent.putExtra(VIDEO_IMG_URL, imgUrl);
		ctx.startActivity(intent);
	}

	public static void goCurrentVideoActivity(Context ctx, String videoId) {
		Debug.printline("");
		framActivity= (Activity) ctx;
		witchFram=FRAM_VIDEO_ID;
		Intent intent = new Intent(ctx, VideoActivity.class);
		intent.putExtra(VIDEO_ID, videoId);
		ctx.startActivity(intent);
	}


	/**
	 * Created during construction on the main thread, so its messages run on the main loop after
	 * the current callback, such as onCreate, returns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TO_CURRENTVIEW:
					changeFragment(CURRENT_VIDEO_FRAGMENT);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.video_activity);
		ViewUtils.inject(this);
		localName = getIntent().getStringExtra(VIDEO_LOCAL_NAME);
		localPath = getIntent().getStringExtra(VIDEO_LOCAL_PATH);
		avVideo=getIntent().getParcelableExtra(AV_VIDEO);
		avtheme=getIntent().getParcelableExtra(AV_THEME);
		// A passed AVVideo wins over VIDEO_ID; the network launchers that pass only an id leave
		// avVideo null.
		videoId=avVideo != null ? avVideo.getObjectId() : getIntent().getStringExtra(VIDEO_ID);
		finishNum=getIntent().getIntExtra("finish_num", 0);
		// Defers the fragment transaction until onCreate has returned instead of running it
		// inline.
		handler.sendEmptyMessage(TO_CURRENTVIEW);
	}

	@Override
	protected void onDestroy() {
		currentFragment=null;
		super.onDestroy();
	}



	/**
	 * Only videoId changes. The existing fragment keeps what it was built with and is reloaded
	 * through initVideoDataById with the new id.
	 */
	public void goCurrentVideoFragment(String videoId) {
		this.videoId = videoId;
		changeFragment(CURRENT_VIDEO_FRAGMENT);
	}


	public void goPreViousVideoFragment() {
		changeFragment(PREVIOUS_VIDEO_FRAGMENT);
	}

	/**
	 * Every visible tagged fragment is hidden first. A name other than CURRENT_VIDEO_FRAGMENT
	 * leaves nothing shown but is still recorded in currentFragment.
	 */
	public void changeFragment(String fragmentName) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(fm, transaction);
		if (fragmentName.compareTo(CURRENT_VIDEO_FRAGMENT) == 0) {  //currentVideo
			if (currentVideoFragment == null) {
				currentVideoFragment = new CurrentVideoFragment(videoId, this,avtheme);
				// A fragment that was just constructed is not yet added, so this add always runs
				// on creation.
				if (!currentVideoFragment.isAdded()) {
					transaction.add(R.id.video_activity_fragment_container, currentVideoFragment, CURRENT_VIDEO_FRAGMENT);
				}
			}
			transaction.show(currentVideoFragment);

			Debug.printline(witchFram+"");
			// There are no braces, so the else below belongs to the network check and the whole
			// block runs only in network mode.
			if(witchFram==FRAM_VIDEO_ID)
				if (AppUtils.checkNetWork()) {
					String vid=videoId;
					currentVideoFragment.initVideoDataById(vid);
				} else {
					// Without a connection the fragment is still shown, but no video data is
					// requested.
					final NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
					dialog.show();
				}
		}
		transaction.commit();
		// onKeyDown compares this by reference, which matches because callers pass the constants
		// themselves.
		currentFragment = fragmentName;
	}

	private void hideFragments(FragmentManager fm, FragmentTransaction transaction) {
		for (int i = 0; i < fragmentTags.length; ++i) {
			Fragment fragment = fm.findFragmentByTag(fragmentTags[i]);
			// Fragments that are already hidden are skipped, so hide is never queued twice for one
			// fragment.
			if (fragment != null && fragment.isVisible()) {
				transaction.hide(fragment);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back press is consumed here. MSG_PORTRAIT_DEFULLSCREEN is sent 100 ms later from
			// the Timer's own thread, not the main thread, and the timer then cancels itself.
			if (currentVideoFragment!=null && currentVideoFragment.isFullScreen==true){
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						currentVideoFragment.addEvent(VideoMessage.MSG_PORTRAIT_DEFULLSCREEN);
						timer.cancel();
					}
				}, 100);
				return true;
			}
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction();
			// Reference equality: this is true only when currentFragment holds the
			// CURRENT_VIDEO_FRAGMENT constant itself.
			if (currentFragment == CURRENT_VIDEO_FRAGMENT) {
				// After finish, control falls through to super.onKeyDown with the same back key.
				OpenCourseActivity.goToOpenCourseActivity(this, avtheme, avVideo);
				finish();
			} else if (currentFragment == PREVIOUS_VIDEO_FRAGMENT) {
				// Returning true keeps the activity open and shows the current video again with
				// the stored videoId.
				goCurrentVideoFragment(videoId);
				return true;
			}

		}
		// Apart from the previous-video case, super still receives the back key.
		return super.onKeyDown(keyCode, event);

	}

    /**
     * Receives NoneEvent on the main thread and ignores it.
     */
    public void onEventMainThread(NoneEvent event){
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
