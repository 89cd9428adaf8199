package com.ixleria.english.donutabc.packgame;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.os.Bundle;
import android.os.Handler;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 啪啪去游戏中心. Runs the cocos2d-x game centre from the level 1 unit 1 pack, which the home
 * screen downloads before opening this screen; the game keeps its own files in
 * PathUtils.getparkGamePath(). The engine leaves through callClickBack.
 */
public class ParkGameActivity extends BaseGameActivity {

    private static final String TAG = "ParkGameActivity";
    private static ParkGameActivity parkGameActivity;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parkGameActivity = this;
        // The same file and download record ("1_1") as HomeActivity40L.toPakeGame.
        final String zipPath = PathUtils.getUnitResPath() + "src_level_1_unit_1.donut#";
        final String gamePath = PathUtils.getparkGamePath();
        Debug.v(TAG, "zipPath:" + zipPath + " gamePath:" + gamePath);

        // Like the other game screens, the game starts on the GL thread 500 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        addSearchPath(gamePath);
                        addSearchPath(zipPath);
                        startParkGame();
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("啪啪去");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("啪啪去");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (parkGameActivity == this) {
            parkGameActivity = null;
        }
        super.onDestroy();
    }

    // Engine 退出结束回调处理. A repeated call does nothing.
    public static void callClickBack() {
        Debug.printline("callClickBack");
        if (parkGameActivity != null) {
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            parkGameActivity.finish();
            parkGameActivity = null;
        }
    }

    // java调用C++
    public static native void startParkGame();

    public void onEventMainThread(NoneEvent event) {
    }
}
