/*
 * Drives a video player screen: it fetches one video record from the cloud backend, plays it
 * through a MediaPlayer onto a SurfaceView, and shows a like count, a watch count, an ad banner
 * and a paged comment list under it. Service calls answer asynchronously as VideoPageEvent posts
 * on the EventBus, and onEventMainThread routes them by type: a single video record starts
 * playback and requests the hot comments, which in turn request the comment count. Delayed work
 * such as the fullscreen toggle and the auto-hide of the controls is posted as message codes to
 * mHandler. Once the player is prepared and the surface exists, whichever happens second posts
 * msg_player_prepared_init_videobar, which attaches the display and seeks to the saved position;
 * the seek's completion starts playback through startPlayer. Many fields are static, so player
 * state, the finished flag and screen metrics are shared by every instance of the class.
 */
package com.ixleria.english.donutabc.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.dialog.G4G3NotificationDialog;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.video.PostsBaseAdapter;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;
import com.ixleria.english.donutabc.ui.video.PostsListAdapter;
import com.ixleria.english.donutabc.ui.view.ScrollDisabledListView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 播放器页面
 */

@SuppressLint({ "ValidFragment", "NewApi" })
public class CurrentVideoFragment extends BaseFragment  {

	// Static, so it outlives a single instance; onCreateView clears it and the seek bar listener
	// sets it once playback passes 98%, so the finish mark fires at most once per view creation.
	public static boolean hasSetFinished = false;// 视频是否已经设置过已完成：播放超过98%时进行判断

	private EventBus eventBus = EventBus.getDefault();

	public final static int APP_TYPE_GAME_VERSION = 0;
	public final static int APP_TYPE_SOFT_VERSION = 1;

	public static int mAppType = APP_TYPE_SOFT_VERSION;
	

	public static final int CAMERA_WIDTH = 800;
	public static final int CAMERA_HEIGHT = 480;
	// Touch-down coordinates recorded by SlideEvent; each later move and up event is measured
	// against them.
	public static float mViewSlideX;
	public static float mViewSlideY;

	// -------------------------------------------------------------------------------------------------------
	public static boolean mbSpecialDev;
	// Screen density, replaced by a fit ratio against a 480x320 base when setScreenPara treats the
	// device as special; mfDMDefault keeps the raw density.
	public static float mfDM;
	public static float mfDMDefault;
	// Screen size normalized by loadParameters so the width is always the longer side; fullScreen
	// sizes the video from these values.
	public static int mTrueWidth;
	public static int mTrueHeight;
	// Centering offsets in pixels, computed by setScreenPara when a 480x320 base area is fitted
	// into the screen.
	public static int mRangeLeft;
	public static int mRangeTop;
	// Duration in milliseconds, read when the video bar is initialized and shown as the right half
	// of the time label.
	public static int mVideoTime;

	// Player lifecycle codes stored in the static m_playerState; the code here moves it through
	// NULL, NOTPREPARED while a source is loading, PREPARED from onPrepared and READYTOPLAY once
	// the surface is attached.
	public static final int PLAYER_STATE_NULL = 0;
	public static final int PLAYER_STATE_NOTPREPARED = 1;
	public static final int PLAYER_STATE_PREPARED = 2;
	public static final int PLAYER_STATE_READYTOPLAY = 3;
	public static final int PLAYER_STATE_STARTED = 4;
	public static final int PLAYER_STATE_PAUSED = 5;
	public static final int PLAYER_STATE_COMPELETE = 6;
	
	
	public View mRootView;
	public ImageView mViewImageView;

	private static AVResultReport resultReport = null;
	// 系统适配
	public static float SCALE_REAL_X = 1.0f;
	// 系统适配
	public static float SCALE_REAL_Y = 1.0f;

	// Static, so a second instance of the fragment reads and overwrites the same state.
	public static int m_playerState = PLAYER_STATE_NULL;

	public static final int MAX_CHAPTER_NUM = 100;

	public static int mCurrChapter = 0;
	// Per-chapter start positions indexed by mCurrChapter; initVideoView and the surface branch of
	// onResume reallocate it as MAX_CHAPTER_NUM zeros.
	public static int[] mLastPlay = null;
	public static int mCapacity = 0;
	
	// Position in milliseconds to seek to once the surface and player are ready: 0 for a freshly
	// loaded video, the position saved in onPause otherwise.
	public static int mProcess = 0;
	// When set, the next seek completion clears it and calls startPlayer, turning a seek into
	// seek-and-play.
	public static boolean mbStart = false;

	// Indexed by a video's order minus one, so orders must fall between 1 and MAX_CHAPTER_NUM;
	// filled by onVideoEvent.
	public static final String[] mSource = new String[MAX_CHAPTER_NUM];
	public static final String[] mId = new String[MAX_CHAPTER_NUM];

	// Set in loadParameters to the most recent instance, overwritten by each new one.
	public static CurrentVideoFragment mSelf = null;
	public static Context mContext = null;
	private Button backBtn;
	PostsBaseAdapter baseAdapter;

	private SurfaceHolder m_video_holder;
	private List<ChapterItemData> mData = null;
	public ChapterViewListAdapter mDataAdapter = null;
	private MediaPlayer m_player = null;
	private AudioManager am = null;
	private int maxVolume = 0;
	private int mVideoSize = 0;
	// Set while the user drags the seek bar so the 100 ms progress timer stops moving the thumb;
	// cleared by msg_updatebarandtime_gone after the seek completes with the player running.
	private boolean isChanging = false;
	private boolean isTrackingCauseSeekTo = false;
	// Handshake between the two seek bar tracking callbacks: a stop that arrives while start is
	// still marked in progress is deferred and then carried out by the start handler.
	private boolean isStartTrackingTouch = false;
	private boolean isStopTrackingTouch = false;
	// Set whenever the player was paused by a control or by the lifecycle; onResume, the play
	// controls and the progress timer read it to decide whether a start is due.
	private boolean isPaused = false;
	private boolean beforePaused = false;
	/**
	 * 快进
	 */
	private boolean isSlideQuickMove = false;

	// Toggled by fullScreen and deFullScreen; the fullscreen button reads it to pick which of the
	// two to post.
	public boolean isFullScreen = false; 
	private boolean isSurfaceCreated = false;
	// Set to 2 in onPause; surfaceCreated overwrites it with -1 before testing it.
	private int mNocreateSurfaceCount = 0;	
	
	// Original layout params captured once in initVideoView; deFullScreen puts them back after
	// fullScreen replaced them with new objects.
	private RelativeLayout.LayoutParams m_video_view_params = null;
	private RelativeLayout.LayoutParams m_video_center_params = null;
	private RelativeLayout.LayoutParams m_video_center_bottom_params = null;
	private RelativeLayout.LayoutParams m_video_pos_list_params = null;
	private RelativeLayout.LayoutParams m_video_headerLayout_params = null;
	private RelativeLayout.LayoutParams m_video_potsnumber_params = null;

	private RelativeLayout m_video_header_layout;
	
	private RelativeLayout.LayoutParams postParams;
	private RelativeLayout.LayoutParams pingLunParams;
	
	private ArrayList<String> names;
	private Dialog waitingDialog;

	public SeekBarChangeEvent seekBarChangeEvent;
    private int oldListSize=0;

	// Message codes for mHandler; addEvent posts them from timer threads and player callbacks so
	// the work runs on the handler's thread.
	protected static final int msg_show_gone = 0;
	protected static final int msg_hide_gone = 1;
	protected static final int msg_change_gone = 3;
	protected static final int msg_player_prepared_init_videobar = 4;
	protected static final int msg_fullscreen_gone = 5;
	protected static final int msg_updatebarandtime_gone = 6;
	protected static final int msg_test_gone = 12;
	protected static final int msg_orientation_gone = 13;
	protected static final int msg_playnewvideo_gone = 14;
	protected static final int msg_init_gone = 16;
	protected static final int msg_deFullscreen_gone = 17;
	protected static final int msg_load_posts_gone = 18;

