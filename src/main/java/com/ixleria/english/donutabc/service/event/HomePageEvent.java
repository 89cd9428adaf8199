package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * Home page data. The payload is either one object (read with getObj) or a list of T (read with
 * getList); a bare type is a command such as 3 (reload) or 4 (coins changed).
 */
public class HomePageEvent<T> {
    private T obj;
    private List<T> list;
    private int type;

    public HomePageEvent(int type) {
        this.type = type;
    }

    public HomePageEvent(T obj, int type) {
        this.obj = obj;
        this.type = type;
    }

    public HomePageEvent(List<T> list, int type) {
        this.list = list;
        this.type = type;
    }

    public T getObj() {
        return obj;
    }

    public List<T> getList() {
        return list;
    }

    public int getType() {
        return type;
    }
}
