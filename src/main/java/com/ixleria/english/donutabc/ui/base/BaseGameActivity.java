package com.ixleria.english.donutabc.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.ixleria.english.donutabc.util.Debug;

import org.cocos2dx.lib.Cocos2dxActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cocos2d-x screens (audio test, game test, story books): keeps itself as
 * {@link #ctx} and the engine's resource search paths (zip files or folders the game reads from).
 * getContext() and runOnGLThread(Runnable) come from Cocos2dxActivity. Like the other screens, an
 * EventBus subscriber while it lives.
 */
public class BaseGameActivity extends Cocos2dxActivity {
    private static final String TAG = "BaseGameActivity";
    protected Context ctx;
    /** Search paths, the latest added first, as the engine looks them up. */
    protected final List<String> searchPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Adds a place the engine looks for its resources; the latest added is searched first. */
    public void addSearchPath(String path) {
        searchPaths.remove(path);
        searchPaths.add(0, path);
        Debug.d(TAG, "addSearchPath:" + path);
    }
}