     private  AVVideo currentVideo;
     // Daemon timer that ticks the foreground viewing-seconds counter once per second; cancelled
     // in onDestroy.
     private  Timer timer ;
    int timerTick ;
	private RelativeLayout.LayoutParams m_video_postview_bottom_params=null;
	private RelativeLayout.LayoutParams m_video_view_advert_layout_params=null;
	// Fields marked with ViewInject are filled by ViewUtils.inject in onCreateView, so they are
	// null before that call.
	@ViewInject(R.id.advert_image)
	 private ImageView advert_image;
	@ViewInject(R.id.postsview_bottomlayout)
	private RelativeLayout pingLunLayout;
	@ViewInject(R.id.no_post_number)
	private  TextView no_post_textview;
	@ViewInject(R.id.videobar)
	private SeekBar m_video_bar;
	// Whether the current user already likes the video; set from the count query in
	// onVideoOneEvent and flipped after each successful like request.
	private boolean islikeThisVideo;
	@ViewInject(R.id.zan_number)
	private TextView zanNum_tv;
	@ViewInject(R.id.watch_number)
	private TextView watchNum_tv;
	@ViewInject(R.id.m_scrollView)
	private PullToRefreshScrollView m_scrollView;
	@ViewInject(R.id.post_listview)
	ScrollDisabledListView p_listview;
	@ViewInject(R.id.post_layout)
	RelativeLayout post_layout;
	@ViewInject(R.id.current_video_play_layout)
	private RelativeLayout play_video_bg  ;
	@ViewInject(R.id.video_txt_time)
	private  TextView m_video_time;
	@ViewInject(R.id.btn_play)
	private Button m_btn_play;
	@ViewInject(R.id.postsview_posts_number)
	private TextView videoPostsNumber;
	@ViewInject(R.id.current_video_mid_layout)
	private View currentVideoCenterLayout;
	@ViewInject(R.id.videoview)
	private SurfaceView m_video_view;
	@ViewInject(R.id.video_layout)
	private FrameLayout m_video_center_layout;
	@ViewInject(R.id.video_center_bottom_layout)
	private RelativeLayout m_video_center_bottom_layout;
	@ViewInject(R.id.video_view_layout)
	private RelativeLayout play_video_layout;
	@ViewInject(R.id.btn_fullscreen)
	private Button m_btn_fullscreen;
	@ViewInject(R.id.video_view_advert_layout)
	private RelativeLayout m_video_view_advert_layout;
	@ViewInject(R.id.current_video_like_btn)
	private Button likevideoBtn;
	// Single-run timer thread used by playVideoById so reset, setDataSource and the blocking
	// prepare call run off the calling thread.
	Timer m_PlayerTimer;
	TimerTask m_PlayerTimerTask;
	// Repeating 100 ms timer that moves the seek bar to the player's position; recreated by
	// initPlayer.
	private Timer m_Timer;
	private TimerTask m_TimerTask;
	// Backing list shared with PostsBaseAdapter; paged loads append to it, the hot-comments load
	// replaces it, and its size is the skip count for the next page.
	List<AVVideoPost> postDataList;
	private Dialog mDialog;
	PostsListAdapter m_postApapter;
	// Marks a local-file session: sharing, commenting and liking are skipped and nextVideo
	// finishes the activity.
	public boolean isLocal;
	// Both come from the home page record (event type 9) and decide whether tapping the ad opens
	// the community page or the ad's own target.
	boolean bbsFlag;
	boolean bbsShutDown;
    // Bound to the looper of the thread that constructs the fragment; posted message codes run
    // there.
    public   Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handle message
			switch (msg.what) {
			case msg_hide_gone: {
				Debug.print("msg_hide_gone!");
			}
				break;
			case msg_show_gone: {
				Debug.print("msg_show_gone!");
			}
				break;
			case msg_change_gone:
                nextVideo();
				break;
			// Reached once the player is prepared and the surface exists; attaches the display if
			// the surface is still valid, reads the duration and fills the time label before the
			// seek.
			case msg_player_prepared_init_videobar: {
				Debug.print("init videobar");
				if (m_video_holder.getSurface().isValid()) {
					m_player.setDisplay(m_video_holder);
				}

				mVideoTime = m_player.getDuration();
				m_video_time.setText(Pub.getTime(m_player.getCurrentPosition())
						+ "/" + Pub.getTime(m_player.getDuration()));
				setPlayerState(PLAYER_STATE_READYTOPLAY);

				m_btn_play.setEnabled(true);
				// mProcess is the position saved in onPause, or 0 for a new video. With mbStart set (by
				// onPrepared, or by onResume after the surface was lost) the resulting
				// onSeekComplete calls startPlayer, so this seek is also what starts playback.
				m_player.seekTo(mProcess);
			}
				break;
			case msg_fullscreen_gone:
				fullScreen();
				break;
			case msg_updatebarandtime_gone:
				// Ends a seek bar drag: only the message posted after a drag-initiated seek clears
				// isChanging, which lets the progress timer resume.
				if (isTrackingCauseSeekTo) {
					isChanging = false;
					isTrackingCauseSeekTo = false;
				}
				break;
			case msg_deFullscreen_gone:
				deFullScreen();
				break;
			case msg_test_gone: {
				// Each control interaction increments mbDisplayTick and schedules this message
				// five seconds later, so the bar hides only when the count reaches 0, five seconds
				// after the latest interaction. Example: taps at 0 s and 3 s make it 2; the 5 s
				// message makes it 1 and the 8 s message makes it 0 and hides the bar.
				Debug.print("mbdisplaytick is:" + mbDisplayTick);
				mbDisplayTick--;
				if (mbDisplayTick == 0) {
					hideVideoBar();
				}
			}
				break;
			case msg_playnewvideo_gone: {
				Bundle data = msg.getData();
				String videoName = data.getString("videoName");
				String videoPath = data.getString("videoPath");
				Debug.printline(videoName + ":" + videoPath);
				playVideoByLocalVideo(videoName, videoPath);
			}
				break;
			case msg_orientation_gone:
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			// Loads the next page of five comments, skipping those already held, or asks
			// VideoService to resume a video first when none is loaded yet.
			case msg_load_posts_gone:{
				if(currentVideo==null){
					VideoService.resumeOneVideo();
				}
				else{
					VideoService.getVideoPostsTable(currentVideo,5,postDataList.size());
					 ((VideoActivity)parentActivity).hideSoftInputView();
				}
				
			}
				break;
			}
		}
	};
	private Activity parentActivity;
	private int totalnumber;
	private int currentOrder;
	/**
	 * 观看视频的时间
	 */
	private TimerTask task = new TimerTask() {
		// Counts only seconds while isForeground is set, which onResume and onHiddenChanged
		// control; onDestroy passes the total to updateVideoTime.
		public void run() {
			if (isForeground) {  
				currentVideoTime++;
				
			}
		}
	};
	private int currentVideoTime=0;
	/**
	 * fragment是否可见
	 */
	private boolean isForeground =false;
	private  String currentVidowId="";
	public CurrentVideoFragment() {
	}
	
	public CurrentVideoFragment(String videoId,int finishNum,Activity parent){
		this.parent = parent;
		currentVidowId = videoId;
	}
	public CurrentVideoFragment(String id , Activity parent){
		this.parent = parent;
		currentVidowId = id; 
	} 
	Activity parent;
	String imgUrl; //图片显示路径
	String videoTitle;//视频标题
	public CurrentVideoFragment(String id , int finishNum, Activity parent, String imgUrl, String videoTitle) {
		this.parent = parent;
		currentVidowId = id; 
		this.imgUrl = imgUrl;
		this.videoTitle = videoTitle;
	}
	// Theme the video belongs to; its update time drives the extra watch count in playVideoById,
	// and the back button passes it on when it opens the course page.
	AVTheme avTheme;
	public CurrentVideoFragment(String id ,Activity parent, AVTheme theme){
		this.parent = parent;
		currentVidowId = id; 
		avTheme = theme;
	}
	 AVAds avAds = null;
	 boolean isFromOnpause = false;
	/**
	 * 评论列表滚动停止后重新显示评论输入栏，向下滚动时隐藏
	 */
	private View.OnTouchListener mScrollViewListener = new View.OnTouchListener() {
		// Hides the comment input bar once the scroll view moves past 150 px, and shows it again
		// when a released scroll has stopped moving.
		private int lastY = 0;
		private int touchEventId = -9983761;
		private int touchMoveEventId = -9983760;
		private int scrollY = 0;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View scroller = (View) msg.obj;
				// A release starts a poll every 5 ms; the bar reappears only when two checks read
				// the same scroll offset, otherwise the offset is recorded and the poll repeats.
				if (msg.what == touchEventId) {
					if (lastY == scroller.getScrollY()) {
						pingLunLayout.setVisibility(View.VISIBLE);
						handleStop(scroller);
					} else {
						// 仍在滚动，稍后再检查
						handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
						lastY = scroller.getScrollY();
					}
				} else if (msg.what == touchMoveEventId && scroller.getScrollY() > 150) {
					pingLunLayout.setVisibility(View.INVISIBLE);
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
				break;
			case MotionEvent.ACTION_MOVE:
				handler.sendMessageDelayed(handler.obtainMessage(touchMoveEventId, v), 5);
				break;
			default:
				break;
			}
			// Returning false leaves the event to the scroll view, so scrolling itself still
			// works.
			return false;
		}

		private void handleStop(Object view) {
			PullToRefreshScrollView scroller = (PullToRefreshScrollView) view;
			scrollY = scroller.getScrollY();
		}
	};
	// Inflates the layout and binds the annotated fields through ViewUtils.inject; every later
	// step that touches those views depends on this running first. It also resets the static
	// finished flag so a new view can mark the video finished again.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_current_video1, container,
				false);
		ViewUtils.inject(this,rootView);
		mRootView = rootView;
		mViewImageView = (ImageView) rootView.findViewById(R.id.videoimageview);
		mViewImageView.setVisibility(View.INVISIBLE);
		backBtn =(Button) rootView.findViewById(R.id.current_btn_back1);
		m_video_header_layout=(RelativeLayout) rootView.findViewById(R.id.current_video_top_layout);
		HeaderClickEvent event = new HeaderClickEvent();
		backBtn.setOnClickListener(event);
		hasSetFinished = false;
		return rootView;
	}
    
	// Set-up order matters: the seek bar listener must exist before initVideoView registers it,
	// initPostView creates postDataList before any comment event can append to it, and
	// initPlayer(true) makes the first prepared video seek and start. The home page request
	// answers later as event type 9.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity=getActivity();
		  seekBarChangeEvent = new SeekBarChangeEvent();
		timerTick = 0;
		names = new ArrayList<String>();
		m_PlayerTimer = new Timer();
		timer = new Timer(true); // true就是守护线程 ， false就是普通线程
		timer.schedule(task,1000,1000);
		setPlayerState(PLAYER_STATE_NULL);
		HomePageService.getHomePage();
		
		initVideoView();
		initPostView();
		//初始化播放器
		initPlayer(true);
		setVideoClassStr();
	}

	// Sums each row's measured height under an unspecified measure spec and sets the list height
	// to that sum plus 500 px, so every row is laid out at full size. Example: three rows of 120
	// px give 860 px. Does nothing when the list has no adapter.
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = p_listview.getLayoutParams();
			params.height = totalHeight + 500;
			p_listview.setLayoutParams(params);
		}
	}

	// Requests the video-area ads and keeps only those with publishType 0; the first one becomes
	// avAds and its picture is loaded into the banner, which gets its click handler only when the
	// image loads.
	private void setVideoClassStr() {
		FindCallback<AVAds> callback = new FindCallback<AVAds>() {
			
			@Override
			public void done(List<AVAds> list, AVException e) {
				// An error or an empty result leaves the banner as it is and avAds unset.
				if (e == null) {
					if (list.size() > 0) {
						List<AVAds> newList = new ArrayList<AVAds>();
						for(int i=0;i<list.size();i++){
							if(list.get(i).getInt("publishType")==0)
							{
								newList.add(list.get(i));
							}
						}
						if (newList.isEmpty()) {
							return;
						}
						final AVAds avAds = newList.get(0);
						 CurrentVideoFragment.this.avAds = avAds;
						AVFile avFile = avAds.getAVFile("showPic");
						if (avFile != null) {
							String url = avFile.getUrl();
							BitmapUtils bitmapUtils = new BitmapUtils(parentActivity);
							bitmapUtils.configMemoryCacheEnabled(true);
							bitmapUtils.configDefaultAutoRotation(true);
							bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_adverment_load);
							bitmapUtils.configDefaultLoadingImage(R.drawable.video_adverment_load);
							bitmapUtils.display(advert_image, url, new BitmapLoadCallBack<ImageView>() {

								
								@Override
								public void onLoadCompleted(ImageView container, String uri,
										Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
									advert_image.setImageBitmap(bitmap);
									advert_image.setOnClickListener(new HeaderClickEvent());
								}

								@Override
								public void onLoadFailed(ImageView container, String uri,
										Drawable drawable) {
									advert_image.setBackgroundResource(R.drawable.video_adverment_load);
								}
							});
						}
					}
				}
			}
		};
		AdsService.findVideoAds(callback);
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps the fragment receiving
		// VideoPageEvent posts for its whole lifetime, even while paused.
		eventBus.register(this);
	}
	//设置视频已完成
	private void setVideoFinished() {
		// Marks the current theme's video step as finished through ThemeService and sets the
		// static flag so the seek bar listener does not repeat it.
		Debug.d("setVideoFinished");
		hasSetFinished = true;
		ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);
	}
	

	@Override
	public void onDestroy() {
		updateVideoTime(currentVideoTime);
		
		// The player is stopped on the calling thread and released on a new thread; the three
		// field timers and their tasks are cancelled so their repeating work ends with the
		// fragment.
		if (m_player != null) {
			m_player.stop();
			new Thread() {
				public void run() {
					m_player.release();
				}
			}.start();
		}

		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		if (m_PlayerTimerTask != null) {
			m_PlayerTimerTask.cancel();
			m_PlayerTimerTask = null;
		}
		if (m_PlayerTimer != null) {
			m_PlayerTimer.cancel();
			m_PlayerTimer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
		eventBus.unregister(this);
		 
	}

	// Setting mNocreateSurfaceCount and saving the position in mProcess lets onResume continue
	// from the same place even when the surface is recreated. isPaused ends up set even when the
	// player was not playing, which onResume's check relies on.
	@Override
	public void onPause() {
		beforePaused = true;
		 mNocreateSurfaceCount = 2;
			Debug.d("onPauseonPauseonPauseonPause");
		 Debug.d("aaa"+(getPlayerState() != PLAYER_STATE_NOTPREPARED)+m_player.isPlaying());
		if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED) {
			if (m_player.isPlaying()) {
				Debug.d("pausepausepausepauselllllllll");
				isFromOnpause=true;
				 m_player.pause();
				 m_btn_play.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play));
				 mViewImageView.setVisibility(View.VISIBLE);
				isPaused = true;
				beforePaused = false;
			}
		}
	
		if (m_player != null) {
			// Saved in milliseconds; the init-videobar message seeks here when the surface comes
			// back.
			mProcess = m_player.getCurrentPosition();
		}
		isPaused = true;
		super.onPause();
		MobclickAgent.onPageEnd("视频页面"); //（仅有Activity的应用中SDK自动调用，不需要单独写）保证 onPageEnd 在 onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
	
		// If the surface survived, playback restarts directly. Otherwise mbStart is set and the
		// holder callback registered again, so surfaceCreated posts the init-videobar message,
		// which seeks to mProcess and starts in onSeekComplete.
		if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED && isPaused) {
				Debug.d("m_player != null");
				 m_video_view.setBackgroundResource(0);
				 
				//select surface.
				 	if (m_video_holder.getSurface().isValid()) {
				 		Debug.d("isValid");
				 		m_player.start();
				 		isPaused = false;
				 	}
				 	else{
				 		Debug.d("m_video_holder");
				 		mbStart = true;
				 		 m_video_holder = m_video_view.getHolder();

					    m_video_holder.addCallback(myCallBack);
					    m_video_holder.setSizeFromLayout();
					    m_video_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					    mCapacity = MAX_CHAPTER_NUM;
					    mLastPlay = new int[mCapacity];
						for (int i = 0; i < mLastPlay.length; i++) {
							mLastPlay[i] = 0;
						}
				 	}
			    m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_stop));
				 mViewImageView.setVisibility(View.INVISIBLE);
				 isPaused = false;
		}
		else{
			Debug.d("  Debug.d(\"m_player ==== null\");"+(getPlayerState() != PLAYER_STATE_NOTPREPARED)+isPaused);
		}
	
		isForeground = true;
		
		super.onResume();
		 MobclickAgent.onPageStart("视频页面"); //手动统计页面
		 MobclickAgent.onResume(getActivity());
		 ShareCenter.getShareCenter().setIsSharing(false);
	}

	// 通过本地视频文件
	public void initVideoDdataByRaw() {
		// Posts msg_init_gone after 100 ms; nextVideo uses this when the network check fails.
		Debug.printline("");
		mHandler.sendEmptyMessageDelayed(msg_init_gone, 100);
	}

	// Marks the session as local and posts the name and path to mHandler after 100 ms, where
	// msg_playnewvideo_gone unpacks them from the bundle.
	public void initVideoDataByLocalVideo(String videoName, String videoPath) {
		isLocal = true;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("videoName", videoName);
		data.putString("videoPath", videoPath);
		msg.setData(data);
		msg.what = msg_playnewvideo_gone;
		mHandler.sendMessageDelayed(msg, 100);
	}

	// The id is stored first because the dialog callback reads currentVidowId later. On a
	// non-Wi-Fi network the fetch waits for the user's confirmation and cancelling finishes the
	// activity; the result arrives as event type 3.
	public void initVideoDataById(String videoid) {
		 currentVidowId = videoid;
		if (NetWorkUtils.getNetWorkType(App.ctx)!=NetWorkUtils.NETWORKTYPE_WIFI) {
			final G4G3NotificationDialog dialog = new G4G3NotificationDialog(parent);
			dialog.setOkonClick(new G4G3NotificationDialog.G4G3DialogOnClickListener() {
				public void onClick(G4G3NotificationDialog dialog) {
					VideoService.getOneVideoById(currentVidowId);
				}
			});
			dialog.setCancleOnClick(new G4G3NotificationDialog.G4G3DialogOnClickListener() {
				public void onClick(G4G3NotificationDialog dialog) {
                    getActivity().finish();
				}
			});
			dialog.show();
			
		}
		else{
			VideoService.getOneVideoById(currentVidowId);
		}
	}

	// Posting instead of calling directly lets timer threads and player callbacks hand work to
	// mHandler's thread.
	public void addEvent(int eventID) {
		Message msg = new Message();
		msg.what = eventID;
		mHandler.sendMessage(msg);
	}

	public void addEvent(int eventID, Bundle data) {
		Message msg = new Message();
		msg.what = eventID;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void initParamState() {
		mbDisplayVideoBar = false;
	}

	// Captures every layout parameter object that fullScreen later replaces, so deFullScreen can
	// restore them; it must run before any fullScreen call. It also hides the control bar, wires
	// the seek bar and slide listeners, and registers the surface callback that drives
	// surfaceCreated.
	private void initVideoView() {
		
		initParamState();
		loadParameters();
		//初始化广告页面
		m_video_view_advert_layout_params = (RelativeLayout.LayoutParams) m_video_view_advert_layout.getLayoutParams();
		m_video_view_params = (RelativeLayout.LayoutParams) m_video_view.getLayoutParams();
		m_video_center_params = (RelativeLayout.LayoutParams) m_video_center_layout
				.getLayoutParams();
		m_video_center_bottom_params = (RelativeLayout.LayoutParams) m_video_center_bottom_layout.getLayoutParams();
	
		m_video_center_bottom_layout.setVisibility(View.INVISIBLE);
		m_video_postview_bottom_params = (RelativeLayout.LayoutParams) currentVideoCenterLayout.getLayoutParams();
		//初始化评论页面
		postParams = (RelativeLayout.LayoutParams) post_layout.getLayoutParams();
		pingLunParams = (RelativeLayout.LayoutParams) pingLunLayout.getLayoutParams();
		m_video_headerLayout_params = (RelativeLayout.LayoutParams) m_video_header_layout.getLayoutParams();
		m_video_potsnumber_params = (RelativeLayout.LayoutParams) videoPostsNumber.getLayoutParams();
		m_video_bar.setOnSeekBarChangeListener(seekBarChangeEvent);
		m_video_view.setOnTouchListener(new SlideEvent());
		m_video_view.setEnabled(true); 
		m_video_holder = m_video_view.getHolder();

	    m_video_holder.addCallback(myCallBack);
	    m_video_holder.setSizeFromLayout();
	    m_video_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    mCapacity = MAX_CHAPTER_NUM;
	    mLastPlay = new int[mCapacity];

		for (int i = 0; i < mLastPlay.length; i++) {
			mLastPlay[i] = 0;
		}
	}

	// Publishes the static instance and context, routes the volume keys to the music stream, and
	// stores the screen size with the longer side as width, so 1080x1920 becomes 1920x1080.
	public void loadParameters() {
		mSelf = this;
		mContext = App.ctx;
		parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Debug.print("max volum:" + maxVolume);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取应用程序的高和宽
		parentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		setScreenPara(dm.widthPixels, dm.heightPixels);
		mTrueWidth=dm.widthPixels;
		mTrueHeight=dm.heightPixels;

		if (mTrueHeight > mTrueWidth) {
			int tmp = mTrueWidth;
			mTrueWidth = mTrueHeight;
			mTrueHeight = tmp;
		}

	}

	// Normalizes to landscape, then fits a 480x320 base into the screen. A device at density 1
	// whose screen is not exactly 480x320 is treated as special, and its mfDM becomes the smaller
	// fit ratio. Example: 800x480 gives ratios 1.667 and 1.5, so mfDM is 1.5, mRangeLeft is
	// (800-720)/2 = 40 and mRangeTop is 0.
	public void setScreenPara(float w1, float h1) {
		float w0 = 480, h0 = 320;
		float SCALEX, SCALEY, SCALE;
		float fTmpW, fTmpH; 

		float mScreenW ;
		float mScreenH ;
		if(h1>w1){
			mScreenW=(int)h1;
			mScreenH=(int)w1;
		}
		else
		{
			mScreenW = (int) w1;
			mScreenH = (int) h1;
		}
		w1 = mScreenW;
		h1 = mScreenH;
		mbSpecialDev = false;

		DisplayMetrics dm = new DisplayMetrics();
		parentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mfDM = dm.density;

		mfDMDefault = mfDM;
		if (mfDM == 1)
		{
			if (w1 != 480 || h1 != 320) {
				mbSpecialDev = true; // 看作是特殊设备
			}
		} else if (mfDM == 1.5f)
		{
		} else if (mfDM == 2)
		{
		}

		if (mbSpecialDev) {
			fTmpW = w1 / w0;
			fTmpH = h1 / h0;
			if (fTmpW < fTmpH) {
				mfDM = fTmpW;
				mRangeLeft = (int) (mfDM * (w0) - w1) / 2;
				mRangeTop = (int) (h1 - mfDM * (h0)) / 2;
			}
			else
			{
				mfDM = fTmpH;
				mRangeTop = (int) (mfDM * (h0) - h1) / 2;
				mRangeLeft = (int) (w1 - mfDM * (w0)) / 2;
			}

			// The UI scale is the smaller of width/1024 and height/768; 800x480 gives min(0.78125,
			// 0.625) = 0.625.
			SCALEX = w1 / 1024;
			SCALEY = h1 / 768;

			if (SCALEX > SCALEY) {
				SCALE = SCALEY;
			} else {
				SCALE = SCALEX;
			}

			SCALE_REAL_X = SCALE;
			SCALE_REAL_Y = SCALE;

		} else {
			// Other devices keep their density and only get centering offsets; a 1920x1080 screen
			// at density 2 has ratios 4 and 3.375, so mRangeLeft is (1920-960)/2 = 480 and
			// mRangeTop is 0.
			fTmpW = w1 / w0;
			fTmpH = h1 / h0;
			if (fTmpW < fTmpH) {
				mRangeLeft = 0;
				mRangeTop = (int) (h1 - mfDM * (h0)) / 2;
			}
			else if(fTmpW > fTmpH){
				mRangeTop = 0;
				mRangeLeft = (int) (w1 - mfDM * (w0)) / 2;
			}
			else
			{
				mRangeLeft = 0;
				mRangeTop = 0;
			}

			SCALEX = w1 / 1024;
			SCALEY = h1 / 768;

			if (SCALEX > SCALEY) {
				SCALE = SCALEY;
			} else {
				SCALE = SCALEX;
			}
			// The scale is then boosted by screen width: 1.7 up to 480 px, 1.4 below 1000 px and
			// 1.1 otherwise, so 1920x1080 gives min(1.875, 1.40625) * 1.1 = 1.546875.
			if (w1 <= 480) {
				SCALE = SCALE * (float) (1.7);
			} else if (w1 > 480 && w1 < 1000) {
				SCALE = SCALE * (float) (1.4);
			} else{
				SCALE = SCALE * (float) (1.1);
			}

			SCALE_REAL_X = SCALE;
			SCALE_REAL_Y = SCALE;
		}
	}

		// Bound by xUtils to the views listed by raw resource numbers; each branch below matches
		// its view either by reference or by id.
		@OnClick({2131756148, 2131756156, 2131756158, 2131756167, 2131756168})
		public void onClick(View v) {
			if (v == m_btn_play) {
				// Keeps the control bar visible for five more seconds; see msg_test_gone.
				mbDisplayTick++;
				 Timer timer_one = new Timer();
				 timer_one.schedule(new TimerTask() {
				 	   public void run() {
				 		   addEvent(msg_test_gone);
				 		   this.cancel();
				 	   }
				 	  }, 5000);
				
				
				// A disabled seek bar means startPlayer has not run yet, so this starts playback;
				// otherwise the button toggles between pause and resume.
				if (m_video_bar.isEnabled() == false) {
					m_btn_play.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.video_stop));
					mViewImageView.setVisibility(View.INVISIBLE);
					startPlayer(mLastPlay[mCurrChapter]);
				} else {
					if (m_player.isPlaying()) {
						m_btn_play.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.video_play));
						 mViewImageView.setVisibility(View.VISIBLE);

						m_player.pause();
						isPaused = true;
					} else {
						if (isPaused) {
  						 m_btn_play.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.video_stop));
							 m_video_view.setBackgroundResource(0);
							 mViewImageView.setVisibility(View.INVISIBLE);
							isPaused = false;
							m_player.start();
						}
					}
				}
			
			
			} 
			
			else if (v == m_btn_fullscreen) {
				mbDisplayTick++;
				 Timer timer_one = new Timer();
				 timer_one.schedule(new TimerTask() {
				 	   public void run() {
				 		   addEvent(msg_test_gone);
				 		   this.cancel();
				 	   }
				 	  }, 5000);
				// The toggle goes through a 100 ms timer and a handler message, so the layout
				// change runs on mHandler's thread.
				if(isFullScreen){
					Timer start_time = new Timer();
					start_time.schedule(new TimerTask() {
						public void run() {
							addEvent(msg_deFullscreen_gone);
							this.cancel();
						}
					}, 100);
				}else{
					Timer start_time = new Timer();
					start_time.schedule(new TimerTask() {
						public void run() {
							addEvent(msg_fullscreen_gone);
							this.cancel();
						}
					}, 100);
				}
				
			}
			//分享视频按钮
			else if(v.getId()==R.id.current_video_share){
				
				//分享视频
				if (!isLocal && AppUtils.checkNetWork()) {
					 // Sharing needs a backend video and a network; playback is paused first, and
					 // the analytics record the video name before the share request.
					 m_btn_play.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.video_play));
					 mViewImageView.setVisibility(View.VISIBLE);
					m_player.pause();
					isPaused = true;
					Debug.e("CurrentVideoFragment:shareVideo");
					String id = currentVideo.getObjectId();
					String name = currentVideo.getString("name");
					
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("openClassName", name);
					MobclickAgent.onEvent(mContext, "video_share_name",map );
					MobclickAgent.onEvent(mContext, "share_videosum" );
					
					ShareCenter.getShareCenter().shareVideo(getActivity().getApplicationContext(), null, name, id,"");
					
				}
				
				
			}
			// 评论 回复框
			else if(v.getId()==R.id.posts_view_intput_btn||v.getId()==R.id.posts_view_intput_btn2){
				
				// Commenting needs a loaded video and a signed-in user: without a video one is
				// resumed, and without a user a login prompt is shown.
				if (!isLocal && AppUtils.checkNetWork()) {
					
					
					if(currentVideo==null){
						VideoService.resumeOneVideo();
					}
					else{
						AVUser user = AVUser.getCurrentUser();
						if(user==null){
							 showloginDialog("还没有登录，登录后可以评论 ^-^!");
						}
						else{
							 
							 Debug.print("posts_view_input_btn!");
				                PostsInputDialog dialog  = new PostsInputDialog(parentActivity, new PostsInputDialog.PostsDialogListener() {
									
									@Override
									public void refreshActivity(Object object) {
										// The dialog's text becomes a post linked to the video and
										// the current user. On success the list is cleared and the
										// hot comments reloaded, which refill it through event
										// type 5; the waiting dialog is dismissed whether or not
										// the save failed.
										String msg = (String)object;
										AVVideoPost posts = new AVVideoPost();
										posts.put("context", msg);
										posts.put("videoId", currentVideo);
										posts.put("userId", AVUser.getCurrentUser());
										VideoService.postVideoPosts(currentVideo,posts, new SaveCallback() {
									         @Override
									             public void done(AVException e) {
									                 if (e != null) {
									                         e.printStackTrace();
									                     } else {
									                         Debug.print("发帖成功");
									          
									                         HashMap<String, String> map = new HashMap<String, String>();
									                         map.put("openClassName", currentVideo.getString("name"));
									     					 MobclickAgent.onEvent(mContext, "video_comment_name",map );
									                         
									                         if(no_post_textview!=null)
									                         {
									                        		 no_post_textview.setVisibility(View.INVISIBLE);
									                         }
									                         postDataList.clear();
									                         VideoService.getVideoPostsTOPHOT(currentVideo);
									                         
									                     }
									                    mDialog.dismiss();
									                  }
									             });
										
										 mDialog = showWaitingDialog();
						                   mDialog.show();
									}
								});
				                
							 
				            dialog.show();
				            
				          
						}
					}
					
					
				}
			
			}
			//点赞
			else if(v ==likevideoBtn){
				if (!isLocal && AppUtils.checkNetWork()) {
					AVUser user = AVUser.getCurrentUser();
					if(user==null){
						 showloginDialog("还没有登录，登录后可以为喜欢的视频点赞 ^-^!");
					}
					else{
						
					         likeit();
					}
				
				}		
	    	}
			
			
			
		} 
		
		public  Dialog showWaitingDialog(){
			return new ViewDetailLoadingDialog(parentActivity,"请稍候...");
		}
		
		// Two-button prompt whose confirm button asks the host to open the login screen; the cast
		// requires the host to be a VideoActivity.
		public void showloginDialog(String context){
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("登录提示")
					 .setMessage(context).setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int whichButton) {
					                 dialog.dismiss();
					                 VideoActivity avt = 	(VideoActivity) getActivity();
					                 avt.goLoginActivity();
					         }
					 }).setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int whichButton) {
					                 dialog.dismiss();
					         }
					 })
					.create();
			dialog.show();
		}
		
		
		
		
		
		// Restores the layout params saved in initVideoView and shows the back button and the
		// background again; it leaves the control bar's visibility and the orientation unchanged.
		public void deFullScreen(){
			play_video_layout.setBackgroundResource(0);
			 m_video_center_bottom_layout.setLayoutParams(m_video_center_bottom_params);
			  m_video_view_advert_layout.setLayoutParams(m_video_view_advert_layout_params);
		        m_video_center_layout.setLayoutParams(m_video_center_params);
				m_video_view.setLayoutParams(m_video_view_params);
				currentVideoCenterLayout.setLayoutParams(m_video_postview_bottom_params);
				m_video_header_layout.setLayoutParams(m_video_headerLayout_params);
				videoPostsNumber.setLayoutParams(m_video_potsnumber_params);
				 play_video_bg.setVisibility(View.VISIBLE);
			       post_layout.setLayoutParams(postParams);
			       pingLunLayout.setLayoutParams(pingLunParams);
			       backBtn.setVisibility(View.VISIBLE);
			       isFullScreen = false;  
		}
		/**
		 * 点赞
		 */
	    private void likeit(){
	    	// Sends the current like state so UserService can toggle it; only after a successful
	    	// save does the flag flip, the icon swap and the displayed count refresh. Counts above
	    	// 10000 are shown in units of 10000 with a "w" suffix, so 12345 becomes 1.2345w.
	    	if (!isLocal ) {
	    		UserService.setLikeOrDislikeThisVideo(currentVideo,islikeThisVideo,new SaveCallback() {
					@Override
					public void done(AVException e) {
						 if(e==null){
						 		if(islikeThisVideo){
						 			Debug.print("dislike it!");
			  						islikeThisVideo = false;
			  						likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan1), null, null, null);
			  					}else{
			  						Debug.print("like it!"); 
			  						islikeThisVideo = true;
			  						likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan2), null, null, null);
			  						
			  					}
			  					//本地更新点赞数
			  					if(currentVideo!=null){
			  						int likeNum = 	VideoService.updateLikeNum(currentVideo, islikeThisVideo);
			  						// A negative result from updateLikeNum leaves the label
			  						// untouched.
			  						if(likeNum>=0){//更新成功
			  							String btnText;
			  							if(likeNum>10000){
			  								btnText = ((float)likeNum)/10000.0+"w";
			  							}
			  							else{
			  								
			  								btnText =  likeNum+"";
			  							}
			  							zanNum_tv.setText(btnText);
			  						}
			  					}
			  					
			  					String id = currentVideo.getObjectId();
					     		VideoService.updateVideo(id);
						 }else{
							 LogUtil.log.e(CurrentVideoFragment.class.getName(),e.toString());
						 }
					}

				});
	        
					
				}
	    }
	   
	    // Updates the counters, records one more view on the backend, resets the saved position to
	    // 0 and loads the source on m_PlayerTimer. The shown watch count is the stored count plus
	    // this view plus a theme-age bonus: 120 views and a theme updated half a day ago show
	    // 120+1+15000 = 15121.
	    public void playVideoById(final AVVideo video){
	    	
		       currentOrder = video.getInt("order");
		       int likeNum = video.getInt("likeNumber");
		       // A like count of 0 leaves the label's previous text in place.
		       if(likeNum>0){
		    	   if(likeNum>10000){
		    		   zanNum_tv.setText(((float)likeNum)/10000.0+"w");
				   }
		    	   else{
		    		   zanNum_tv.setText(likeNum+"");
		    	   }
		       }
		       
		      
		      
		      int wathNum  = video.getInt("viewNumberNew");
		      int finishNum = 0;
		      if(avTheme!=null){
		    	  Date themeDate =  avTheme.getDate("updatedAt");
		    	  Date serviceDate =  App.getInstance().getServerTime();
		    	  // Age of the theme in days as a fraction, from its backend update time to the
		    	  // server clock.
		    	  double dayNum = (serviceDate.getTime()-themeDate.getTime())/(1000*60*60*24d);
		    	  finishNum  = getFinishNum(dayNum);
		      }
		      if(finishNum<0){
		    	  finishNum  = 0;
		      }
              watchNum_tv.setText((wathNum+1+finishNum)+"");
             
	    	   
		       video.put("viewNumberNew",wathNum + 1);
		       video.saveInBackground();
		       mProcess = 0;
		       m_PlayerTimerTask = new TimerTask() {
				    public void run() {
				        if (m_player != null) {
				        	   // NOTPREPARED during the load makes the progress timer, onPause and
				        	   // onResume leave the player alone until onPrepared. Exceptions from
				        	   // the source or from prepare are only printed, and the state stays
				        	   // NOTPREPARED.
				        	   setPlayerState(PLAYER_STATE_NOTPREPARED);
					            m_player.reset();
					          String url =   	video.getAVFile("videoPath").getUrl();
					    	    try {
									m_player.setDataSource(ctx, Uri.parse(url));
									m_player.prepare();
									// Read here for nextVideo's wrap-around.
									totalnumber = VideoService.videoCount();
								} catch (Exception e) {
									e.printStackTrace();
								}
				        }
				        this.cancel();
				    }
				};
				m_PlayerTimer.schedule(m_PlayerTimerTask, 0);
	    	

	    }
	    // Piecewise curve over the theme age in days, multiplied by 10000 and truncated. Examples:
	    // 0.5 days gives 1.5, so 15000; 1.5 gives 4.0, so 40000; 2.5 gives 42, so 420000; 5 days
	    // gives 10.2, so 102000. A negative age gives a negative number, so -1 gives -60000, which
	    // playVideoById clamps to 0.
	    private int getFinishNum(double dayVal){
	    	  double yval = 0;
	    	  if(dayVal<1){
	    		  yval = -2*dayVal*dayVal+4*dayVal;
	    	  }
	    	  else if(dayVal<2){
	    		  yval = -2*dayVal*dayVal+9*dayVal-5;
	    	  }
	    	  else if(dayVal<3){
	    		  yval = -2*dayVal*dayVal+15*dayVal+17;
	    	  }
	    	  else{
	    		  yval = 0.1*dayVal+9.7;
	    	  }
			
			return  (int)(yval*10000);
	    }
	    
		public void playVideoByLocalVideo(final String videoName,
				final String videoPath) {
		}
		// A local page closes. With no network the raw path is used. A visitor with no user
		// replays the current video, and a signed-in user moves to the next order, going back to 1
		// after the last one (totalnumber, the number of videos).
		public void nextVideo() {
			if(isLocal){
				 getActivity().finish();
			}
			
			else if(NetWorkUtils.theNetIsOK(ctx)){
				 if(currentVideo==null){
					 VideoService.resumeOneVideo();
				 }
				 else{
					 AVUser user = AVUser.getCurrentUser();
					 if(user==null){
						 playVideoById(currentVideo);
					 }
					 else{
						   currentOrder = currentOrder+1;
						   if(currentOrder>totalnumber){
							     currentOrder = 1;
						   }
							
							VideoService.getOneVideoByOrder(currentOrder);
					 }
			
				 }
			}
			else{
				initVideoDdataByRaw();
			}
			
		
		}    
		// Creates the player and registers its callbacks; bStart becomes mbStart when preparation
		// completes, so the first seek after that also starts playback. The 100 ms timer created
		// here copies the position to the seek bar whenever none of its guards apply.
		public void initPlayer(final boolean bStart) {
			m_player = new MediaPlayer();
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Debug.d("onCompletion");
				}
			});

			m_player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {

					// Sets the surface buffer to the video's own size and attaches the display
					// when the surface is valid.
					m_video_holder.setFixedSize(width, height);
					
					if (m_video_holder.getSurface().isValid()) {
						mp.setDisplay(m_video_holder);
					}
					if (m_video_bar.isEnabled()) {
						if (mp.isPlaying() || isPaused) {
							if (m_video_holder.getSurface().isValid()) {
								mp.setDisplay(m_video_holder);
							}
						}
					}
				}
			});
			m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Debug.print("surfacecreate:"+isSurfaceCreated);
					mbStart = bStart;
					// The seek bar works in milliseconds, so its max is the duration.
					m_video_bar.setMax(m_player.getDuration()); 
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								Debug.print("buffer percent:"+percent);
								// Secondary progress is the buffered share of the duration: 40% of
								// a 300000 ms video gives 120000.
								m_video_bar.setSecondaryProgress((int)(percent*0.01f*mp.getDuration()));
							}
						});		
							
					int width = mp.getVideoWidth();
					int height = mp.getVideoHeight();
					// Starts at once when the stream reports a picture size; a size of 0 leaves
					// starting to the seek path.
					if (height != 0 && width != 0) {
						 m_video_view.setBackgroundResource(0);
							mp.start();
					}
					if(isSurfaceCreated){
						
						Debug.print("player prepared init videobar");
						addEvent(msg_player_prepared_init_videobar);
					}
					setPlayerState(PLAYER_STATE_PREPARED);
				}

			});

			m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});

			m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
				
					// Consuming mbStart here completes every seek-and-play request: the
					// init-videobar seek, onResume's restart and a seek bar release.
					if (mbStart) {
						mbStart = false;
						startPlayer(mProcess);
					}
					
					if(m_player!=null&&m_player.isPlaying()){
						// Only a running player clears the drag flags, so the progress timer stays
						// off until playback actually resumes.
						addEvent(msg_updatebarandtime_gone);						
					}
				}

			});

			if (m_Timer != null) {
				m_Timer.cancel();
				m_Timer = new Timer();
			} else {
				m_Timer = new Timer();
			}

			m_TimerTask = new TimerTask() {
				public void run() {
					// Skips updates while dragging, paused, loading, or before the first start.
					if (isChanging == true) {
						return;
					}
					if (isPaused) {
						return;
					}
					if (getPlayerState() == PLAYER_STATE_NOTPREPARED) {
						return;
					}
					if (m_video_bar.isEnabled() == false) {
						return;
					}
					if (m_player.isPlaying() || isPaused) {
						if (m_video_bar != null && m_player != null) {	
							m_video_bar.setProgress(m_player.getCurrentPosition());
						}
					}
				}
			};

			m_Timer.schedule(m_TimerTask, 0, 100);

		}
	// Rewinds to 1 ms and pauses, leaving the play icon on the first frame; the seek bar listener
	// calls this at 99.9% progress.
	public void resetCurrentVideo(){
		m_video_bar.setProgress(1);
	   m_player.seekTo(1);
	   m_btn_play.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.video_play));
		mViewImageView.setVisibility(View.VISIBLE);
	 m_player.pause();
	isPaused = true;
	
	}
	private SurfaceHolder.Callback myCallBack	=	new SurfaceHolder.Callback(){

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			 // Shows a placeholder background until startPlayer clears it.
			 m_video_view.setBackgroundResource(R.drawable.shipinhuitu);
			 mNocreateSurfaceCount--;
	         // Forced to -1, so the block below runs on every surface creation.
	         mNocreateSurfaceCount = -1;
			if (mNocreateSurfaceCount < 0) {
				Debug.print("surfaceCreated" + getPlayerState());
				isSurfaceCreated = true;
				// With a source already prepared, the init-videobar message attaches the display
				// now; otherwise onPrepared posts it later because isSurfaceCreated is set.
				if(getPlayerState() == PLAYER_STATE_NOTPREPARED||getPlayerState()==PLAYER_STATE_NULL){
					
				}
				else{
					//如果已经准备好播放
					Debug.print("surfaceCreated init videobar");
					addEvent(msg_player_prepared_init_videobar);
				}
			}	
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	};
	// Handles the back button and the ad banner. Back plays a 400 ms bounce, then opens the course
	// page with the theme and video before finishing. Ad taps open the community page when the
	// home page flag says so, and otherwise the ad's detail page or web link.
	class HeaderClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v==backBtn){
				ViewAnimator.animate(backBtn).scale(0.5f, 1f).duration(400).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
					
					@Override
					public void onStop() {
						OpenCourseActivity.goToOpenCourseActivity(getActivity(), avTheme, currentVideo);
						getActivity().finish();
					}
				}).start();
			}
			else if(v==advert_image){
				MobclickAgent.onEvent(mContext, "videoadspad" );
				if(bbsFlag){
					if(bbsShutDown){
						Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
					}
					else{
						// Looks up the community link of type 3 and opens it only when the lookup
						// succeeds with a record.
						ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
							@Override
							public void done(AVActivityLinking activityLinking, AVException e) {
								if (e == null&&activityLinking!=null) {
										String url = activityLinking.getString("webUrl");
										Intent intent = new Intent(getActivity(), BBSActivity.class);
										intent.putExtra("url", url);
										intent.putExtra("isFromHome", true);
										getActivity().startActivity(intent);
									}
								}
							},3);
					}
				}
				else{//视频广告逻辑
					
					// newType 2 means a web link with placeholders; every other type opens the
					// detail page.
					int type = avAds.getInt("newType");
					if(type!=2){//其他
						ViewDetailsActivity.goViewDetailsActivity(getActivity(),avAds,"视频区广告");
					}
					else{//跳转到网页
						String hrefUrl = avAds.getString("hrefUrl_paid");
						
						// Placeholders are filled in order: "#1" gets the user's object id and
						// needs a signed-in, non-anonymous user, "#2" gets android and "#3" the ad
						// area label. Example: ...?userid=#1&plated=#2 becomes
						// ...?userid=abc&plated=android for a user whose id is abc. Each replace
						// changes every occurrence of its placeholder.
						if(hrefUrl.contains("userid=#1")){//需要用户ID
							AVUser user = AVUser.getCurrentUser();
							if(user==null||user.isAnonymous()){
								Utils.toast("当前网页需要登录 请登录后继续");
								showloginDialog("还没有登录，登录后可以报名 ^-^!");
								return ;
							}
							else{
								String userid = user.getObjectId();
								hrefUrl = hrefUrl.replace("#1", userid);
							}
						}
						if(hrefUrl.contains("plated=#2")){
							hrefUrl = hrefUrl.replace("#2", "android");
						}
						if(hrefUrl.contains("from=#3")){
							hrefUrl = hrefUrl.replace("#3", "视频区广告");
						}
						Intent i = new Intent(getActivity(), DonutActivity.class);
						i.putExtra("url", hrefUrl);
						getActivity().startActivity(i);
					}
				}
			}
			
		}
	}
		// Enables the seek bar and the fullscreen button, whose enabled state the rest of the code
		// reads as a sign that playback has begun, shows the stop icon, and starts the player from
		// its current position.
		public void startPlayer(int process) {
			m_video_bar.setEnabled(true);
			m_btn_fullscreen.setEnabled(true);
		    // getResources needs an attached fragment, and this method can be reached from a
		    // player callback.
		    if(isAdded()){
		    	m_btn_play.setBackgroundDrawable(getResources().getDrawable(
		    			R.drawable.video_stop));
		    }
		    m_video_view.setBackgroundResource(0);
			mViewImageView.setVisibility(View.INVISIBLE);
			isPaused = false;
			m_player.start();

		}

		// Static accessors, so every instance reads and writes one shared state.
		public static int getPlayerState() {
			return m_playerState;
		}

		public static void setPlayerState(int state) {
			m_playerState = state;
		}

		public void updateVideoTime(int time){
			
		}

		boolean mbDisplayVideoBar = false;
		int mbDisplayTick = 0;

		public void showVideoBar() {
			m_video_center_bottom_layout.setVisibility(View.VISIBLE);
			mbDisplayVideoBar = true;
		}

		public void hideVideoBar() {
				m_video_center_bottom_layout.setVisibility(View.INVISIBLE);
			
			mbDisplayVideoBar = false;
		}

		// A tap on the video while the bar is visible: before the first start it replays the
		// current video, and afterwards it toggles between pause and resume.
		public void onClickScreenLogic() {
			if(m_video_bar.isEnabled()==false)
			{
				 m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_stop));
		              mViewImageView.setVisibility(View.INVISIBLE);
		              if(currentVideo!=null){
		            	    playVideoById(currentVideo);
		              }
			}
			else
			{
				if (m_player.isPlaying()) {
					 m_btn_play.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.video_play));
					 mViewImageView.setVisibility(View.VISIBLE);
					m_player.pause();
					isPaused = true;
				} else {
					if (isPaused) {
						 m_video_view.setBackgroundResource(0);
						 m_btn_play.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.video_stop));
					
						 mViewImageView.setVisibility(View.INVISIBLE);
						isPaused = false;
						m_player.start();
					}
				}
			}
		}


	

		// Treats the video view as a touch pad. A tap that moves less than 5 px shows the control
		// bar, or acts as play/pause when the bar is already shown. A horizontal swipe of more
		// than 30 px with under 30 px of vertical drift jumps by a twentieth of the duration.
		class SlideEvent implements View.OnTouchListener {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

			
				// Down and up are always handled; a move is handled only while the player is
				// playing or paused. Returning true consumes every event on the view.
				if (m_player != null && (m_player.isPlaying() || isPaused)
						|| event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						
						isSlideQuickMove = true;
						mViewSlideX = event.getX();
						mViewSlideY = event.getY();
						Debug.print("action down:getx-"+mViewSlideX+"gety-"+mViewSlideY);
					
						break;

					case MotionEvent.ACTION_UP:
						if(isFullScreen){
							
							float fEndX = event.getX() - mViewSlideX;
							float fEndY = event.getY() - mViewSlideY;
							if (fEndX > -5 && fEndX < 5 && fEndY > -5
									&& fEndY < 5) {
								if (mbDisplayVideoBar) {
									onClickScreenLogic();
								} else {
									showVideoBar();
								}
								mbDisplayTick++;
								 Timer timer_one = new Timer();
								 timer_one.schedule(new TimerTask() {
								 	   public void run() {
								 		   addEvent(msg_test_gone);
								 		   this.cancel();
								 	   }
								 	  }, 5000);
							
							}
						}
						else{
							float fEndX = event.getX() - mViewSlideX;
							float fEndY = event.getY() - mViewSlideY;
							Debug.print("action up:getx-"+event.getX()+"gety-"+event.getY());
							if (fEndX > -5 && fEndX < 5 && fEndY > -5
									&& fEndY < 5) {
								if (mbDisplayVideoBar) {
									onClickScreenLogic();
								} else {
									showVideoBar();
								}
								
								
							
								mbDisplayTick++;
								 Timer timer_one = new Timer();
								 timer_one.schedule(new TimerTask() {
								 	   public void run() {
								 		   addEvent(msg_test_gone);
								 		   this.cancel();
								 	   }
								 	  }, 5000);
							
								
							
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(isSlideQuickMove){
							float fEndX = event.getX() - mViewSlideX;
							float fEndY = event.getY() - mViewSlideY;
							// One jump per gesture: isSlideQuickMove is cleared after the first
							// horizontal move past 30 px, whether or not the vertical check
							// allowed a seek. Example: at 30000 ms of 600000 ms a right swipe
							// seeks to 60000; at 590000 ms it clamps to 600000, and a left swipe
							// at 20000 ms clamps to 0.
							if (fEndX > 30) {
								
							
								if(fEndY < 30 && fEndY > -30){
									if(m_video_bar.getProgress() + m_video_bar.getMax() / 20<m_video_bar.getMax()){
										m_player.seekTo(m_video_bar.getProgress() + m_video_bar.getMax() / 20);
									}
									else{
										m_player.seekTo(m_video_bar.getMax());
									}
								}
									
								isSlideQuickMove = false;
							}
							else if(fEndX < -30){
								
								if(fEndY < 30 && fEndY > -30){
									if(m_video_bar.getProgress() - m_video_bar.getMax() / 20>0){
										m_player.seekTo(m_video_bar.getProgress() - m_video_bar.getMax() / 20);
									}
									else{
										m_player.seekTo(0);
									}
								}
								isSlideQuickMove = false;
							}
						}
						break;
					}
				}

				return true;
			}
		}
		
       
		   // Keeps the time label in step with the bar, marks the video finished past 98% and
		   // rewinds at 99.9%. The drag callbacks pause the player and, on release, seek to the
		   // chosen point with mbStart set, so onSeekComplete resumes playback.
		   class SeekBarChangeEvent implements
			SeekBar.OnSeekBarChangeListener {
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				
					if (seekBar == m_video_bar) {
					
						m_video_time.setText(Pub.getTime(progress) + "/"
								+ Pub.getTime(mVideoTime));
						float present = 0;
						if(m_player!=null){
							 // Completion is measured from the player, not from the bar: for a
							 // 300000 ms video the finish mark fires after 294000 ms and the
							 // rewind from 299700 ms.
							 present = (float)m_player.getCurrentPosition()/ m_player.getDuration();
						}
						// The id "-1" skips both the finish mark and the rewind.
						if(!currentVidowId.equals("-1"))
						{
							Debug.d(present+"present");
							if (present > 0.98 && !hasSetFinished ) { 
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("openClassName", currentVideo.getString("name"));
								MobclickAgent.onEvent(mContext, "OpenClass_video",map );
								MobclickAgent.onEvent(mContext, "videoall_getcoin"); 
								Debug.d("present > 0.98");
					            setVideoFinished();
					            
							}
							if(present>=0.999){
								resetCurrentVideo();
							}
						}
					}
	
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
					 mbDisplayTick++;
					 Timer timer_one = new Timer();
					 timer_one.schedule(new TimerTask() {
					 	   public void run() {
					 		   addEvent(msg_test_gone);
					 		   this.cancel();
					 	   }
					 	  }, 5000);
				
					if (seekBar == m_video_bar) {
						Debug.print("is start tracking touch!");
						// isChanging and isTrackingCauseSeekTo keep the progress timer off until
						// the seek started on release completes with the player running.
						isStartTrackingTouch = true;
						isChanging = true;
						isTrackingCauseSeekTo = true;						
						
						if (m_player.isPlaying()) {
							m_player.pause();
							isPaused = true;
							Debug.print("player paused!");
						}
					
						isStartTrackingTouch = false;
						if (isStopTrackingTouch) {
							isStopTrackingTouch = false;
					
							m_video_time.setText(Pub.getTime(seekBar.getProgress())
									+ "/" + Pub.getTime(mVideoTime));
							// Release restarts playback whenever isPaused is set, including when
							// the user had paused before dragging.
							if (isPaused) {
								isPaused = false;
								mbStart = true;
								m_player.seekTo(seekBar.getProgress());
								Debug.print("player seek!");
							}
						}
					}
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					 mbDisplayTick++;
					 Timer timer_one = new Timer();
					 timer_one.schedule(new TimerTask() {
					 	   public void run() {
					 		   addEvent(msg_test_gone);
					 		   this.cancel();
					 	   }
					 	  }, 5000);
					if (seekBar == m_video_bar) {
						Debug.print("is stop tracking touch!");
						// Records the stop so that a start handler still marked in progress can
						// carry it out; otherwise the seek happens here.
						isStopTrackingTouch = true;
						if (isStartTrackingTouch) {
							return;
						}
						isStopTrackingTouch = false;
						m_video_time.setText(Pub.getTime(seekBar.getProgress())
								+ "/" + Pub.getTime(mVideoTime));
						if (isPaused) {
							isPaused = false;
							mbStart = true;
							m_player.seekTo(seekBar.getProgress());
							Debug.print("player seek!");
						}
					}
				}
			}
		  	// Every download callback runs refreshListItem, which returns when no user tag is
		  	// attached.
		  	private class DownloadRequestCallBack extends RequestCallBack<File> {

	            private void refreshListItem() {
		            if (getUserTag() == null) {
		                return;
		            }
		        }

		        @Override
		        public void onStart() {
		            refreshListItem();
		        }

		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		            refreshListItem();
		        }

		        @Override
		        public void onSuccess(ResponseInfo<File> responseInfo) {
		            refreshListItem();
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
		            refreshListItem();
		        }

		        @Override
		        public void onCancelled() {
		            refreshListItem();
		        }
		    }
		
		// Pulling from the end hides the input bar and loads the next five comments, skipping the
		// ones already held; onPostsEvent shows the bar again. The list starts empty, with the
		// adapter bound to postDataList.
		private void initPostView(){
			m_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			m_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					if(NetWorkUtils.theNetIsOK(App.ctx)){
						if(currentVideo==null){
							VideoService.resumeOneVideo();
						}
						else{
							
							//隐藏输入栏
							pingLunLayout.setVisibility(View.INVISIBLE);
							 
							VideoService.getVideoPostsTable(currentVideo,5,postDataList.size());
							 ((VideoActivity)parentActivity).hideSoftInputView();
						}
					}else{
						Utils.toast("拉取评论失败！确保网络连接正常再试一次");
					}
				
				}
			});
			
			postDataList = new LinkedList<AVVideoPost>();
			baseAdapter = new PostsBaseAdapter(getActivity(),postDataList);
			p_listview.setAdapter(baseAdapter);
			setListViewHeightBasedOnChildren(p_listview);
		}


		/**
		 * 事件
		 * @param event
		 */
	    public void onEventMainThread(VideoPageEvent event){
	    	// EventBus calls this on the main thread, and it does nothing once the host activity
	    	// is finishing. Types handled: 1 video list, 3 single video, 4 comment page, 5 hot
	    	// comments, 8 comment count, 9 home page flags.
	    	if(!getActivity().isFinishing()){
	    		int type = event.getType();
	    		switch(type){
	    		case 1:

	    			List<AVVideo> videoList = event.getList();
				
		            onVideoEvent(videoList);
				
	    			break;
	    		case 4:
	    			List<AVVideoPost> postsList = event.getList();
	    			onPostsEvent(postsList);
	    			break;
	    		case 5:
					List<AVVideoPost> postsListhot = event
							.getList();
					onPostsTop5Event(postsListhot);
					// The count request answers as type 8.
					VideoService.getPostsNumber(currentVideo);
	    			break;
	    		case 3:
					List<AVVideo> vieolist = event.getList();
					onVideoOneEvent(vieolist);
					// The hot comments answer as type 5, which chains on to the count.
					VideoService.getVideoPostsTOPHOT(currentVideo);
					break;
	    			
	    		case 8:
					Integer number = (Integer) event.getValue();
					Debug.printline("number:"+number);
					videoPostsNumber.setText(number+"");
					break;
				case 9:
					AndroidHomePage  homePage  = (AndroidHomePage)event.getValue();
					 bbsShutDown =  homePage.getBoolean("bbsShutDown");
					 bbsFlag =  homePage.getBoolean("showBBSFlag3");
					break;
	    		}
	    	}

	    }

	    // Sleeps one second on a background thread, then on the main thread sets the avatars of
	    // the child rows from oldListSize up to the current child count.
	    private  class FinishRefresh extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected Void doInBackground(Void... params) {
	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) {
	            }

	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void aVoid) {
	        	for(int i=oldListSize;i<p_listview.getChildCount();i++){
	      		  baseAdapter.setHeadIcon(p_listview.getChildAt(i), i);
	      	   }
	        }
	    }
	    
	    
	    
	    
	    // Fills mId and mSource by order and, when mData is set, adds a chapter row showing the
	    // size in whole megabytes and whether the file exists under donut/download on external
	    // storage, named after the last URL segment. Example: 5500000 bytes shows as 5M.
	    private void onVideoEvent(List<AVVideo> videoList){
	    	mVideoSize = videoList.size();
			Debug.print("videolist size:"+videoList.size());
			for (int i = 0; i < videoList.size(); i++) {
				AVVideo video = videoList.get(i);
				AVFile videoFile = video.getAVFile("videoPath");
				mId[videoList.get(i).getInt("order") - 1 ] = video.getObjectId();
				mSource[videoList.get(i).getInt("order") - 1] = videoFile.getUrl();
				String url = videoFile.getUrl().replace("HTTP", "http");
				url = 	url.substring(url.lastIndexOf("/") + 1);
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				path = path + "/donut/download/";
				path = path + url;
				File f = new File(path);
				
	     	   Debug.print("filePath:"+path);
				if(mData != null){
					mData.add(new ChapterItemData(
							videoList.get(i).getInt("order"), "第"
									+ videoList.get(i).getInt("order") + "集",
									"文件大小:" + videoFile.getSize() / 1024 / 1024 + "M", 
									f.exists()?"已下载":"未下载"));
				}			
			}
			if (mDataAdapter != null) {
				mDataAdapter.notifyDataSetChanged();
			}
	    	
	    }
	    
	    private void onVideoOneEvent(List<AVVideo> vieolist){
	    	  // An empty result does nothing, so no playback starts.
	    	  if(vieolist.size()>0){
					
		        	currentVideo = vieolist.get(0);
		    		HashMap<String, String> map = new HashMap<String, String>();
					map.put("openClassName", currentVideo.getString("name"));
					MobclickAgent.onEvent(mContext, "video_view_name",map );
					MobclickAgent.onEvent(mContext, "videoall_click" );
					
					
					
			        // On a non-Wi-Fi network playback waits for the user to accept, and declining
			        // finishes the activity.
			        if (NetWorkUtils.getNetWorkType(App.ctx) != NetWorkUtils.NETWORKTYPE_WIFI) {
			            AlertDialog dialog = new AlertDialog.Builder(parent).setTitle("网络提示")
			                    .setMessage("当前网络无Wi-Fi,继续使用可能会被运营商收取流量费用")
			                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int whichButton) {
			                                    dialog.dismiss();
			                                    playVideoById(currentVideo);
			                            }
			                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int whichButton) {
			                                    dialog.dismiss();
			                                    getActivity().finish();
			                            }
			                    })
			                    .create();// 创建
			            dialog.show();
			        }else {
			        	playVideoById(currentVideo);
					}
			        
			        
			        // The callback ignores the exception argument and chooses the icon only from
			        // the count.
			        UserService.isLikeThisVideo(currentVideo,new CountCallback() {
						@Override
						public void done(int count, AVException e) {
								if(count>0){
									islikeThisVideo = true;
									likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan2), null, null, null);
								}
								else{
									islikeThisVideo = false;
									likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan1), null, null, null);
								}
							
						}
					});
				
		    	 }
	    }
	    
	    // Appends one page: oldListSize is taken before the append, FinishRefresh gives the new
	    // rows their avatars, and the list height is recalculated. An empty page only ends the
	    // refresh and shows the input bar.
	    private void onPostsEvent(List<AVVideoPost> postsList){
			
	    	 
			m_scrollView.onRefreshComplete();
			pingLunLayout.setVisibility(View.VISIBLE);
			
			
					if(postsList.size()>0){
							oldListSize = p_listview.getChildCount()-1;
							postDataList.addAll(postsList); 
							FinishRefresh taskFreash =	new FinishRefresh();
							taskFreash.execute();
						no_post_textview.setVisibility(View.INVISIBLE);
						setListViewHeightBasedOnChildren(p_listview);
						baseAdapter.notifyDataSetChanged();
					}
			
	   }
	    // Replaces the list with the hot comments; an empty result shows the no-comments label
	    // instead and keeps the old rows.
	    private void onPostsTop5Event(List<AVVideoPost> postsList){
			m_scrollView.onRefreshComplete();
			pingLunLayout.setVisibility(View.VISIBLE);
					if(postsList.size()>0){
						postDataList.clear();
						postDataList.addAll(postsList);
						FinishRefresh taskFreash =	new FinishRefresh();
						taskFreash.execute();
				
						baseAdapter.notifyDataSetChanged();
						pingLunLayout.setVisibility(View.VISIBLE);
						setListViewHeightBasedOnChildren(p_listview);
						no_post_textview.setVisibility(View.INVISIBLE);
					}
					else{
						no_post_textview.setVisibility(View.VISIBLE);
					}
			
	   
	    }
	    // Gives the control bar the full width at the bottom, stretches the video container to the
	    // normalized screen size, and scales the video view to full width with its aspect kept: a
	    // 640x360 view on a 1280 px wide screen becomes 1280x720, centered vertically. Other
	    // panels get 0x0 layout params until deFullScreen restores the saved ones.
	    public void fullScreen(){
	    	   	RelativeLayout.LayoutParams seekBarParam =new RelativeLayout.LayoutParams(mTrueWidth,m_video_center_bottom_layout.getHeight());
	  		    seekBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	  			m_video_center_bottom_layout.setLayoutParams(seekBarParam);
	    	  	play_video_layout.setBackgroundColor(Color.BLACK);
	    	  	double surfaceWidth =  m_video_view.getWidth();
	    	  	double surfaceHeight = m_video_view.getHeight();
	    	  	
	    	  	double scale =mTrueWidth/surfaceWidth;
	    	  			
	    	  			
	    	  	   m_video_center_layout.setLayoutParams(new RelativeLayout.LayoutParams(mTrueWidth,mTrueHeight));
	    	  	   Debug.print(mTrueWidth+":"+mTrueHeight);
	    	  	   
	    	  	   
	    	  	   
	    	  			   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    	  			      mTrueWidth,(int) (scale*surfaceHeight));
	    	  		    params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
	    	  		    m_video_view.setLayoutParams(params);
	    	  		    backBtn.setVisibility(View.INVISIBLE);
	    	  		    m_video_view_advert_layout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  		    currentVideoCenterLayout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  		    m_video_header_layout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  		    videoPostsNumber.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  	        post_layout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  	      
	    	  	        pingLunLayout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
	    	  	      
	    	  	        play_video_bg.setVisibility(View.INVISIBLE);
	    	  		    isFullScreen = true;
	    	  	        
	    	  	   
	    }

		@Override 
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
		 @Override  
		public void setUserVisibleHint(boolean isVisibleToUser) {  
		         super.setUserVisibleHint(isVisibleToUser);  
		         if(isVisibleToUser){  
		        	 Debug.e("fragment visible");
		         }else{  
		        	 Debug.e("fragment invisible");
		         }  
		}
		 
		 // Hiding stops the viewing-seconds counter and showing restarts it.
		 @Override
		public void onHiddenChanged(boolean hidden) {
			 super.onHiddenChanged(hidden);
			 if(hidden){//隐藏
				 isForeground = false;
			 }
			 else{//显示
				 isForeground = true;
			 }
		}
}
