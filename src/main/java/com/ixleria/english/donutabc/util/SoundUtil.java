package com.ixleria.english.donutabc.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.ixleria.english.donutabc.App;

/**
 * 音效播放: short raw sounds through one SoundPool, keyed by their raw resource id. A sound played
 * before it is loaded starts as soon as its load completes.
 */
public class SoundUtil {
    private static SoundUtil instance;

    private final SoundPool soundPool;
    /** raw resource id -> SoundPool sound id */
    private final SparseIntArray soundIds = new SparseIntArray();
    /** SoundPool sound id -> loaded */
    private final SparseBooleanArray loaded = new SparseBooleanArray();
    /** SoundPool sound id -> play once loaded */
    private final SparseBooleanArray pending = new SparseBooleanArray();
    /** raw resource id -> stream id of its last play */
    private final SparseIntArray streamIds = new SparseIntArray();

    @SuppressWarnings("deprecation")
    private SoundUtil() {
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                synchronized (SoundUtil.this) {
                    loaded.put(soundId, status == 0);
                    if (status == 0 && pending.get(soundId)) {
                        pending.delete(soundId);
                        start(soundIdToResId(soundId), soundId);
                    }
                }
            }
        });
    }

    public static synchronized SoundUtil getInstance() {
        if (instance == null) {
            instance = new SoundUtil();
        }
        return instance;
    }

    /** 预加载音效 */
    public synchronized void preloadEffect(int resId) {
        load(resId);
    }

    public synchronized void playSound(int resId) {
        int soundId = load(resId);
        if (loaded.get(soundId)) {
            start(resId, soundId);
        } else {
            pending.put(soundId, true);
        }
    }

    public synchronized void stopSound(int resId) {
        int soundId = soundIds.get(resId);
        pending.delete(soundId);
        int streamId = streamIds.get(resId);
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamIds.delete(resId);
        }
    }

    private int load(int resId) {
        int soundId = soundIds.get(resId);
        if (soundId == 0) {
            soundId = soundPool.load(App.ctx, resId, 1);
            soundIds.put(resId, soundId);
        }
        return soundId;
    }

    private void start(int resId, int soundId) {
        streamIds.put(resId, soundPool.play(soundId, 1f, 1f, 1, 0, 1f));
    }

    private int soundIdToResId(int soundId) {
        return soundIds.keyAt(soundIds.indexOfValue(soundId));
    }
}
