/*
 * Plays one unit's song video full screen, then moves the course on to the next step. onCreate
 * sets up the MediaPlayer, its surface and a MediaController, stores level, unit and step from the
 * intent in static fields, and runs a background task that finds an MP4 inside the unit's resource
 * archive. The task's result reaches the Handler as MSG_PLAY_VIEO, which either hands the file to
 * an external player on one device model or prepares the in-app player. If no file is found, the
 * Handler gets MSG_START_NEXT and the activity closes. When playback ends without an error,
 * onCompletion records progress and opens CourseGameAcitvity at step+1. The activity is its own
 * MediaPlayerControl, and its control methods check mIsPrepared before they touch the player.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

/**
 * The anonymous Handler below is an inner class that holds this activity, and the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class VipVedioActivity extends Activity implements MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Message codes for the handler. MSG_PLAY_VIEO carries the video path in msg.obj, and the
     * other two codes carry no payload.
     */
    public static final int MSG_PLAY_VIEO = 3;
    public static final int MSG_START_NEXT = 2;
    /**
     * Set by onError and checked by onCompletion, so that playback that failed never advances the
     * course.
     */
    private boolean iserror = false;
    public final static int MSG_FINISH_SELF = 1;

    private ImageButton backbtn;
    /**
     * The Handler is built during activity construction on the main thread, so messages posted
     * from the task's onPost run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PLAY_VIEO:
                    Debug.printline("xxxxxx"+Build.MODEL);
                    // Build.MODEL must match exactly. On a match, the file is opened by a fixed
                    // external player component, and the break skips the in-app player. The result
                    // comes back through onActivityResult with request code 1.
                    if (Build.MODEL.equals("MI PAD 2")) {
                        String path = (String)msg.obj;
                        Uri luri = Uri.fromFile(new File(path));

                        Intent intent = new Intent();

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(luri, "video/mp4");
                        intent.putExtra("oneshot",0);
                        intent.putExtra("configchange",0);
                        intent.setComponent(new ComponentName("com.miui.video", "com.miui.videoplayer.VideoPlayerActivity"));
                        // 当然你需要确定系统中有程序能对上面的发出的消息进行处理
                        // 否则程序会出现异常
                        startActivityForResult(intent, 1);
                        break;
                    }


                    String uri = (String)msg.obj;

                    try {
                        // Any of these exceptions is only printed, which leaves the player without
                        // a prepared source, so onPrepared never fires and nothing plays.
                        player.setDataSource(VipVedioActivity.this, Uri.parse(uri));

                        // prepareAsync returns at once, and onPrepared later sets mIsPrepared to
                        // true and starts playback.
                        if (!mIsPrepared) {
                            player.prepareAsync();
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // MediaPlayer callbacks come back through the main looper that this handler
                    // also runs on, so this reset happens before onPrepared can set the flag
                    // again.
                    mIsPrepared = false;
                    mCurrentBufferPercentage = 0;
                    // The controller is attached here while mIsPrepared is false, so it starts
                    // disabled until onPrepared enables it.
                    attachMediaController();
                    break;

                case MSG_START_NEXT:
                    // Used when no video was found or the lookup failed. It shows a sad-face
                    // toast, then waits one second before finishing so the toast can be seen.
                    Utils.tostSadFace("还没有上传本单元歌曲");
                    sendEmptyMessageDelayed(MSG_FINISH_SELF, 1000);
                    break;
                // The delayed MSG_FINISH_SELF records progress and calls finish() once the toast
                // has been shown.
                case MSG_FINISH_SELF:

                    // 录制返回码
                    CourseGameAcitvity.updateCourseProgress(level,unit,step,0,0,0);
                    VipVedioActivity.this.finish();

                    break;


                default:
                    break;
            }
        }

        ;
    };
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaController controller;
    /**
     * Set from the prepared video and used to size the surface buffer.
     */
    private int vWidth, vHeight;
    private int mCurrentBufferPercentage;
    private boolean mIsPrepared;
    /**
     * These are static so that the static getVideoPath can read them. Each onCreate overwrites
     * them, so the last instance created decides their values.
     */
    private static int level,unit,step;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_vip_video);
        backbtn = (ImageButton) findViewById(R.id.vip_video_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        player = new MediaPlayer();

        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setScreenOnWhilePlaying(true);

        player.setOnBufferingUpdateListener(this);
        controller = new MediaController(this);
        Intent intent = getIntent();
        // Each value defaults to 1 when the extra is missing.
        level = intent.getIntExtra("level", 1);
        unit = intent.getIntExtra("unit", 1);
        step = intent.getIntExtra("step",1);
        Debug.printline(""+level+unit+step);

        // doInBack runs getVideoPath off the UI thread, and onPost sends the outcome to the
        // handler. An empty path or any exception ends in MSG_START_NEXT instead of playback.
        new NetAsyncTask(this) {
             String uri = "1";

            @Override
            protected void doInBack() throws Exception {

                uri= getVideoPath();

            }

            ;

            @Override
            protected void onPost(Exception e) {
                if(e==null){
                    if (!uri.equals("")){
                        Message msg = new Message();
                        msg.obj = uri;
                        msg.what = MSG_PLAY_VIEO;
                        handler.sendMessage(msg);
                    }else{
                        mIsPrepared = true;
                        handler.sendEmptyMessage(MSG_START_NEXT);
                    }
                }else{
                    mIsPrepared = true;
                    handler.sendEmptyMessage(MSG_START_NEXT);
                }
            }
        }.execute();


    }

    /**
     * Builds the archive name and the folder inside it from level and unit. For example, level 2
     * and unit 3 give "src_level_2_unit_3.donut" and "res/pub_element/L2U3/song". It returns an
     * empty string when reading the archive throws, and onPost treats that empty string as "no
     * video".
     */
    public static String getVideoPath(){
        String videoPath = "";
        String finder = "res/pub_element/L" + level + "U" + unit + "/song";
        String fileName = "src_level_" + level + "_unit_" + unit + ".donut";
        String path = PathUtils.getUnitResPath() + fileName;
        Debug.printline(path);
        Debug.printline(fileName);
        try {
            videoPath = PathUtils.getZipFileEndWithMP4(path,finder);
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoPath;
    }


    /**
     * Binds the controller to this activity's MediaPlayerControl methods and anchors it over the
     * surface, enabled only once the player is prepared.
     */
    private void attachMediaController() {
        if (player != null && controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(surfaceView);
            controller.setEnabled(mIsPrepared);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Debug.printline("Play Over:::onComletion called");
        // This also runs from onResume with a null player after the external player returns, which
        // works because mp is never read. For example, step 4 launches the game at step 5.
        if(!iserror){
            //录制返回码
            CourseGameAcitvity.updateCourseProgress(level, unit, step,0,0,0);
            Intent intent=new Intent(this,CourseGameAcitvity.class);
            intent.putExtra("level", level);
            intent.putExtra("unit", unit);
            intent.putExtra("step", step+1);

            Debug.printline(""+level+unit+(step+1));
            startActivity(intent);
            finish();
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Debug.printline("surfaceChanged");
        // Re-attaches the display on every surface change so the player keeps drawing to the
        // current surface.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player to the surface as soon as it exists, whether or not a data source
        // has been set yet.
        player.setDisplay(holder);


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Debug.printline("surfaceDestroyed");

    }

    /**
     * Fits the surface to the full display width and keeps the video's aspect ratio. For example,
     * a 640x360 video on a 1080-wide display gives a scale of 0.5625 and a height of 607.5, which
     * becomes 607 pixels, centered in the parent.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        float disw = AppUtils.getDisPlayWidth(App.ctx);
        float videoScale = (float) height / width;


        float parasm_w = disw;
        float parasm_h = disw * videoScale;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (parasm_w), (int) (parasm_h));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void onSeekComplete(MediaPlayer arg0) {
        Debug.printline("onSeekComplete");
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback starts automatically as soon as preparation finishes. The buffer is sized to
        // the video's native dimensions, while onVideoSizeChanged sizes the view.
        mIsPrepared = true;
        vWidth = player.getVideoWidth();
        vHeight = player.getVideoHeight();
        holder.setFixedSize(vWidth, vHeight);
        if (controller != null)
            controller.setEnabled(true);
        player.start();
        Debug.printline("onPrepared");
    }

    @Override
    public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {

        switch (whatInfo) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                break;
            }
        }
        // Returning false reports that the info event was not handled, and no info code changes
        // any behaviour here.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer player, int whatError, int extra) {

        Debug.printline("onError called");
        switch (whatError) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Debug.printline("MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Debug.printline("MEDIA_ERROR_SERVER_DIED");
                break;
        }

        // MediaPlayer calls onCompletion after onError returns false, so this flag must be set
        // first to stop that call from recording progress and opening the next step.
        iserror = true;

        finish();

        return false;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        Debug.printline("mCurrentBufferPercentage" + mCurrentBufferPercentage);
        // The value comes from the latest onBufferingUpdate call.
        return player != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public int getCurrentPosition() {
        Debug.printline("player.getCurrentPosition()" + player.getCurrentPosition());
        return player != null && mIsPrepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        Debug.printline("player.getDuration()" + player.getDuration());
        // A duration of -1 tells the MediaController the length is unknown while the player is
        // unprepared.
        return player != null && mIsPrepared ? player.getDuration() : -1;


    }

    @Override
    public boolean isPlaying() {
        return player != null && mIsPrepared ? player.isPlaying() : false;
    }

    @Override
    public void pause() {
        if (player != null && mIsPrepared && player.isPlaying())
            player.pause();
    }

    @Override
    public void seekTo(int msec) {
        if (player != null && mIsPrepared)
            player.seekTo(msec);
    }

    @Override
    public void start() {
        if (player != null && mIsPrepared)
            player.start();
    }

    @Override
    public int getAudioSessionId() {

        // Always returns 0, whatever the player's real session is.
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only keys other than back, volume, menu and call keys, and only once the player is
        // prepared, are handled here. All keys still reach the default handling at the end unless
        // consumed.
        if (mIsPrepared && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL && player != null
                && controller != null) {
            // The headset button toggles playback. It shows the controller while paused, hides it
            // while playing, and consumes the event.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (player.isPlaying()) {
                    pause();
                    controller.show();
                } else {
                    start();
                    controller.hide();
                }
                return true;
            } else {
                toggleMediaControlsVisiblity();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        // Goes through the guarded pause, so leaving before preparation does nothing to the
        // player.
        pause();
        Debug.printline("onPause");
        MobclickAgent.onPageEnd("Vip视频");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so returning from the external player is treated
        // as a finished video and advances the course.
        if (isPadPlaying){
            onCompletion(null);
        }


            // The guarded start does nothing until the player is prepared, and it resumes playback
            // after a pause.
            start();


        Debug.printline("onResume");
        MobclickAgent.onPageStart("Vip视频");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Once the player is released it must not be used, so the controller is hidden first.
        controller.hide();
        player.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * The back button is shown and enabled only while the controller is visible, and hidden with
     * it.
     */
    private void toggleMediaControlsVisiblity() {
        if (controller.isShowing()) {
            controller.hide();
            backbtn.setEnabled(false);
            backbtn.setVisibility(View.GONE);
        } else {
            controller.show();
            backbtn.setEnabled(true);
            backbtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        Debug.printline("percent" + percent);
        // Stored for getBufferPercentage, which the MediaController polls.
        mCurrentBufferPercentage = percent;

    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mIsPrepared && player != null && controller != null) {
            toggleMediaControlsVisiblity();
        }
        // Toggles the controls while prepared but never consumes the event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Toggles only on finger lift, so a single tap gives one toggle rather than one per move
        // event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mIsPrepared && player != null && controller != null) {
                toggleMediaControlsVisiblity();
            }
        }
        return false;
    }

    public void closeAppDialog() {

    }

    /**
     * Set only by onActivityResult and read in onResume.
     */
    public boolean isPadPlaying=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.printline("requestCode"+requestCode+"resultCode:" +resultCode);
        // Request code 1 matches the external-player launch. The result code is ignored, so any
        // return counts as playback done.
        if (requestCode == 1) {
            isPadPlaying=true;

        }
    }
}
