package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * Theme list: type 1 carries the themes, 2 a failed query.
 */
public class ThemeEvent<T> {
    private List<T> list;
    private int type;

    public ThemeEvent(List<T> list, int type) {
        this.list = list;
        this.type = type;
    }

    public List<T> getList() {
        return list;
    }

    public int getType() {
        return type;
    }
}
