package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * Video page data. The payload T is a list of videos or posts (types 1-5, 7), the post count
 * (8) or the home page record (9); getList and getValue return it as the receiver needs it.
 */
public class VideoPageEvent<T> {
    private T value;
    private int type;

    public VideoPageEvent(T value, int type) {
        this.value = value;
        this.type = type;
    }

    public List getList() {
        return (List) value;
    }

    public T getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
