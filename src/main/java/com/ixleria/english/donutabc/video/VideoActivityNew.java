/*
 * Plays one video through a bound playback service and shows its view and like counters, an
 * advertisement image and a paged list of user posts around it. onCreate reads the video and theme
 * from the intent, saves the portrait layout parameters, counts the view, loads the ad and
 * requests the top posts. onResume registers a SurfaceHolder callback whose first surfaceCreated
 * binds VideoPlayControlService, and onServiceConnected then starts playback. Server answers
 * arrive through the onEventMainThread methods, and timer threads post Message codes to mHandler
 * so bar hiding and full-screen switching run on the main thread.
 */
package com.ixleria.english.donutabc.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoPlayControlService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoControlEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.video.PostsBaseAdapter;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivityNew extends BaseActivity{

    /**
     * Portrait layout parameters, captured once in initView; deFullScreen puts these same objects
     * back after fullScreen has replaced them.
     */
    private RelativeLayout.LayoutParams videoViewParams;
    private RelativeLayout.LayoutParams videoSeekbarParams;
    private RelativeLayout.LayoutParams advertisementLayoutParams;
    private RelativeLayout.LayoutParams headLayoutParams;
    private RelativeLayout.LayoutParams postParams;
    private RelativeLayout.LayoutParams inputBottomParams;


    /**
     * Intent extra keys; goCurrentVideoActivity writes both and onCreate reads them back as
     * parcelables.
     */
    public static final String AV_VIDEO = "avvideo";
    public static final String AV_THEME = "avtheme";

    /**
     * Screen size in pixels, set by loadParameters so that mTrueWidth is always the longer side;
     * being static, they hold whatever the last loadParameters call wrote.
     */
    public static int mTrueWidth;
    public static int mTrueHeight;

    /**
     * Waiting dialog shown while a new post is saved; the save callback dismisses it whether the
     * save failed or succeeded.
     */
    private Dialog mDialog;

    @ViewInject(R.id.video_layout)
    private FrameLayout video_layout;
    @ViewInject(R.id.current_video_play_layout)
    private RelativeLayout play_video_bg;


    @ViewInject(R.id.m_scrollView)
    private PullToRefreshScrollView m_scrollView;

    /**
     * 视频,中间部分
     */
    @ViewInject(R.id.current_video_top_layout)
    private RelativeLayout m_video_header_layout;
    /**
     * Portrait parameters of video_layout, restored by deFullScreen.
     */
    private RelativeLayout.LayoutParams m_video_center_params = null;
    @ViewInject(R.id.video_center_bottom_layout)
    private RelativeLayout m_video_seekBar_layout;
    @ViewInject(R.id.current_video_mid_layout)
    private View currentVideoCenterLayout;

    @ViewInject(R.id.advert_image)
    private ImageView advertisement_image;

    @ViewInject(R.id.video_view_advert_layout)
    private RelativeLayout advertisementLayout; // 广告视图


    @ViewInject(R.id.videoview)
    private SurfaceView videoView;
    @ViewInject(R.id.videobar)
    private SeekBar seekBar;
    @ViewInject(R.id.video_view_layout)
    private RelativeLayout play_video_layout;

    /**
     * Holder of videoView, fetched again in each onResume and handed to the binder for drawing the
     * video.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null once a bind has been requested, so surfaceCreated binds only once and onDestroy
     * knows whether to unbind.
     */
    MyServiceConnection conn ;
    /**
     * Set in onServiceConnected and null before that, which is why every call through it is
     * guarded.
     */
    VideoPlayControlService.MyBinder myBinder;  //视频流控制


    @ViewInject(R.id.videoimageview)
    private ImageView pauseImage;

    @ViewInject(R.id.zan_number)
    private TextView likeNumber_tv;

    @ViewInject(R.id.watch_number)
    private TextView watchNumber_tv;

    @ViewInject(R.id.video_bg_image)
    private ImageView videoBg_iv; // 遮盖视频，在视频发开始的时候
    /**
     * Portrait parameters of currentVideoCenterLayout, restored by deFullScreen.
     */
    private RelativeLayout.LayoutParams m_video_postview_bottom_params = null;

    //底部的输入框
    @ViewInject(R.id.postsview_bottomlayout)
    private View postsInputBottom;

    @ViewInject(R.id.postsview_posts_number)
    private TextView videoPostsNumber;


    @ViewInject(R.id.video_txt_time)
    private TextView videoTimeText;




    @ViewInject(R.id.post_layout)
    RelativeLayout post_layout;

    @ViewInject(R.id.no_post_number)
    private TextView no_post_textview;

    @ViewInject(R.id.current_btn_back1)
    private Button backBtn;

    @ViewInject(R.id.current_video_like_btn)
    private Button likeBtn;

    @ViewInject(R.id.post_listview)
    private ScrollDisabledListView mPullRefreshListView;

    /**
     * The adapter keeps the list it was given, so postDataList is changed in place with clear and
     * addAll and never reassigned.
     */
    PostsBaseAdapter baseAdapter;
    List<AVVideoPost> postDataList;

    AVTheme avTheme;
    AVVideo currentVideo;


    /**
     * Whether the current user has liked this video: set from the server count in initViewValue
     * and flipped by likeit after each successful save, so it decides which way the next tap
     * toggles.
     */
    private boolean islikeThisVideo;

    /**
     * Stream address from the video's "videoPath" file, passed to play() once the service
     * connects.
     */
    String url ="";

    /**
     * isPause follows the last VideoControlEvent and picks reStart or pause on a tap; isFullScreen
     * decides what back does.
     */
    boolean isPause = false;
    boolean isFullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_current_video1);
        ViewUtils.inject(this);

        // The intent must carry a video whose "videoPath" file exists; the theme is only handed
        // back to the course page when leaving.
        currentVideo = getIntent().getParcelableExtra(AV_VIDEO);
        avTheme =  getIntent().getParcelableExtra(AV_THEME);
        url = currentVideo.getAVFile("videoPath").getUrl();

        // Returning true consumes every touch on the bar area, so it is not passed on to the views
        // behind it.
        m_video_seekBar_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;  //消除点击的时间顺序自己已经点击
            }
        });
        // Clears the service's static flag before this page sets up a new playback.
        VideoPlayControlService.hasSetFinished = false;
        // Order matters: screen size first, then initView saves the portrait parameters before any
        // full-screen change, then the view count is updated.
        loadParameters();
        initView();
        initViewValue();

        setVideoClassStr();

        initPostView();
        mPullRefreshListView.setFocusable(false);
        // The answer arrives as a type 5 VideoPageEvent, whose handler then asks for the post
        // count.
        VideoService.getVideoPostsTOPHOT(currentVideo);


    }

    /**
     * Stores the holder and registers a new callback on it; onResume calls this each time it runs.
     */
    private void addSurfaceCallback(SurfaceHolder holder) {
            this.surfaceHolder = holder;
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Debug.d("surfaceCreated");

                    // Once the service is connected, a re-created surface is handed to the running
                    // binder instead of binding again; if a bind is pending but not yet connected,
                    // nothing happens here because onServiceConnected starts playback itself.
                    if(conn!=null && myBinder!=null ){
                        myBinder.setIsSurfaceCreate(true);
                        myBinder.resetSurface(holder);
                    }else if(conn==null){
                        // First surface: bind the service with BIND_AUTO_CREATE; playback starts
                        // in onServiceConnected using surfaceHolder.
                        conn = new MyServiceConnection();
                        Intent service = new Intent(VideoActivityNew.this, VideoPlayControlService.class);
                        bindService(service,conn, Context.BIND_AUTO_CREATE);
                        // The service keeps static references to the seek bar and time text and
                        // updates them itself.
                        VideoPlayControlService.seekBar = seekBar;
                        VideoPlayControlService.videoTextTime = videoTimeText;

                    }

                }

                /* 当SurfaceView的大小发生改变时
                 */
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Guarded because the surface can be destroyed before the service has
                    // connected.
                    if(myBinder!=null){
                        myBinder.setIsSurfaceCreate(false);
                    }
                    Debug.d("surfaceDestroyed");
                }
            });
        }




    /**
     * Saves the layout parameters of every view that fullScreen replaces, so this must run before
     * the first fullScreen; the seek bar starts hidden until a tap on the video shows it.
     */
    private void initView() {
        advertisementLayoutParams = (RelativeLayout.LayoutParams)advertisementLayout.getLayoutParams();
        videoViewParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        m_video_center_params = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
        videoSeekbarParams = (RelativeLayout.LayoutParams) m_video_seekBar_layout.getLayoutParams();
        m_video_seekBar_layout.setVisibility(View.INVISIBLE);

        m_video_postview_bottom_params = (RelativeLayout.LayoutParams) currentVideoCenterLayout.getLayoutParams();

        postParams = (RelativeLayout.LayoutParams)post_layout.getLayoutParams();

        inputBottomParams = (RelativeLayout.LayoutParams)postsInputBottom.getLayoutParams();

        headLayoutParams = (RelativeLayout.LayoutParams)m_video_header_layout.getLayoutParams();
    }

    /**
     * Reads the display size and swaps the two values when needed, e.g. a 1080x1920 portrait
     * display gives mTrueWidth 1920 and mTrueHeight 1080, the landscape size fullScreen lays out
     * for.
     */
    public void loadParameters() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mTrueWidth = dm.widthPixels;
        mTrueHeight = dm.heightPixels;
        if (mTrueHeight > mTrueWidth) {// mTrueWidth 总是较大的一边
            int tmp = mTrueWidth;
            mTrueWidth = mTrueHeight;
            mTrueHeight = tmp;
        }
    }

    /**
     * Negative counters are clamped to 0, and the view count is raised by one locally and saved in
     * the background, so the shown number includes this visit; e.g. stored -3 becomes 0 and then
     * 1, which is both shown and saved.
     */
    public void initViewValue() {
        int watchNumber = currentVideo.getInt("viewNumberNew");
        int likeNumber = currentVideo.getInt("likeNumber");
        if (likeNumber < 0) {
            likeNumber = 0;
        }
        if (watchNumber < 0) {
            watchNumber = 0;
        }
        watchNumber += 1;
        watchNumber_tv.setText(getNumberStr(watchNumber));
        currentVideo.put("viewNumberNew",watchNumber);
        currentVideo.saveInBackground();

        likeNumber_tv.setText(getNumberStr(likeNumber));

        // 是否喜欢 这个视频
        UserService.isLikeThisVideo(currentVideo, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // Any count of like records above zero marks the video liked and shows dianzan2;
                // zero, or a failed count that reports zero, shows dianzan1.
                if(i>0) {
                    islikeThisVideo = true; // 已经对这个 videoid point过
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan2),null,null,null);
                }else {
                    islikeThisVideo = false;
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan1),null,null,null);
                }
            }
        });
    }

    /**
     * Numbers below 10000 print as digits, e.g. 9999 gives "9999"; 12345 gives "1万+", 60000 gives
     * "5万+" and 250000 gives "10万+".
     */
    private String getNumberStr(int number) {
        if(number >= 10000 && number < 50000) {
            return "1万+";
        }else if(number >= 50000 && number < 100000){
            return "5万+";
        }else if(number >= 100000){
            return "10万+";

        }else {
            return number+"";
        }
    }

    /**
     * Loads the video-area advertisement: keeps only ads whose publishType is 0, stores the first
     * in avAds for the ad click handler and shows its "showPic" image. On an error, an empty list
     * or no matching ad, avAds stays null and the image view keeps its layout default.
     */
    private void setVideoClassStr() {
        FindCallback<AVAds> videoCallback = new FindCallback<AVAds>() {
            @Override
            public void done(List<AVAds> list, AVException e) {
                if(e==null && list!=null && list.size()>0){
                    List<AVAds> newList = new ArrayList<>();
                    for (int i=0;i<list.size();i++){
                        if(list.get(i).getInt("publishType") == 0  ){
                            newList.add(list.get(i));
                        }
                    }
                    if (newList.isEmpty()) {
                        return;
                    }

                    AVAds avAds = newList.get(0);
                    VideoActivityNew.this.avAds = avAds;
                    AVFile avFile = avAds.getAVFile("showPic");
                    if(avFile!=null){
                        String url = avFile.getUrl();
                        // Memory caching is on, and the same placeholder drawable is shown while
                        // loading and when the load fails.
                        BitmapUtils bitmapUtils = new BitmapUtils(VideoActivityNew.this);
                        bitmapUtils.configMemoryCacheEnabled(true);
                        bitmapUtils.configDefaultAutoRotation(true);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_adverment_load);
                        bitmapUtils.configDefaultLoadingImage(R.drawable.video_adverment_load);

                        bitmapUtils.display(advertisement_image, url, new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                                advertisement_image.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                advertisement_image.setBackgroundResource(R.drawable.video_adverment_load);
                            }
                        });
                    }



                }
            }
        };
        AdsService.findVideoAds(videoCallback);
    }

    /**
     * Index of the first list row that FinishRefresh gives a head icon; 0 after the list is
     * replaced, later the old row count when a page is appended.
     */
    private int oldListSize = 0;
    // EventBus 事件回调

    public void onEventMainThread(VideoPageEvent videoPageEvent){

        // Events that arrive after finish() are dropped, so late server answers do not touch views
        // being torn down.
        if (!VideoActivityNew.this.isFinishing()){
            int type = videoPageEvent.getType();
            switch (type){

                // Type 5 carries the top posts and replaces the list, then asks for the total
                // count.
                case 5: {
                    List<AVVideoPost> postsListhot = videoPageEvent.getList();
                    onPostsTop5Event(postsListhot);
                    VideoService.getPostsNumber(currentVideo);
                    break;
                }
                // Type 4 carries one more page of posts, appended at the end.
                case 4:
                {
                    List<AVVideoPost> postsList = videoPageEvent.getList();
                    onPostsEvent(postsList);
                    break;
                }
                // Type 8 carries the post count as an Integer in its value.
                case 8:
                {
                    Integer number = (Integer) videoPageEvent.getValue();
                    Debug.printline("number:" + number);
                    videoPostsNumber.setText(number+"");
                    break;
                }

            }
        }

    }

    /**
     * Stops the refresh spinner and replaces the whole list with the top posts, resetting
     * oldListSize so head icons start at row 0; an empty answer keeps the current rows and shows
     * the no-post text.
     */
    private void onPostsTop5Event(List<AVVideoPost> postsList) {
        m_scrollView.onRefreshComplete();
        postsInputBottom.setVisibility(View.VISIBLE);
        if(postsList.size()>0) {
            postDataList.clear();
            oldListSize = 0;
            postDataList.addAll(postsList);
            // Started before notifyDataSetChanged, but its one-second background sleep means
            // onPostExecute reads the rows after the update below has run.
            new FinishRefresh().execute();
            baseAdapter.notifyDataSetChanged();
            postsInputBottom.setVisibility(View.VISIBLE);
            no_post_textview.setVisibility(View.INVISIBLE);

        }else{
            no_post_textview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one page; an empty page appends nothing but still stops the spinner and shows the
     * input bar that onRefresh hid.
     */
    private void onPostsEvent(List<AVVideoPost> postsList) {
        m_scrollView.onRefreshComplete();
        postsInputBottom.setVisibility(View.VISIBLE);
        if(postsList.size()>0){
            // Uses the row count before the append, e.g. 6 child rows give 5, so icons are set
            // again from index 5 onward.
            oldListSize = mPullRefreshListView.getChildCount()-1; //获取上一子页面数量，来确定将要加载数据的位置
            postDataList.addAll(postsList);
            new FinishRefresh().execute();
            no_post_textview.setVisibility(View.INVISIBLE);
            baseAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(VideoControlEvent event){
        int type=event.getType();
        switch (type){
            // Type 1 shows the pause image and marks playback paused.
            case 1: {
                pauseImage.setVisibility(View.VISIBLE);
                isPause = true;
                break;
            }
            // Type 2 hides the pause image and the cover image, marks playback running and hides
            // the control bar five seconds later.
            case 2: {
                // The timer runs on its own thread, so it only posts a code through addEvent and
                // leaves the view change to mHandler.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);//五秒後隐藏videoBar
                        this.cancel();
                    }
                }, 5000);
                pauseImage.setVisibility(View.GONE);
                isPause=false;
                videoBg_iv.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }




    /**
     * onCreate dereferences the video right away, so it must be a non-null parcelable AVVideo.
     */
    public static void goCurrentVideoActivity(Context ctx, AVVideo avVideo, AVTheme avTheme ) {
        Intent intent = new Intent(ctx, VideoActivityNew.class);
        intent.putExtra(AV_VIDEO,avVideo);
        intent.putExtra(AV_THEME,avTheme);
        ctx.startActivity(intent);
    }



    /**
     * 视频显示和播放信息
     */
    public void addEvent(int eventID) {
        // Posts the code to mHandler, created on the main thread with this activity, so timer
        // threads can have views changed there.
        Message msg = new Message();
        msg.what = eventID;
        mHandler.sendMessage(msg);
    }

    public void showVideoBar() {
        m_video_seekBar_layout.setVisibility(View.VISIBLE);
    }

    public void hideVideoBar() {
        m_video_seekBar_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps each message code to a view action; any other code is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoMessage.MSG_HIDE_VIDEO_BAR:
                    hideVideoBar();
                    break;
                case VideoMessage.MSG_PORTRAIT_FULLSCREEN:
                    fullScreen();
                    break;
                case VideoMessage.MSG_PORTRAIT_DEFUSCREEN:
                    deFullScreen();
                    break;
            }
        }
    };

    /**
     * Switches to landscape, stretches the video area to the whole screen and collapses every
     * other view to zero size.
     */
    public void fullScreen() {
        // 旋转方向改成横屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The seek bar spans the full long side and sticks to the bottom, keeping its current
        // height.
        RelativeLayout.LayoutParams params_seekbar = new RelativeLayout.LayoutParams(mTrueWidth, m_video_seekBar_layout.getHeight());
        params_seekbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);      //ALIGN_PARENT_BOTTOM底部对齐
        m_video_seekBar_layout.setLayoutParams(params_seekbar);
        //修改中间样式 宽度和position
        play_video_layout.setBackgroundColor(0xff000000);
        // The surface size is read before its parameters change, so this is the portrait size used
        // for scaling.
        double surface_width = videoView.getWidth();
        double surface_height = videoView.getHeight();
        double width_rate = mTrueWidth/surface_width;
        RelativeLayout.LayoutParams params_whole = new RelativeLayout.LayoutParams(mTrueWidth, mTrueHeight);
        video_layout.setLayoutParams(params_whole);

        Debug.print(mTrueWidth+":"+mTrueHeight);
        // Height scales with width to keep the aspect ratio: a 960x540 surface with mTrueWidth
        // 1920 gives width_rate 2.0 and a 1920x1080 view, centered vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mTrueWidth, (int) (width_rate*surface_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        videoView.setLayoutParams(params);

        backBtn.setVisibility(View.INVISIBLE);

        // 0x0 parameters take these views out of sight; deFullScreen undoes this by putting back
        // the objects saved in initView.
        advertisementLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        currentVideoCenterLayout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        m_video_header_layout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        post_layout.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        postsInputBottom.setLayoutParams(new RelativeLayout.LayoutParams(0,0));

        play_video_bg.setVisibility(View.INVISIBLE);
        isFullScreen = true;

    }

    public void deFullScreen() {
        // Keeps or requests landscape orientation, then restores every saved portrait parameter
        // object.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Resource 0 clears the black background that fullScreen set.
        play_video_layout.setBackgroundResource(0);
        m_video_seekBar_layout.setLayoutParams(videoSeekbarParams);
        advertisementLayout.setLayoutParams(advertisementLayoutParams);
        video_layout.setLayoutParams(m_video_center_params);
        videoView.setLayoutParams(videoViewParams);
        currentVideoCenterLayout.setLayoutParams(m_video_postview_bottom_params);
        m_video_header_layout.setLayoutParams(headLayoutParams);
        play_video_bg.setVisibility(View.VISIBLE);
        post_layout.setLayoutParams(postParams);
        postsInputBottom.setLayoutParams(inputBottomParams);




        backBtn.setVisibility(View.VISIBLE);
        isFullScreen = false;
    }


    private void initPostView() {
        // Pulling at the end of the scroll view loads the next page of posts.
        m_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        m_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Without a network only a toast is shown and no request is made.
                if (NetWorkUtils.theNetIsOK(App.ctx)) {
                    if (currentVideo == null) {
                        VideoService.resumeOneVideo();
                    } else {
                        postsInputBottom.setVisibility(View.INVISIBLE);
                        // Passes 5 and the count already held, e.g. 10 after two pages; the input
                        // bar stays hidden until the type 4 answer arrives.
                        VideoService.getVideoPostsTable(currentVideo, 5, postDataList.size());
                        hideSoftInputView();
                    }
                } else {
                    Utils.toast("拉取评论失败！确保网络连接正常再试一次");
                }
            }
        });
        // One LinkedList is shared with the adapter for the activity's whole life.
        postDataList = new LinkedList<>();
        baseAdapter = new PostsBaseAdapter(VideoActivityNew.this, postDataList);
        mPullRefreshListView.setAdapter(baseAdapter);
    }

    /**
     * Time of the last accepted ad click, compared against MIN_CLICK_DELAY_TIME.
     */
    private long lastClickTime=0l;
    /**
     * xUtils binds these view ids to onClick; current_video_like_btn is listed twice.
     */
    @OnClick(value = { R.id.share, R.id.videoview, R.id.btn_play, R.id.advert_image, R.id.current_video_share, R.id.btn_fullscreen ,
            R.id.current_video_like_btn, R.id.current_btn_back1,R.id.postsview_inputbanner,R.id.current_video_like_btn })
    public void onClick(View v) {
        switch (v.getId()) {
            // Outside full screen, back opens the course page for this theme and video and
            // finishes; in full screen it only restores the normal layout.
            case R.id.current_btn_back1:

                if(!isFullScreen) {
                    OpenCourseActivity.goToOpenCourseActivity(VideoActivityNew.this, avTheme, currentVideo);
                    finish();
                }else{
                    deFullScreen();
                }
                break;

            case R.id.postsview_inputbanner:
                //发表评论info
                if (AppUtils.checkNetWork()) {
                    // Posting requires a network and a logged-in user; without a user a login
                    // dialog is shown instead.
                    if (currentVideo == null) {
                        VideoService.resumeOneVideo();
                    } else {
                        AVUser user = AVUser.getCurrentUser();
                        if (user == null) {
                            showloginDialog("还没有登录，登录后可以评论 ^-^!");
                            return;
                        }
                        Debug.print("posts_view_input_btn!");
                        // The dialog returns the typed text, which is saved as an AVVideoPost
                        // linked to the video and the current user.
                        PostsInputDialog dialog = new PostsInputDialog(VideoActivityNew.this, new PostsInputDialog.PostsDialogListener() {
                            @Override
                            public void refreshActivity(Object object) {
                                //发送
                                String msg = (String) object;
                                AVVideoPost posts = new AVVideoPost();
                                // 个人评论
                                posts.put("context", msg);
                                posts.put("videoId", currentVideo);
                                posts.put("userId", AVUser.getCurrentUser());
                                VideoService.postVideoPosts(currentVideo, posts, new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                        } else {
                                            Debug.print("发帖成功");
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("openClassName", currentVideo.getString("name"));
                                            MobclickAgent.onEvent(VideoActivityNew.this, "video_comment_name", map);
                                            if (no_post_textview != null) {
                                                no_post_textview.setVisibility(View.INVISIBLE);
                                            }
                                            // After a successful post the top posts are requested
                                            // again. The type 5 event replaces the list.
                                            VideoService.getVideoPostsTOPHOT(currentVideo);
                                        }
                                        // Runs on failure too, so the waiting dialog never stays
                                        // open after the save answers.
                                        mDialog.dismiss();
                                    }
                                });


                                // Assigned after the save call returns; the callback that
                                // dismisses it relies on arriving later than this.
                                mDialog = VideoActivityNew.this.showWaitingDialog();
                                mDialog.show();

                            }
                        });
                        dialog.show();
                    }
                }
                break;


            // A tap toggles playback through the binder; isPause itself only changes when the
            // service sends a VideoControlEvent.
            case R.id.videoview:
            case R.id.btn_play:
                if(currentVideo!=null){
                    if (myBinder != null) {
                        if (isPause) {
                            myBinder.reStart();
                        } else {
                            myBinder.pause();
                        }
                    }
                    showVideoBar();
                    // Each tap starts its own five-second timer, so earlier timers still fire and
                    // hide the bar on schedule.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
                            this.cancel();
                        }
                    }, 5000);
                }
                break;
            // The switch is delayed 100 ms and then run through mHandler on the main thread.
            case R.id.btn_fullscreen: {   //全屏 按钮点击事件
                if (!isFullScreen) {
                    Timer timer0 = new Timer();
                    timer0.schedule(new TimerTask() {
                        public void run() {
                            addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
                            this.cancel();
                        }
                    }, 100);
                } else {
                    Timer timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        public void run() {
                            addEvent(VideoMessage.MSG_PORTRAIT_DEFUSCREEN);
                            this.cancel();
                        }
                    }, 100);
                }
                break;
            }

            //课程点赞点击
            case R.id.current_video_like_btn:
                // Liking needs a network and a logged-in user; otherwise the login dialog explains
                // why.
                if (AppUtils.checkNetWork()) {
                    AVUser user = AVUser.getCurrentUser();
                    if (user == null) {
                        showloginDialog("还没有登录，登录后可以为喜欢的视频点赞 ^-^!");
                        return;
                    }
                    likeit();
                }
                break;

            case R.id.current_video_share:
                // Records two analytics events, then shares the video by name and object id.
                if (AppUtils.checkNetWork()) {
                    String id = currentVideo.getObjectId();
                    String name = currentVideo.getString("name");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("openClassName", name);
                    MobclickAgent.onEvent(this, "video_share_name", map);
                    MobclickAgent.onEvent(this, "share_videosum");
                    ShareCenter.getShareCenter().shareVideo(this, null, name, id, "");
                }
                break;
            case R.id.advert_image:
                MobclickAgent.onEvent(this, "videoadspad");
                // Clicks less than MIN_CLICK_DELAY_TIME after the last accepted one are ignored,
                // e.g. accepted at 5000 ms, then 5600 ms gives d = 600 and is dropped.
                Calendar nowCalendar = Calendar.getInstance();
                long now = nowCalendar.getTimeInMillis();

                long d = now - lastClickTime;
                if (d > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = now;
                    //打开 bbs、 activity、or donut
                    //全局查找是否显示并且进入
                    HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                        @Override
                        public void done(AndroidHomePage androidHomePage, AVException e) {
                            // A failed or empty home-page lookup ends the click silently.
                            if (e != null || androidHomePage == null) {
                                return;
                            }
                            // When showBBSFlag3 is set the ad opens the community instead: a toast
                            // while bbsShutDown is set, otherwise the type 3 linking record's
                            // webUrl in BBSActivity.
                            boolean bbsShutDown = androidHomePage.getBoolean("bbsShutDown");
                            boolean bbsFlag = androidHomePage.getBoolean("showBBSFlag3");
                            if (bbsFlag) {
                                if (bbsShutDown) {
                                    Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                                } else {
                                    ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
                                        @Override
                                        public void done(AVActivityLinking avActivityLinking, AVException e) {
                                            if (e == null && avActivityLinking != null) {
                                                String url = avActivityLinking.getString("webUrl");

                                                Intent intent = new Intent(VideoActivityNew.this, BBSActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra("isFromHome", true);
                                                startActivity(intent);
                                            }
                                        }
                                    }, 3);
                                }
                            } else {
                                // Null when no matching ad was loaded, so the click does nothing.
                                if (avAds == null) {
                                    return;
                                }
                                // Ads whose newType is not 2 open the detail page; type 2 opens
                                // its hrefUrl_paid link in DonutActivity.
                                if (avAds.getInt("newType")!=2) {
                                    ViewDetailsActivity.goViewDetailsActivity(VideoActivityNew.this, avAds,"视频区广告");
                                }else {
                                    String hrefUrl = avAds.getString("hrefUrl_paid");
                                    Debug.d(hrefUrl + "hrefUrl");
                                    // The link needs a real, non-anonymous user id; every "#1" is
                                    // replaced with it, e.g. "userid=#1" becomes "userid="
                                    // followed by the user's object id.
                                    if (hrefUrl.contains("userid=#1")) {
                                        Debug.d("contains");
                                        AVUser user = AVUser.getCurrentUser();
                                        if (user == null || user.isAnonymous()) {
                                            Utils.toast("当前网页需要登录 请登录后继续");
                                            showloginDialog("还没有登录，登录后可以报名 ^-^!");
                                            return;
                                        }
                                        String userid = user.getObjectId();
                                        hrefUrl = hrefUrl.replace("#1", userid);
                                    }

                                    // Fills the remaining placeholders: "#2" with "android" and
                                    // "#3" with the video-area label.
                                    if (hrefUrl.contains("plated=#2")) {
                                        hrefUrl = hrefUrl.replace("#2", "android");
                                    }
                                    if (hrefUrl.contains("from=#3")) {
                                        hrefUrl = hrefUrl.replace("#3", "视频区广告");
                                    }

                                    // The filled link is opened in DonutActivity under the "url"
                                    // extra.
                                    Intent i = new Intent(VideoActivityNew.this, DonutActivity.class);
                                    i.putExtra("url", hrefUrl);
                                    VideoActivityNew.this.startActivity(i);
                                }
                            }
                        }
                    });


                }
                break;

            default:
                break;

        }
    }

    /**
     * Only creates the dialog; the caller shows it.
     */
    public Dialog showWaitingDialog() {
        return new ViewDetailLoadingDialog(this, "请稍候...");
    }



    /**
     * Ad picked by setVideoClassStr, read when the ad image is clicked.
     */
    AVAds avAds;
    /**
     * "去登录" dismisses and opens the login screen; "下次吧" only dismisses.
     */
    public void showloginDialog(String context){
        AlertDialog dialog =new AlertDialog.Builder(this).setTitle("登录提示").setMessage(context)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EntryLoginActivity.goLoginActivity(VideoActivityNew.this);
                    }
                }).setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }


    /**
     * 更新喜欢的数目
     */

    private void likeit() {

        // Sends the current flag so the server can add or remove the like, and flips the flag and
        // icon only after the save succeeds; on error it is logged and nothing changes.
        UserService.setLikeOrDislikeThisVideo(currentVideo, islikeThisVideo, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    if(islikeThisVideo){
                        Debug.print("dislike it!");
                        islikeThisVideo = false;
                        likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan1), null, null, null);
                    }else{
                        Debug.print("like it!");
                        islikeThisVideo = true;  //仅用来判断 是否点赞
                        likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.dianzan2),null,null,null);
                    }
                    // updateLikeNum gives the new count; a negative result leaves the text
                    // unchanged.
                    if(currentVideo!=null) {
                        int likeNum = VideoService.updateLikeNum(currentVideo,islikeThisVideo);
                        if(likeNum>=0){
                            String  btnText = "";
                            // Counts above 10000 show as a fraction of ten thousand, e.g. 12345
                            // gives "1.2345w"; exactly 10000 still shows "10000".
                            if(likeNum>10000){
                                double berBer = (double)likeNum/10000.0;
                                btnText = berBer+"w";
                            }else{
                                btnText = likeNum+"";
                            }
                            likeNumber_tv.setText(btnText);
                        }
                    }

                }else{
                    LogUtil.log.e(CurrentVideoFragment.class.getName(), e.toString());
                }
            }
        });
    }

    /**
     * 第一次启动时，myBinder为null
     * 到其他activity中再完全退出再回来时需要判断myBinder是否为空...
     */
    @Override
    protected void onPause() {
        Debug.d("activity onPause");
        // Marks the page as not resumed and pauses playback, but only once the service has
        // connected.
        if(currentVideo!=null){
            if(myBinder!=null){
                myBinder.setIsResume(false);
                myBinder.pause();
            }
        }
        MobclickAgent.onPageEnd("视频页面");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 从其他activity中又回到该activity，或者其他activity退去导致该activityGame从后台调入前台
     * 都会调用此onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Debug.d("activity onResume");
        // The holder is fetched and configured again each time the page comes back.
        surfaceHolder = videoView.getHolder();          //因为从其他activity中回来，所以surfaceView需要重新绑定！
        videoView.setEnabled(true);
        surfaceHolder.setSizeFromLayout();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        // Must come before the first surfaceCreated, which binds the service.
        addSurfaceCallback(surfaceHolder);
        // On later resumes the connected binder gets the holder directly.
        if(myBinder!=null){
            myBinder.setIsResume(true);
            myBinder.resetSurface(surfaceHolder);
        }
        MobclickAgent.onPageStart("视频页面");
        MobclickAgent.onResume(this);
        // Clears the share flag, since coming back to this page ends any share in progress.
        ShareCenter.getShareCenter().setIsSharing(false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if a bind was requested.
        if(conn!=null){
            unbindService(conn);
        }

        super.onDestroy();
    }
    // 返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys go to the default handling.
        boolean isCallBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {									//按下的是返回键
            if(!isFullScreen){
                OpenCourseActivity.goToOpenCourseActivity(VideoActivityNew.this, avTheme, currentVideo);
                finish();
            }else{
                // Asks for portrait first, then deFullScreen restores the saved layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                deFullScreen();
            }

        } else {
            isCallBack = super.onKeyDown(keyCode, event);
        }

        return isCallBack;
    }

    /**
     * Sets each new row's head icon after a one-second background sleep; an interrupt ends the
     * sleep early and the icons are set anyway.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Walks only the child views that currently exist, from oldListSize to the last one,
            // using each view index as the adapter position.
            for (int i = oldListSize; i <  mPullRefreshListView.getChildCount(); i++) {
                baseAdapter.setHeadIcon(mPullRefreshListView.getChildAt(i), i);
            }
        }
    }

    /**
     * Starts playback once the service connects; surfaceHolder has already been set by onResume
     * before the bind was requested.
     */
    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is marked resumed and surface-ready before play() receives the url,
            // holder and video name.
            Debug.d("VideoPlayControlService");
            // 当Activity与Service连接成功时被回调
            myBinder = (VideoPlayControlService.MyBinder) iBinder;
            myBinder.setIsResume(true);
            myBinder.setIsSurfaceCreate(true);
            myBinder.play(url,surfaceHolder,currentVideo.getString("name"));

            // After playback starts, records a view event named after the video and a total click
            // event.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("openClassName", currentVideo.getString("name"));
            MobclickAgent.onEvent(VideoActivityNew.this, "video_view_name", map);
            MobclickAgent.onEvent(VideoActivityNew.this, "videoall_click");

        }

        /**
         * Nothing is reset on disconnect, so myBinder keeps its last reference.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

    }
    /**
     * Milliseconds that must pass between two accepted ad clicks.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

}
