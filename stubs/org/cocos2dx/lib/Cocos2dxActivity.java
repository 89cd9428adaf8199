// Stand-in for cocos2d-x's Cocos2dxActivity: an Activity whose content starts as the engine's
// (blank) Cocos2dxGLSurfaceView. There is no GL thread: runOnGLThread runs the task on the main
// thread, in order; there is no native engine either, so a task's call into the game's native code
// is logged and the task ends there. getContext() is static, as in cocos2d-x (subclasses must not
// redeclare it).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;
    private final Handler glHandler = new Handler(Looper.getMainLooper());
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        FrameLayout frame = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        frame.addView(mGLSurfaceView);
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(final Runnable runnable) {
        glHandler.post(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (UnsatisfiedLinkError e) {
                    Log.w("Cocos2dxActivity", "no native engine: " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Cocos2dxHelper.stopAllEffects();
        super.onDestroy();
    }
}
