/*
 * Runs a bound service that owns one MediaPlayer and plays a looping video onto a caller's
 * SurfaceHolder, controlled through MyBinder. Playback begins only when the player is prepared,
 * the caller has reported it is resumed, and the surface exists; whichever of onPrepared or
 * resetSurface sees all of these last calls startPlayback. A 100 ms progress loop then copies the
 * position into the shared static SeekBar and TextView, records the video theme as finished near
 * the end, and rewinds to loop. VideoControlEvent code 1 is posted after a pause, and code 2
 * before any start or seek.
 */
package com.ixleria.english.donutabc.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.service.event.VideoControlEvent;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.video.Pub;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class VideoPlayControlService extends Service {
    MyBinder myBinder;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    private static EventBus eventBus = EventBus.getDefault();
    /**
     * Both flags are set through the binder, and both must be true before any path starts
     * playback.
     */
    boolean isResume=false,isSurfaceCreate=false;
    /**
     * Set by MyBinder.play and sent to analytics as the class name when the finish threshold is
     * crossed.
     */
    String videoName="";
    /**
     * Static views assigned by other code; while they are null, setSeekBar does nothing,
     * completion does not rewind and the progress loop stops.
     */
    public static SeekBar seekBar;
    public static TextView videoTextTime;
 /**
  * Makes the finish record happen once; nothing in this class resets it to false, and because it
  * is static it outlives a single service instance.
  */
 public static boolean  hasSetFinished=false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder and player are built here, so onBind and every control method depend on
        // onCreate having run first.
        myBinder=new MyBinder();
        mediaPlayer=new MediaPlayer();

    }
    public void playVideo(String videoPath,SurfaceHolder surfaceHolder){
        // reset drops any earlier source so one player serves each new video; prepareAsync returns
        // at once and onPrepared fires later.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If the caller is paused or has no surface yet, nothing starts here; resetSurface
                // starts playback later, once both flags are true.
                if(isResume&&isSurfaceCreate){
                    startPlayback();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback can end between two progress ticks; rewinding here keeps the video looping.
                if(seekBar!=null)
                    resetCurrentVideo();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here, so an error stops playback instead of reaching onCompletion,
                // whose rewind would fail and raise a new error.
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // A seek finishes after a user drag or after resetCurrentVideo; both cases resume
                // playing here, and that is what makes the rewind loop back.
                eventBus.post(new VideoControlEvent(2));
                mp.start();
            }
        });
    }

    private void startPlayback() {
        setSeekBar();
        // Keeps a later prepare or resume from starting a second progress loop.
        if(!isRunning){
            isRunning=true;
            new Thread(runnable).start();
        }
        eventBus.post(new VideoControlEvent(2));
        mediaPlayer.start();
    }

    private void setSeekBar() {
        if (seekBar!=null){
            // The duration is read once at start, so the label always shows this value as its
            // total, e.g. progress 30000 of max 90000 formatted by Pub.getTime.
            final int max=mediaPlayer.getDuration();
            seekBar.setMax(max);
            Debug.d("progress"+max);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(videoTextTime!=null)
                        videoTextTime.setText(Pub.getTime(progress)+"/"+Pub.getTime(max));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Dragging only moves the bar; the player seeks when the drag is released, and
                    // onSeekComplete then restarts playback.
                    eventBus.post(new VideoControlEvent(2));
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            });
        }
    }
    private void setVideoFinished(){
        hasSetFinished=true;
        Debug.e("CurrentVideoFragment======setVideoFinished");
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);
    }
    /**
     * Seeks to 1 ms and dereferences seekBar, so both callers check that seekBar is non-null
     * first.
     */
    public void resetCurrentVideo(){
        seekBar.setProgress(1);
        mediaPlayer.seekTo(1);
    }
    public void pauseVideo(){
        Debug.d("mediaPlayer.isPlayin");
        // Event 1 is posted only when a pause actually happens; calling this while already paused
        // posts nothing.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            eventBus.post(new VideoControlEvent(1));
            Debug.d("mediaPlayer.pause");
        }
    }
    public void reStart(){
        if(!mediaPlayer.isPlaying()){
             mediaPlayer.start();
            eventBus.post(new VideoControlEvent(2));
        }
    }
    public void  resetSurface(SurfaceHolder holder){
        Debug.d("isResume"+isResume);
        // Attaches the new surface and starts only if both flags are true, so callers set them
        // through the binder before calling this.
        if (isResume&&isSurfaceCreate) {
            mediaPlayer.setDisplay(holder);
            startPlayback();
        }
    }
    public void setIsResume(boolean isResume){
        this.isResume=isResume;
    }
    public void setIsSurfaceCretes(boolean isSurfaceCretes){
        this.isSurfaceCreate=isSurfaceCretes;
    }

    @Override
    public void onDestroy() {
        Debug.d("service onDestroy");
        if(mediaPlayer!=null) {
            // With isRunning cleared, the next progress tick stops rescheduling itself; if a tick
            // still runs, it sees the null player and exits.
            isRunning=false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        super.onDestroy();
    }


    boolean isRunning=false;
    Handler progressHandler=new Handler();
    /**
     * Each tick schedules the next one 100 ms later on progressHandler before doing its work, so
     * the loop keeps running while all four checks hold and ends at the first tick where one
     * fails.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(isRunning&&mediaPlayer!=null&&seekBar!=null&&videoTextTime!=null) {
                progressHandler.postDelayed(runnable, 100);
                if (mediaPlayer.isPlaying()) {
                    int current = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(current);
                    float videoParcelHasPlayed = 0;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        videoParcelHasPlayed = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
                    }

                    // Example: duration 60000 ms and position 58900 ms give 0.982, above 0.98, so
                    // analytics and the finish record fire once; at 59940 ms the fraction reaches
                    // 0.999 and the video rewinds.
                    if (videoParcelHasPlayed > 0.98 && !hasSetFinished) {
                        HashMap<String, String> videoClassNameMap = new HashMap<>();
                        videoClassNameMap.put("openClassName", videoName);
                        MobclickAgent.onEvent(VideoPlayControlService.this, "OpenClass_video", videoClassNameMap);
                        MobclickAgent.onEvent(VideoPlayControlService.this, "videoall_getcoin");
                        setVideoFinished();
                    }
                    if (videoParcelHasPlayed >= 0.999) {
                        resetCurrentVideo();
                    }
                }
            }
        }
    };


    /**
     * Bound clients reach the controls only through these methods; play stores the name and the
     * holder before preparing, for later analytics and surface resets.
     */
    public class MyBinder extends Binder{
        public void play(String videoPath,SurfaceHolder surfaceHolder,String videoName){
            VideoPlayControlService.this.videoName=videoName;
            VideoPlayControlService.this.surfaceHolder=surfaceHolder;
            playVideo(videoPath,surfaceHolder);
        }
        public void pause(){
            pauseVideo();
        }
        public void reStart(){
            VideoPlayControlService.this.reStart();
        }
        public void resetSurface(SurfaceHolder holder){
            // Stored even when resetSurface does not start playback, so the service keeps the most
            // recent holder.
            surfaceHolder=holder;
            VideoPlayControlService.this.resetSurface(holder);
        }
        public void setIsResume(boolean isResume){
            VideoPlayControlService.this.setIsResume(isResume);
        }
        public void setIsSurfaceCreate(boolean isSurfaceCreate){
            VideoPlayControlService.this.setIsSurfaceCretes(isSurfaceCreate);
        }
    }
}
