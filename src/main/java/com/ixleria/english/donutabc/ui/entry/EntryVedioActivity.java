/*
 * Plays an intro video looked up by resource name at run time, then moves on exactly once. A
 * missing resource, the end of playback, a playback error and a tap on the root all call goOn. The
 * first run opens the personal setting flow and records a flag in private preferences; later runs
 * open the home screen.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.personalsetting.PersonalSettingFirstActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.Debug;

/**
 * 开场视频：播放 res/raw/entry_video（没有这个视频时直接跳过），播完或点一下就往下走。
 * 第一次进入时接着做个性化设置（选择年龄 › 选择主题 › 创建账号），以后直接进主界面。
 */
public class EntryVedioActivity extends Activity {
    /**
     * Preference file and key for the persisted first-run flag.
     */
    private static final String SP_FILE = "entry_vedio";
    private static final String ONBOARDING_SHOWN = "onboarding_shown";

    /**
     * Set by the first goOn call, so later triggers such as a tap followed by the video finishing
     * return at once.
     */
    private boolean hasGoneOn = false;

    public static void goEntryVedioFromActivity(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, EntryVedioActivity.class));
        // The caller is finished so back does not return to it.
        fromActivity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_vedio);
        findViewById(R.id.entry_vedio_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });

        // getIdentifier returns 0 when no raw resource has this name, so the video is optional at
        // build time.
        int videoId = getResources().getIdentifier("entry_video", "raw", getPackageName());
        if (videoId == 0) {
            // Returns before any VideoView setup, so nothing is played.
            goOn();
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.entry_vedio_videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                goOn();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Debug.e("entry video error " + what);
                goOn();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
        videoView.start();
    }

    /**
     * 第一次：个人设置（年龄、主题）；以后：主界面
     */
    private void goOn() {
        if (hasGoneOn) {
            return;
        }
        hasGoneOn = true;
        SharedPreferences sp = getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        if (!sp.getBoolean(ONBOARDING_SHOWN, false)) {
            // The flag is written before onboarding starts, so leaving onboarding early still
            // skips it on the next launch. apply writes asynchronously.
            sp.edit().putBoolean(ONBOARDING_SHOWN, true).apply();
            startActivity(new Intent(this, PersonalSettingFirstActivity.class));
            finish();
        } else {
            HomeActivity40L.goMainActivityFromActivity(this);
        }
    }
}
