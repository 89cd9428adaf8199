package com.ixleria.english.donutabc.service.event;

/**
 * Home page record for the HTML5 game entry.
 */
public class Html5GameEvent<T> {
    private T obj;
    private int type;

    public Html5GameEvent(T obj, int type) {
        this.obj = obj;
        this.type = type;
    }
}
