package com.ixleria.english.donutabc.service.event;

/**
 * Playback state of the video player: 1 paused, 2 playing.
 */
public class VideoControlEvent {
    private int type;

    public VideoControlEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
