/*
 * Keeps at most one MediaPlayer for background music in a process-wide singleton. Each play call
 * tears down the previous player before creating the next one.
 */
package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 背景音乐: one MediaPlayer for the screen's background music.
 */
public class MusicUtil {
    private static MusicUtil instance;

    private final Context context;
    private MediaPlayer player;

    private MusicUtil(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used, and contexts passed later are ignored.
     */
    public static synchronized MusicUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MusicUtil(context);
        }
        return instance;
    }

    /** Starts the raw music resource, replacing any music that plays now. */
    public void playBackgroundMusic(int resId, boolean loop) {
        // Stopping and releasing first makes sure two tracks never play at once.
        stopBackgroundMusic();
        player = MediaPlayer.create(context, resId);
        // MediaPlayer.create returns null when the resource cannot be prepared. player then stays
        // null, so a later stop call does nothing.
        if (player == null) {
            Debug.e("MusicUtil", "cannot play music " + resId);
            return;
        }
        player.setLooping(loop);
        player.start();
    }

    public void stopBackgroundMusic() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
